/*
 * Loads a remote image on a new thread and shows it cut to a circle. Decoding and cropping stay
 * off the UI thread, and only setImageBitmap is posted back to it.
 */
package com.torderia.common.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class DisplayTool {

	/**
	 * Fetches the image off the UI thread and sets it, cut to a circle, on the UI thread. A failed
	 * fetch leaves the view as it was.
	 */
	public static void loadRoundImage(final Activity activity, final String url, final ImageView imageView) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					if (bitmap == null) {
						return;
					}
					final Bitmap round = toRound(bitmap);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(round);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static Bitmap toRound(Bitmap bitmap) {
		// The circle's diameter is the shorter side; e.g. a 200 x 120 bitmap gives a 120 x 120
		// result with radius 60.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The shader has no offset, so the circle takes its pixels from the bitmap's top-left
		// square, which is the left 120 columns in that example.
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(round).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return round;
	}
}
