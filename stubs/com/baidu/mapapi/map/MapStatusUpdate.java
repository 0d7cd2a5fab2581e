// Stand-in for Baidu's map SDK (a renderer, not served by any registry): a change of the map's centre.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
