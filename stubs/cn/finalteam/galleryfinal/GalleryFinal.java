// Replacement for GalleryFinal (a photo picker no registry serves): opens the picker for a result
// (request 1002); the picker answers result 1000 with the chosen photo in "gallery_result_list_data".
package cn.finalteam.galleryfinal;

import android.content.Intent;

public class GalleryFinal {
	static final int REQUEST_CODE = 1002;
	static final int RESULT_CODE = 1000;
	static final String RESULT_DATA = "gallery_result_list_data";
	static GalleryConfig config;

	public static void open(GalleryConfig galleryConfig) {
		config = galleryConfig;
		config.activity.startActivityForResult(new Intent(config.activity, PhotoSelectActivity.class), REQUEST_CODE);
	}
}
