// Stand-in for Umeng's social share SDK (a share service, not served by any registry): a platform's
// sign-in for sharing. Android's share sheet needs none, so these only accept what they are given.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
	public void setTargetUrl(String targetUrl) {
	}

	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
