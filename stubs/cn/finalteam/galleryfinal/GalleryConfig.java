// Replacement for GalleryFinal (a photo picker no registry serves): the picker's settings. This small
// picker always picks one photo from a folder; rotating, the camera and cropping are not offered.
package cn.finalteam.galleryfinal;

import android.app.Activity;

public class GalleryConfig {
	final Activity activity;
	final ImageLoader imageLoader;

	private GalleryConfig(Builder builder) {
		activity = builder.activity;
		imageLoader = builder.imageLoader;
	}

	public static class Builder {
		private final Activity activity;
		private ImageLoader imageLoader;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder singleSelect() {
			return this;
		}

		public Builder mutiSelectMaxSize(int maxSize) {
			return this;
		}

		public Builder enableRotate() {
			return this;
		}

		public Builder showCamera() {
			return this;
		}

		public Builder cropSquare() {
			return this;
		}

		public Builder imageloader(ImageLoader imageLoader) {
			this.imageLoader = imageLoader;
			return this;
		}

		public GalleryConfig build() {
			return new GalleryConfig(this);
		}
	}
}
