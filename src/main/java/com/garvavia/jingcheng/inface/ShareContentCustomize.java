/*
 * A ShareSDK onekeyshare customize callback whose onShare leaves the platform and its share
 * parameters unchanged.
 */
package com.garvavia.jingcheng.inface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

public class ShareContentCustomize implements ShareContentCustomizeCallback {

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
	}

}
