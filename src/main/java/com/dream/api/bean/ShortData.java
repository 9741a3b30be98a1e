package com.dream.api.bean;

/**
 * One short data message: payload, call type (0 individual, 1 group), destination and source ids.
 */
public class ShortData {
    public byte[] data;
    public int callType;
    public int destId;
    public int srcId;

    public ShortData() {
    }
}
