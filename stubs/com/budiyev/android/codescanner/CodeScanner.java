// Stand-in for com.budiyev.android.codescanner.CodeScanner (code-scanner library, not served here): the fields the
// app's fused classes read directly are public here. The first startPreview initialises as the library does (opens
// the camera, builds the decoder and its wrapper, sets the view's frame rect, then app.ui2.DispatchTask starts the
// preview); the preview's frames feed the decoder, whose results go to the decode callback; in SINGLE mode the
// preview stops after a decode.
package com.budiyev.android.codescanner;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import app.media.CameraPreviewCallback;
import app.ui2.DispatchTask;

import camera.PreviewSize;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import scanner.CodeScanner2;
import t.k_2;
import t.o_2;
import t.p_2;

public final class CodeScanner {
    public final CodeScannerView mScannerView;
    public volatile k_2 mDecoderWrapper;
    public volatile p_2 mScanMode = p_2.SINGLE;
    public volatile boolean mInitialized;
    public volatile boolean mStoppingPreview;
    public volatile boolean mPreviewActive;
    public volatile boolean mAutoFocusEnabled = true;
    public volatile boolean mFlashEnabled;
    public volatile DecodeCallback mDecodeCallback;
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    public CodeScanner(CodeScannerView view) {
        this.mScannerView = view;
    }

    public boolean isAutoFocusEnabled() {
        return mAutoFocusEnabled;
    }

    public boolean isFlashEnabled() {
        return mFlashEnabled;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        mDecodeCallback = callback;
        k_2 wrapper = mDecoderWrapper;
        if (wrapper != null) {
            wrapper.b.callback = callback;
        }
    }

    public void startPreview() {
        if (!mInitialized && mDecoderWrapper == null) {
            initialize();
            return;
        }
        k_2 wrapper = mDecoderWrapper;
        if (mInitialized && wrapper != null && !mPreviewActive) {
            wrapper.a.setPreviewCallback(new CameraPreviewCallback(this, 1));
            wrapper.a.startPreview();
            mStoppingPreview = false;
            mPreviewActive = true;
        }
    }

    public boolean isPreviewActive() {
        return mPreviewActive;
    }

    public void stopPreview() {
        k_2 wrapper = mDecoderWrapper;
        if (mInitialized && wrapper != null && mPreviewActive) {
            mStoppingPreview = true;
            wrapper.a.setPreviewCallback(null);
            wrapper.a.stopPreview();
            mStoppingPreview = false;
            mPreviewActive = false;
        }
    }

    // The camera, the decoder (all formats) and its wrapper, and a centred square frame of 3/4 of the shorter side.
    private void initialize() {
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        Point imageSize = new Point(size.width, size.height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.allOf(BarcodeFormat.class));
        CodeScanner2 decoder = new CodeScanner2(this::onDecoderState, hints, mDecodeCallback);
        mDecoderWrapper = new k_2(camera, decoder, imageSize, imageSize, imageSize, 0, false);
        int side = Math.min(size.width, size.height) * 3 / 4;
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        mScannerView.frameRect = new o_2(left, top, left + side, top + side);
        decoder.start();
        mInitialized = true;
        mMainThreadHandler.post(new DispatchTask(7, this, new PreviewSize(size.width, size.height)));
    }

    // A decode in SINGLE mode stops the preview; in PREVIEW mode nothing is decoded.
    private boolean onDecoderState(int state) {
        if (state == 4) {
            if (mScanMode == p_2.PREVIEW) {
                return false;
            }
            if (mScanMode == p_2.SINGLE) {
                mStoppingPreview = true;
                mMainThreadHandler.post(this::stopPreview);
            }
        }
        return true;
    }
}
