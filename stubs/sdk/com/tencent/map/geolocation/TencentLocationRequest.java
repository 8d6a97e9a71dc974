/*
 * Stand-in for Tencent's location SDK: how often fixes are wanted.
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    long interval = 10000L;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
