// Replacement for GalleryFinal (a photo picker no registry serves): lists the image files in the folder
// that the system property galleryfinal.dir gives (default: the DCIM folder) and answers the one tapped.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoSelectActivity extends Activity {
	private final List<File> photos = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String dir = System.getProperty("galleryfinal.dir",
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath());
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp)")) {
					photos.add(file);
				}
			}
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<File>(this, 0, photos) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout row = new LinearLayout(getContext());
				ImageView thumb = new ImageView(getContext());
				row.addView(thumb, 160, 160);
				TextView name = new TextView(getContext());
				name.setText(getItem(position).getName());
				row.addView(name);
				GalleryFinal.config.imageLoader.displayImage(PhotoSelectActivity.this, getItem(position).getPath(), thumb,
						new ColorDrawable(Color.LTGRAY), 160, 160);
				return row;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<PhotoInfo> result = new ArrayList<PhotoInfo>();
				result.add(new PhotoInfo(photos.get(position).getPath()));
				setResult(GalleryFinal.RESULT_CODE, new Intent().putExtra(GalleryFinal.RESULT_DATA, result));
				finish();
			}
		});
		setContentView(listView);
	}
}
