// Stand-in for com.budiyev.android.codescanner.CodeScanner (code-scanner library, not served here): the fields the
// app's fused classes read directly are public here; startPreview restarts the camera preview with the frame
// callback that feeds the decoder.
package com.budiyev.android.codescanner;

import app.media.CameraPreviewCallback;

import t.k_2;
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

    public CodeScanner(CodeScannerView view) {
        this.mScannerView = view;
    }

    public boolean isAutoFocusEnabled() {
        return mAutoFocusEnabled;
    }

    public boolean isFlashEnabled() {
        return mFlashEnabled;
    }

    public void startPreview() {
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
}
