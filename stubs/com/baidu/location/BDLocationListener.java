// Stand-in for Baidu's location SDK (a device, not served by any registry): the listener it calls.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
