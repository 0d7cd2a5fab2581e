// Stand-in for Umeng's social share SDK (a share service, not served by any registry): the share
// panel's settings. Android's share sheet offers the apps the device has, so no platform is removed,
// and no single sign-on is ever pending, so there is no handler for a request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	public void removePlatform(SHARE_MEDIA... platforms) {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
