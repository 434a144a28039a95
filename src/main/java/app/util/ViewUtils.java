/*
 * Static view helpers: version-dependent drawable and background calls, a spinner adapter, finding
 * the nearest ancestor with an id, and shrinking an image file to JPEG bytes. compressImageFile
 * reads ScreenUtils.displayMetrics, which must be set before it is called.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 界面相关的静态辅助方法
 */
@SuppressWarnings("unchecked")
public class ViewUtils {

	@SuppressWarnings("deprecation")
	@TargetApi(21)
	public static Drawable getDrawableCompat(Resources res, int id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From API 21 the overload with a theme argument is used, given null.
			return res.getDrawable(id, null);
		} else {
			return res.getDrawable(id);
		}
	}

	/**
	 * 兼容4.0-5.0的setBackground
	 */
	@TargetApi(16)
	public static void setViewBackground(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	public static SpinnerAdapter createSpinnerAdapter(Context context, Object[] items) {
		// Each item is shown through its toString.
		ArrayAdapter ada = new ArrayAdapter(context, android.R.layout.simple_spinner_item, items);
		ada.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return ada;
	}

	/**
	 * 获取指定视图所属的窗体视图的ID
	 */
	public static int getViewId(View view) {
		int id = view.getId();
		int maxLevel = 0;
		// Walks up parents until one has an id; after 100 steps it stops and returns View.NO_ID.
		while (id == View.NO_ID) {
			maxLevel++;
			if (maxLevel > 100)
				break;
			view = (ViewGroup) view.getParent();
			id = view.getId();
		}
		return id;
	}

	/**
	 * 根据尺寸压缩图片：按屏幕尺寸缩放后以JPEG编码，质量从100逐步降到70，直到小于512KB
	 * 
	 * @throws IOException
	 */
	public static byte[] compressImageFile(File file) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileInputStream fis = new FileInputStream(file);
		Bitmap bm = BitmapFactory.decodeStream(fis);
		fis.close();

		int imgw = bm.getWidth();
		int imgh = bm.getHeight();

		int targetW;
		int targetH;
		if (imgw > ScreenUtils.displayMetrics.widthPixels) {
			targetW = ScreenUtils.displayMetrics.widthPixels;
		} else {
			targetW = imgw;
		}
		if (imgh > ScreenUtils.displayMetrics.heightPixels) {
			targetH = ScreenUtils.displayMetrics.heightPixels;
		} else {
			targetH = imgh;
		}

		// 缩放
		float scaleWidth = ((float) targetW) / imgw;
		float scaleHeight = ((float) targetH) / imgh;
		// The smaller ratio keeps the aspect and never exceeds 1, since targets are capped at the
		// image size. A 2000x1000 image on a 1080x1920 screen gives 1080/2000 = 0.54 and 1000/1000
		// = 1, so it becomes 1080x540.
		float scale = Math.min(scaleWidth, scaleHeight);
		if (scale <= 0)
			scale = 0.1f; // 免得Bitmap.createBitmap报错
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap scaled = Bitmap.createBitmap(bm, 0, 0, imgw, imgh, matrix, true);

		// 压缩
		int quality = 101;
		// Pre-decrement from 101 makes 100 the first quality; if no quality gets under 512 KB, the
		// loop ends with the quality 70 output left in baos.
		while (--quality >= 70) {
			baos.reset();
			scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			if (baos.size() < (512 * 1024))
				break;
		}

		// When scale is 1, createBitmap can return bm itself, so the isRecycled check keeps scaled
		// from being recycled twice.
		if (!bm.isRecycled())
			bm.recycle();
		if (!scaled.isRecycled())
			scaled.recycle();
		return baos.toByteArray();
	}
}
