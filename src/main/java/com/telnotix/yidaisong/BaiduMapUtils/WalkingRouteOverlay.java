/*
 * Draws a walking route's waypoints as one polyline and fits the map to them; setData must come
 * before addToMap and zoomToSpan, which both read the stored points.
 */
package com.telnotix.yidaisong.BaiduMapUtils;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.List;

/**
 * 在地图上画出步行路线
 */
public class WalkingRouteOverlay {
	private final BaiduMap baiduMap;
	private List<LatLng> points;

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(WalkingRouteLine line) {
		points = line.getWayPoints();
	}

	public void addToMap() {
		baiduMap.addOverlay(new PolylineOptions().points(points).color(Color.parseColor("#249df3")));
	}

	// 地图移到路线的中心，缩放到能看到整条路线
	public void zoomToSpan() {
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (LatLng point : points) {
			minLat = Math.min(minLat, point.latitude);
			maxLat = Math.max(maxLat, point.latitude);
			minLng = Math.min(minLng, point.longitude);
			maxLng = Math.max(maxLng, point.longitude);
		}
		// The larger of the two spans sets the zoom; the 0.0001 floor keeps a single point from
		// giving an infinite zoom.
		double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 0.0001);
		// Each zoom step halves the visible degrees: a span of 0.05 gives log2(7200), about 12.8,
		// floored to 12.
		float zoom = (float) Math.floor(Math.log(360 / span) / Math.log(2));
		// With no points the bounds keep their start values, so the center is 0,0 and the span
		// floor gives zoom 21.
		LatLng center = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(center).zoom(zoom).build()));
	}
}
