/*
 * Collects the text of leaf elements in document order. The leaf flag is set at each start tag and
 * cleared at each end tag, so a parent closing after its children is skipped. For example,
 * <r><a>1</a><b>2</b></r> gives ["1", "2"], and r adds nothing.
 */
package com.garvavia.jingcheng.phone.util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析服务器返回的 xml：按顺序取出各个元素的文本
 */
public class UploadHandler extends DefaultHandler {
	private List<String> value = new ArrayList<String>();
	private StringBuilder text = new StringBuilder();
	private boolean leaf;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Reset at every start, so text from earlier siblings or a parent does not leak in.
		text.setLength(0);
		leaf = true;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may deliver one element's text in several calls, so the pieces are appended.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (leaf) {
			// Trimmed, so an empty or whitespace-only leaf adds "".
			value.add(text.toString().trim());
		}
		leaf = false;
	}

	public List<String> getValue() {
		return value;
	}
}
