package streams;

import app.util.AppHelper;

import java.io.InputStream;

public class StreamUtils {

    /**
     * 按 UTF-8 读完整个流
     */
    public static String readStream(InputStream in) {
        return AppHelper.readStream(in);
    }
}
