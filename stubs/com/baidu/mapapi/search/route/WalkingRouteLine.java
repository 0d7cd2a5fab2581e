// Stand-in for Baidu's map SDK (not served by any registry): a walking route, computed from its two
// points: straight from one to the other.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Arrays;
import java.util.List;

public class WalkingRouteLine {
	private final List<LatLng> wayPoints;

	WalkingRouteLine(LatLng from, LatLng to) {
		wayPoints = Arrays.asList(from, to);
	}

	/** The length in metres. */
	public int getDistance() {
		return (int) Math.round(DistanceUtil.getDistance(wayPoints.get(0), wayPoints.get(1)));
	}

	public List<LatLng> getWayPoints() {
		return wayPoints;
	}
}
