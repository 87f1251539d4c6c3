// Stand-in for ShareSDK's Platform, not the real library: share() shares nothing and reports an error to the listener.
package cn.sharesdk.framework;

public class Platform {
	/** ShareSDK的分享动作号 */
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	public Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/**
	 * sp is ignored here, whereas ShareSDK's Platform sends these params to the platform.
	 */
	public void share(ShareParams sp) {
		if (listener != null)
			listener.onError(this, ACTION_SHARE, new UnsupportedOperationException(
					"sharing is not available: " + name + " (ShareSDK stand-in)"));
	}

	public static class ShareParams {
		private String title, filePath, imagePath;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}
}
