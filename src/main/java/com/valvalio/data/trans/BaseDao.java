/*
 * Exposes a single static zero-length array, _writeLock, which code can share as one common
 * monitor.
 */
package com.valvalio.data.trans;

public interface BaseDao {
	public static final byte[] _writeLock = new byte[0];
}
