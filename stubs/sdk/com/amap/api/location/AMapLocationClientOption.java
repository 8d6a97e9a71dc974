/*
 * Stand-in for AMap's location SDK: one fix or a stream of them, and whether a mock fix counts.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    long interval = 2000L;
    boolean onceLocation;
    boolean mockEnable = true;

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
        return this;
    }
}
