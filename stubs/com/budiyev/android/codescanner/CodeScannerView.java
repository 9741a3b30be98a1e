// Stand-in for com.budiyev.android.codescanner.CodeScannerView (code-scanner library, not served here): only the
// members app.media.CameraPreviewCallback and app.ui2.DispatchTask use; it keeps the frame rect, the preview size
// and the auto-focus/flash button states.
package com.budiyev.android.codescanner;

import camera.PreviewSize;
import t.o_2;

public final class CodeScannerView {
    public o_2 frameRect;
    public PreviewSize previewSize;
    public boolean autoFocusEnabled;
    public boolean flashEnabled;

    public o_2 getFrameRect() {
        return frameRect;
    }

    public void setPreviewSize(PreviewSize previewSize) {
        this.previewSize = previewSize;
    }

    public void setAutoFocusEnabled(boolean enabled) {
        autoFocusEnabled = enabled;
    }

    public void setFlashEnabled(boolean enabled) {
        flashEnabled = enabled;
    }
}
