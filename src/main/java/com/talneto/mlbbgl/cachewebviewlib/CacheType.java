package com.talneto.mlbbgl.cachewebviewlib;

/**
 * 缓存方式
 */
public enum CacheType {
    /**
     * 按服务器返回的缓存头缓存
     */
    NORMAL,
    /**
     * 不管缓存头，能缓存的都缓存
     */
    FORCE
}
