/*
 * Reads image sizes, saves bitmaps as JPEG, and shrinks an image file to fit both a pixel box and
 * a byte limit before writing it to a new path.
 */
package com.peltevo.duobao.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/**
	 * 图片宽高, 文件不可读时返回null
	 */
	public static Point getBitmapSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is read, so outWidth and outHeight are filled in without loading pixels,
		// and they stay non-positive when the file can't be decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		return new Point(options.outWidth, options.outHeight);
	}

	/**
	 * Always writes JPEG at quality 100, whatever the path's extension.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 缩放到maxW*maxH以内, 再降低JPEG质量直到不超过maxBytes; 返回destPath, 失败返回null
	 */
	public static String compress(float maxW, float maxH, long maxBytes, String srcPath, String destPath) {
		Point size = getBitmapSize(srcPath);
		if (size == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Doubles the sample size while halving once more would still reach maxW or maxH: a
		// 4000x3000 image in a 1080x1920 box stops at 2 and decodes at 2000x1500.
		while (size.x / (options.inSampleSize * 2) >= maxW || size.y / (options.inSampleSize * 2) >= maxH) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return null;
		}
		// Sampling only gets near the box, so an exact scale follows: 1080/2000 gives 0.54 and
		// 1080x810, while a smaller image keeps scale 1.
		float scale = Math.min(1f, Math.min(maxW / bitmap.getWidth(), maxH / bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		// Quality drops by 10 per pass and stops at 10, so the saved file can still exceed
		// maxBytes.
		while (stream.size() > maxBytes && quality > 10) {
			quality -= 10;
			stream.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		}
		try (FileOutputStream out = new FileOutputStream(destPath)) {
			stream.writeTo(out);
		} catch (IOException e) {
			return null;
		}
		return destPath;
	}
}
