// Stand-in for Baidu's map SDK (a renderer, not served by any registry): what can be put on the map.
package com.baidu.mapapi.map;

public interface OverlayOptions {
}
