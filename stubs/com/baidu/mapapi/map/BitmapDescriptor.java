// Stand-in for Baidu's map SDK (a renderer, not served by any registry): a marker's picture.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
