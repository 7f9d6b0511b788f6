/*
 * Contract for screens that take a TaskInfo in init and untyped results in refresh.
 */
package com.garvavia.jingcheng.inface;

import com.garvavia.jingcheng.phone.been.TaskInfo;

public interface IWeiboActivity {
	public void init(TaskInfo info);

	public void refresh(Object... args);
}
