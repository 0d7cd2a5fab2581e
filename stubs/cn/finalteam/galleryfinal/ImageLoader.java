// Replacement for GalleryFinal (a photo picker no registry serves): how the picker shows a photo's
// thumbnail; the app hands in its own (uploadimg.GlideImageLoader).
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoader {
	void displayImage(Activity activity, String path, ImageView imageView, Drawable defaultDrawable, int width, int height);
}
