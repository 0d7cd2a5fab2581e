// Stand-in for Baidu's location SDK (a device, not served by any registry): how often to report.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	/** Reports every scanSpan milliseconds; under 1000, once. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
