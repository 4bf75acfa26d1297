/*
 * Turns param 0 into a 256 by 256 black-and-white QR image and writes it as qrcode.png in the
 * app's internal files directory. It then answers the Lua callback in param 1 with that file's
 * path. Each call overwrites the previous image. A failure is only printed, and then the callback
 * gets no answer.
 */
package com.jallatro.game;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import org.cocos2dx.lua.AppActivity;

public class QRCode {
	public void generate(Vector param) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode((String) param.get(0), BarcodeFormat.QR_CODE, 256, 256);
			int width = matrix.getWidth();
			int[] pixels = new int[width * matrix.getHeight()];
			for (int i = 0; i < pixels.length; i++) {
				// The pixels are in row-major order, as createBitmap expects with a stride equal
				// to width. For example, with width 256, index 300 is x = 300 % 256 = 44 and y =
				// 300 / 256 = 1.
				pixels[i] = matrix.get(i % width, i / width) ? Color.BLACK : Color.WHITE;
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, width, matrix.getHeight(), Bitmap.Config.ARGB_8888);
			File file = new File(AppActivity.mInstance.getFilesDir(), "qrcode.png");
			try (OutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			SDKManager.answer((Integer) param.get(1), file.getPath());
		} catch (WriterException | IOException e) {
			e.printStackTrace();
		}
	}
}
