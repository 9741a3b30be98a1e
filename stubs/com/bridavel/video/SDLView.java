// Stand-in for the native SDL video engine behind com.bridavel.video.SDLView (libSDL2 + the
// ffmpeg-based decoder/encoder libraries, not available off-device): the SurfaceView it draws on
// and the entry points the client calls. It keeps what it is given (layout, frames) instead of
// decoding and drawing, and sends each camera frame to the call as it is, without encoding it.
package com.bridavel.video;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.media.LayoutListener;
import app.rtp.RtpPacket;
import app.welsafen.ClientSession;

public class SDLView extends SurfaceView implements SurfaceHolder.Callback {

    public static volatile boolean started;
    public static volatile byte[] layout;
    public static volatile byte[] lastFrame;
    public static volatile long lastTimestamp;
    public static volatile int framesPlayed;
    public static volatile int cameraFrames;

    public SurfaceHolder surfaceHolder;
    private LayoutListener viewListener;
    private static volatile ClientSession videoListener;
    private static int sequence;

    public SDLView(Context context) {
        super(context);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    public void SetViewListener(LayoutListener listener) {
        viewListener = listener;
    }

    /**
     * The session the engine hands the encoded camera stream to (sendVideoPacket).
     */
    public void SetVideoListener(ClientSession listener) {
        videoListener = listener;
    }

    public static void nativeStart() {
        started = true;
    }

    public static void nativeStop() {
        started = false;
    }

    public static void SetLayout(byte[] data) {
        layout = data;
    }

    /**
     * One received, reassembled video frame (H.264 access unit) to decode and show.
     */
    public static void PlayAvPacket(byte[] frame, int length, byte frameType, long timestamp) {
        if (!started) {
            return;
        }
        byte[] copy = new byte[length];
        System.arraycopy(frame, 0, copy, 0, length);
        lastFrame = copy;
        lastTimestamp = timestamp;
        framesPlayed++;
    }

    public static void PlayVideoPacket(byte[] frame, int length) {
        PlayAvPacket(frame, length, (byte) 0, 0L);
    }

    /**
     * One camera preview frame to encode for the call and draw as the local preview. The frame
     * goes to the session in RTP packets of at most 1200 bytes, each with the one-byte trailer
     * the receiver strips (4, and 5 on the frame's first packet); the last one has the marker.
     */
    public static void PushCameraFrame(byte[] data, int width, int height, int format) {
        if (!started) {
            return;
        }
        cameraFrames++;
        ClientSession session = videoListener;
        for (int offset = 0; session != null && offset < data.length; offset += 1200) {
            int size = Math.min(1200, data.length - offset);
            RtpPacket packet = new RtpPacket(12, new byte[12 + size + 1]);
            packet.reset();
            packet.setPayloadType(96);
            packet.setSequence(++sequence);
            System.arraycopy(data, offset, packet.data, 12, size);
            packet.data[12 + size] = (byte) (offset == 0 ? 5 : 4);
            packet.length = packet.data.length;
            if (offset + size == data.length) {
                packet.data[1] |= (byte) 0x80;
            }
            session.sendVideoPacket(packet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (viewListener != null) {
            viewListener.updateLayout();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        nativeStop();
    }
}
