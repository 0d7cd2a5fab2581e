package com.telnotix.yidaisong.uploadimg;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.ImageLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 相册选图时用Glide显示图片
 */
public class GlideImageLoader implements ImageLoader {
	@Override
	public void displayImage(Activity activity, String path, ImageView imageView, Drawable defaultDrawable, int width, int height) {
		Glide.with(activity)
				.load("file://" + path)
				.placeholder(defaultDrawable)
				.error(defaultDrawable)
				.override(width, height)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.into(imageView);
	}
}
