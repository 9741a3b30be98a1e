package app.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bridavel.thirdparty.ZTE;
import com.ztegota.mcptt.update.IUpdateService;

/**
 * Connection to a vendor service; kind 1 is the ZTE update service (ZTE.startUpdateService), kept
 * in ZTE.mIUpdateService while it is bound.
 */
public final class UpdateConnection implements ServiceConnection
{
	public final int kind;

	public UpdateConnection(int kind)
	{
		this.kind = kind;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		if (kind == 1)
		{
			ZTE.mIUpdateService = IUpdateService.Stub.asInterface(service);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		if (kind == 1)
		{
			ZTE.mIUpdateService = null;
		}
	}
}
