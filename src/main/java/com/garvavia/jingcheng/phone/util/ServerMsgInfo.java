/*
 * Holds the breakpoint string from sendUpRequest exactly as the server sent it; parsing it is left
 * to callers.
 */
package com.garvavia.jingcheng.phone.util;

/**
 * 服务器返回的上传断点信息
 */
public class ServerMsgInfo {
	private String breakpoints;

	public String getBreakpoints() {
		return breakpoints;
	}

	public void setBreakpoints(String breakpoints) {
		this.breakpoints = breakpoints;
	}
}
