// Stand-in for Baidu's map SDK (a renderer, not served by any registry): the map's centre and the
// overlays put on it; nothing is drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	private MapStatus status = new MapStatus.Builder().build();
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	/**
	 * Ignored here; the real BaiduMap switches to the map type given.
	 */
	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void clear() {
		overlays.clear();
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.status;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	/** A drag of the map by (dx, dy) pixels moves its centre the other way. */
	void moveBy(float dx, float dy) {
		double degrees = 360 / (256 * Math.pow(2, status.zoom));
		LatLng target = new LatLng(status.target.latitude + dy * degrees, status.target.longitude - dx * degrees);
		status = new MapStatus(target, status.zoom);
	}
}
