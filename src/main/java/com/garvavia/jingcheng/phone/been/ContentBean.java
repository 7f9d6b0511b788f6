/*
 * A serializable type with no fields; its instances carry no data.
 */
package com.garvavia.jingcheng.phone.been;

import java.io.Serializable;

/**
 * 评论所属的内容
 */
public class ContentBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
