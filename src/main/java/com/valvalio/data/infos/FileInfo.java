/*
 * Keeps the size and packet counts of one file transfer, with getters and setters. Nothing is
 * computed here: size, bytes per packet and packet counts are each stored on their own, so callers
 * must keep them consistent. Every value starts at zero or as empty text.
 */
package com.valvalio.data.infos;

import java.io.Serializable;

public class FileInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String name = "";
	private long size = 0;
	private int onePacketBytes = 0;
	/**
	 * tranSize and downloadSize are separate counters, and each changes only through its own
	 * setter.
	 */
	private long tranSize = 0;
	
	
	private int allPacketCount = 0;
	private int lastPacketCount = 0;
	private long liq = 0;
	private long downloadSize = 0;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getOnePacketBytes() {
		return onePacketBytes;
	}
	public void setOnePacketBytes(int onePacketBytes) {
		this.onePacketBytes = onePacketBytes;
	}
	public int getAllPacketCount() {
		return allPacketCount;
	}
	public void setAllPacketCount(int allPacketCount) {
		this.allPacketCount = allPacketCount;
	}
	public int getLastPacketCount() {
		return lastPacketCount;
	}
	public void setLastPacketCount(int lastPacketCount) {
		this.lastPacketCount = lastPacketCount;
	}
	public long getLiq() {
		return liq;
	}
	public void setLiq(long liq) {
		this.liq = liq;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public long getTranSize() {
		return tranSize;
	}
	public void setTranSize(long tranSize) {
		this.tranSize = tranSize;
	}
	public long getDownloadSize() {
		return downloadSize;
	}
	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}
	
}
