/*
 * Saves a bitmap as a full-quality JPEG in the shared Pictures folder.
 */
package com.torderia.common.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/**
	 * Writes the bitmap as a JPEG into the public Pictures folder.
	 */
	public static void savePic(Bitmap bitmap, String name) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// A file with the same name is overwritten; write errors are only printed.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
