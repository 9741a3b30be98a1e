// Stand-in for com.budiyev.android.codescanner.DecodeCallback (the code-scanner library is not served by any
// registry here): the callback the decoder thread calls with each decoded result.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
