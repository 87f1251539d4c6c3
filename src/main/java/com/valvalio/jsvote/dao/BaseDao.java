/*
 * Shared contract for the DAOs: one lock object plus destroy().
 */
package com.valvalio.jsvote.dao;

/**
 * 公用的数据库存储对象
 */
public interface BaseDao {

    // 写锁，安卓下只有一个写锁
    public final static byte[] _writeLock = new byte[0];
    void destroy();

}
