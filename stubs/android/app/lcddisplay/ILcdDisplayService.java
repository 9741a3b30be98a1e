// Stand-in for the hidden ZTE system service android.app.lcddisplay.ILcdDisplayService ("lcddisplay", the small LCD of
// ZTE 350 devices, not available off-device): only the members this project calls.
package android.app.lcddisplay;

import android.graphics.Rect;
import android.os.RemoteException;

public interface ILcdDisplayService {

    void initDisplayMode(int mode, int flags) throws RemoteException;

    void setDisplayString(String text, Rect area) throws RemoteException;

    void setStatusBarString(String text, Rect area, int flags) throws RemoteException;

    void updateLCDDisplay() throws RemoteException;
}
