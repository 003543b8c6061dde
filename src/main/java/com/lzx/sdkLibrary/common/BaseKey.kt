package com.lzx.sdkLibrary.common

import java.util.ArrayDeque

/**
 * Pool of reusable keys; creates a new one when the pool is empty.
 */
internal abstract class BaseKey<T> {

    private val keyPool = ArrayDeque<T>()

    abstract fun create(): T

    /**
     * poll returns null on an empty pool, so create() supplies a fresh key.
     */
    fun get(): T = keyPool.poll() ?: create()

    fun offer(t: T) {
        keyPool.offer(t)
    }

}
