/*
 * Captures a view or activity window as a half-size bitmap and saves bitmaps as JPEG files under
 * imagePath. getScreenShot passes the window's decor view to getMapViewBitmap.
 */
package com.galrizo.carsafe.tool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.galrizo.carsafe.constant.SysConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil {

	public static String imagePath = SysConst.SEG_SOFTWARE_PATH + "/shares/";

	public static boolean haveSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Draws the view into a bitmap half its measured size, scaling the canvas by 0.5 so it all
	 * fits; a 1080 by 1920 view gives 540 by 960. An unmeasured view has size 0, which
	 * createBitmap rejects.
	 */
	public static Bitmap getMapViewBitmap(View v) {
		int bw = v.getMeasuredWidth();
		int bh = v.getMeasuredHeight();
		Bitmap bmp = Bitmap.createBitmap(bw / 2, bh / 2, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bmp);
		canvas.scale(0.5f, 0.5f);
		v.draw(canvas);
		return bmp;
	}

	public static Bitmap getScreenShot(Activity at) {
		View view = at.getWindow().getDecorView();
		return getMapViewBitmap(view);
	}

	/**
	 * Returns false when storage is not mounted, the file cannot be opened, or compress fails; an
	 * opened stream is always closed.
	 */
	public static boolean saveBitmap2file(Bitmap bmp, String filename) {
		if (haveSdcard()) {
			Bitmap.CompressFormat format = null;
			int quality = 100;
			OutputStream stream = null;
			boolean result = false;
			try {
				format = Bitmap.CompressFormat.JPEG;
				File file = new File(imagePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				stream = new FileOutputStream(imagePath + filename);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (stream != null) {
				try {
					result = bmp.compress(format, quality, stream);
				} finally {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		} else {
			return false;
		}
	}

}
