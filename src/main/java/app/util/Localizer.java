/*
 * Loads key-to-text translations from a raw resource into a static map. translate maps a key only
 * when CalendarData.mode is nonzero, and returns the key itself when no entry exists.
 */
package app.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.divination.R;
import yt.ypqm.almanac.CalendarData;

public class Localizer {

    private static Map<String, String> translations = new HashMap<String, String>();

    public static String translate(String key) {
        int mode = CalendarData.mode;
        if (mode != 0) {
            String trans = translations.get(key);
            if (trans != null) {
                key = trans;
            }
        }
        return key;
    }

    public static void loadTranslations(Context context) {
        String strings = AppHelper.readStream(context.getResources().openRawResource(R.raw.localizable));
        String[] kVpairs = strings.split("\n");
        for (String kVpair : kVpairs) {
            kVpair = kVpair.trim();
            if (kVpair.length() == 0) {
                continue;
            }
            // Each line is expected in the form "key"="value";. The key loses both quotes, and the
            // value loses its opening quote plus the closing quote and semicolon.
            String[] kv = kVpair.split("\\=");
            // 取出key
            String key = kv[0];
            key = key.substring(1, key.length() - 1);
            // 取出value
            String value = kv[1];
            value = value.substring(1, value.length() - 2);

            translations.put(key, value);
        }
    }

}
