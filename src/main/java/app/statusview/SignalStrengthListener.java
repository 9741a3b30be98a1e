/*
 * Listens for signal strength changes on one subscription and hands each new level to
 * SignalIconUpdater on the status bar's handler. The super() constructor used here takes no
 * subscription id, so the constructor writes it into PhoneStateListener's hidden mSubId field by
 * reflection.
 */
package app.statusview;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class SignalStrengthListener extends PhoneStateListener
{
    public final StatusBarView statusBar;
    
    public SignalStrengthListener(final StatusBarView statusBar, final int mSubId) {
        super();
        this.statusBar = statusBar;
        // Find the hidden mSubId field on this class or a superclass
        Class clz = SignalStrengthListener.class;
        Field mSubIdField;
        // Walks from this class up through its superclasses, stopping before Object, until one
        // declares mSubId. The field is made accessible unless it is public, in a public class,
        // and not final.
        while (true)
        {
            if (clz == Object.class)
            {
                mSubIdField = null;
                break;
            }

            try
            {
                mSubIdField = clz.getDeclaredField("mSubId");
                if ((!Modifier.isPublic(mSubIdField.getModifiers()) ||
                    !Modifier.isPublic(mSubIdField.getDeclaringClass().getModifiers()) ||
                    Modifier.isFinal(mSubIdField.getModifiers())) && !mSubIdField.isAccessible())
                    mSubIdField.setAccessible(true);
            }
            catch (NoSuchFieldException e)
            {
                clz = clz.getSuperclass();
                continue;
            }
            break;
        }

        if (mSubIdField == null){
            // If no class declares the field, construction fails, so no listener is built without
            // it.
            throw new IllegalArgumentException("Could not find field [mSubId] on target [" + this + "]");
        }
        try {
            mSubIdField.set(this, Integer.valueOf(mSubId));
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public void onSignalStrengthsChanged(final SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        int signalLevel;
        try {
            // getLevel is called by reflection. Any failure gives -1, which SignalIconUpdater
            // shows as simIcons[0].
            signalLevel = (int)SignalStrength.class.getDeclaredMethod("getLevel", (Class<?>[])new Class[0]).invoke(signalStrength, new Object[0]);
        }
        catch (Exception ex) {
            Log.e("SystemStatusBar", ex.getMessage());
            signalLevel = -1;
        }
        this.signalLevel = signalLevel;
        Log.w("SystemStatusBar", "level1:" + signalLevel);
        // The level is also kept in signalLevel. Posting moves the icon work onto the stateHolder
        // handler's thread.
        statusBar.stateHolder.post(new SignalIconUpdater(this, signalLevel));
    }

    public int signalLevel = 0;
}
