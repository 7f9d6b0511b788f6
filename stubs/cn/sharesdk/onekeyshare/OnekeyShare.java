/*
 * Stand-in for the share SDK's one-key share (see Platform). It signs in to no social service:
 * show(Context) hands the customize callback the platform and the share params, then offers the
 * text through Android's own ACTION_SEND chooser. The notification, silent, SSO and dialog-mode
 * settings are accepted and have nothing to change here.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {
	private final Platform.ShareParams params = new Platform.ShareParams();
	private String platform;
	private String notificationTitle;
	private ShareContentCustomizeCallback callback;

	/**
	 * The icon argument is dropped and the title only names the Android chooser, whereas the share
	 * SDK uses both for its notification.
	 */
	public void setNotification(int icon, String title) {
		notificationTitle = title;
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setSilent(boolean silent) {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setDialogMode() {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		if (callback != null) {
			callback.onShare(new Platform(platform), params);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, params.getText());
		Intent chooser = Intent.createChooser(send, notificationTitle);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
