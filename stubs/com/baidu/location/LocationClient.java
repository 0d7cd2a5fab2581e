// Stand-in for Baidu's location SDK (a device, not served by any registry): once started, it reports
// the position that the system property baidu.location ("latitude,longitude") gives, once or every
// scan span.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final String DEFAULT_POSITION = "39.915119,116.403963";
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			String[] xy = System.getProperty("baidu.location", DEFAULT_POSITION).split(",");
			BDLocation location = new BDLocation(Double.parseDouble(xy[0].trim()), Double.parseDouble(xy[1].trim()));
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};
}
