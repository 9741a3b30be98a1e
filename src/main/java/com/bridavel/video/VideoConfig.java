package com.bridavel.video;

import app.media.LayoutRect;
import app.media.PreviewFormat;

import device.hardware.BleUtils;

/**
 * A layout buffer for the video engine: a 16-byte header (total length, entry count, two
 * reserved words) followed by the entries VideoLayout appends. length is the number of bytes
 * written so far; finish() fills in the header.
 */
public final class VideoConfig {
    public byte[] data = new byte[256];
    public int length = 16;
    public int count = 0;

    public void append(byte[] bytes) {
        if (data.length < length + bytes.length) {
            byte[] grown = new byte[Math.max(data.length * 2, length + bytes.length)];
            System.arraycopy(data, 0, grown, 0, length);
            data = grown;
        }
        System.arraycopy(bytes, 0, data, length, bytes.length);
        length += bytes.length;
    }

    /**
     * One entry body: the format (width, height, stride, slice height, colour format, rotation,
     * state) and then where it goes (left, top, width, height, tag, style, index, flags).
     */
    public void appendEntry(PreviewFormat format, LayoutRect rect) {
        int[] values = {
                format.width, format.height, format.stride, format.sliceHeight, format.colorFormat,
                format.rotation, format.state,
                rect.left, rect.top, rect.width, rect.height, rect.tag, rect.style, rect.index, rect.flags};
        for (int value : values) {
            append(BleUtils.intToBytes(value));
        }
    }

    public void finish() {
        byte[] exact = new byte[length];
        System.arraycopy(data, 0, exact, 0, length);
        data = exact;
        System.arraycopy(BleUtils.intToBytes(length), 0, data, 0, 4);
        System.arraycopy(BleUtils.intToBytes(count), 0, data, 4, 4);
    }

    /**
     * Passes a finished layout to the video engine.
     */
    public static void nativeWrite(byte[] layout) {
        SDLView.SetLayout(layout);
    }
}
