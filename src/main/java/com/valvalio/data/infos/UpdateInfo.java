/*
 * Holds the details of an application update: the version, the raw size, the change text, a size
 * string for display, whether the update is mandatory, a download link and a type that defaults to
 * "public". The three-argument constructor stores version and size as given and derives viewSize
 * from the byte count. setVersion and setSize instead store the value with a fixed label in front.
 */
package com.valvalio.data.infos;

import java.io.Serializable;
import java.text.DecimalFormat;

public class UpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String version = "";

	private String size = "";

	private String content = "";

	private String viewSize = "";

	private boolean isMust = false;

	private String downloadUrl = "";

	private String type = "public";

	public UpdateInfo() {

	}

	public UpdateInfo(String version, String size, String content) {
		super();
		this.version = version;
		this.size = size;
		this.content = content;
		// size must be a decimal long, or Long.parseLong throws NumberFormatException while the
		// object is being built.
		this.viewSize = "软件大小:" + byteToM(size);
	}

	public boolean isMust() {
		return isMust;
	}

	public void setMust(boolean isMust) {
		this.isMust = isMust;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		// The getter then returns the labelled text, whereas the constructor stores the bare
		// version.
		this.version = "最新版本:" + version;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = "软件大小:" + size;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	private String byteToM(String size) {
		DecimalFormat df = new DecimalFormat("##0.00");
		// Converts bytes to megabytes with two decimals. For example, "1572864" gives 1572864 /
		// 1048576 = 1.5, which is formatted as "1.50 M".
		double m = Long.parseLong(size) / 1024.0 / 1024.0;
		String str = df.format(m);
		return str + " M";
	}

	public String getViewSize() {
		return viewSize;
	}

	public void setViewSize(String viewSize) {
		this.viewSize = viewSize;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}


}
