// Replacement for the QR code encoder of com.github.yoojia:zxing (not served by any registry): it hands
// the encoding on to com.google.zxing:core and paints the modules into a bitmap of the built size.
package com.github.yoojia.zxing.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class Encoder {
	private final Builder builder;

	private Encoder(Builder builder) {
		this.builder = builder;
	}

	public Bitmap encode(String content) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, builder.padding);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, builder.width, builder.height, hints);
			int[] pixels = new int[builder.width * builder.height];
			for (int y = 0; y < builder.height; y++) {
				for (int x = 0; x < builder.width; x++) {
					pixels[y * builder.width + x] = matrix.get(x, y) ? builder.codeColor : builder.backgroundColor;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(builder.width, builder.height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, builder.width, 0, 0, builder.width, builder.height);
			return bitmap;
		} catch (WriterException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static class Builder {
		private int backgroundColor;
		private int codeColor;
		private int padding;
		private int width;
		private int height;

		public Builder setBackgroundColor(int color) {
			backgroundColor = color;
			return this;
		}

		public Builder setCodeColor(int color) {
			codeColor = color;
			return this;
		}

		public Builder setOutputBitmapPadding(int padding) {
			this.padding = padding;
			return this;
		}

		public Builder setOutputBitmapWidth(int width) {
			this.width = width;
			return this;
		}

		public Builder setOutputBitmapHeight(int height) {
			this.height = height;
			return this;
		}

		public Encoder build() {
			return new Encoder(this);
		}
	}
}
