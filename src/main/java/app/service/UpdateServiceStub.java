/*
 * Abstract Binder base for IUpdateService implementations, adding only a constant 0.
 */
package app.service;

import android.os.Binder;

import com.ztegota.mcptt.update.IUpdateService;

public abstract class UpdateServiceStub extends Binder implements IUpdateService {
    public static final int defaultCode = 0;
}
