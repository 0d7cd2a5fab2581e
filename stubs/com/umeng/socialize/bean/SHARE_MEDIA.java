// Stand-in for Umeng's social share SDK (a share service, not served by any registry): the platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	RENREN, DOUBAN
}
