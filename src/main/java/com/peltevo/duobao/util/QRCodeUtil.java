/*
 * Renders text as a black-and-white QR code bitmap and writes it to a file as JPEG. If a logo is
 * given, the logo is first overlaid at the centre, scaled to one fifth of the code's width.
 * createQRImage encodes and rasterises the code and passes the bitmap to addLogo when there is a
 * logo. Every failure ends in a false return rather than a thrown exception.
 */
package com.peltevo.duobao.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**生成二微码工具类<br>
 **/
public class QRCodeUtil {
	/**创建二微码图片
	 * @param content 二微码链接
	 * @param width 二维码长
	 * @param height 二维码宽
	 * @param logo logo
	 * @param path 地址
	 * @return boolean 是否生成
	 */
	public static boolean createQRImage(String content, int width, int height, Bitmap logo, String path) {
		try {
			if (content == null || "".equals(content)) {
				return false;
			}
			
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");// 设置字符编码
			// Level H is the highest error correction, which gives the code enough redundancy for
			// part of it to sit under the logo.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			
			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			
			// The pixel buffer is row-major, so module (x, y) goes to index y * width + x; for
			// example, x=3, y=2 in a 100-wide image is index 203.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
			
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			
			if (logo != null) {
				bitmap = addLogo(bitmap, logo);
			}
			
			FileOutputStream out = new FileOutputStream(path);
			try {
				// A null bitmap from addLogo counts as failure, and the finally block closes the
				// stream on every path.
				return bitmap != null ? bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out) : false;
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	 /**添加logo
	 * @param src 二维码图片
	 * @param logo logo图片
	 * @return Bitmap 将二维码与logo合到一起
	 */
	private static Bitmap addLogo(Bitmap src, Bitmap logo) {
		// Returns null when the code image is missing, has zero size, or drawing fails. Returns
		// src unchanged when the logo is missing or empty.
		if (null == src) {
			return null;
		}
		
		if (null == logo) {
			return src;
		}

		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();

		if (0 == srcWidth || 0 == srcHeight) {
			return null;
		}
		
		if (0 == logoWidth || 0 == logoHeight) {
			return src;
		} 
		 
		// logo大小为二维码的1/5
		float scaleSize = (srcWidth * 1.0f / 5) / logoWidth;
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		try {
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(src, 0, 0, null);
			// Scaling about the centre keeps the centre fixed, so a logo drawn centred in unscaled
			// coordinates stays centred. For example, a 500-wide code and a 200-wide logo give a
			// scale of 0.5 and a 100-pixel logo, with its height scaled by the same factor.
			canvas.scale(scaleSize, scaleSize, srcWidth / 2, srcHeight / 2);
			canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		} catch (Exception e) {
			bitmap = null;
			e.getStackTrace();
		}

		return bitmap;
	}
}
