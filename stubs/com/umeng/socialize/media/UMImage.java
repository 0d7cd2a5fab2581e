// Stand-in for Umeng's social share SDK (a share service, not served by any registry): a picture to share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public UMImage(Context context, int resourceId) {
	}
}
