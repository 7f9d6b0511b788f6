/*
 * Stand-in for the share SDK's customize callback (see Platform): called with the platform and
 * the share params before the text is offered.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
