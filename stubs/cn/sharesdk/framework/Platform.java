/*
 * Stand-in for the share SDK's Platform, which no registry here serves: just the members that
 * ShareActivity and ShareContentCustomize use. A platform is known by its name alone.
 */
package cn.sharesdk.framework;

public class Platform {
	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** What is shared: the text. */
	public static class ShareParams {
		private String text;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
