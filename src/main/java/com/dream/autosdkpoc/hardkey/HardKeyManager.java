/*
 * Adapter that lets the app register its own hard-key listeners with a vendor SDK's HardKeyManager
 * through reflection. The constructor resolves the SDK listener interface by name. Registration
 * wraps each app listener in a new SDK listener, registers that wrapper with the SDK instance and
 * records the pair in a map. Alarm and PTT callbacks from the SDK find their app listener by
 * looking up their own wrapper in that map and forward to it; the other key callbacks do nothing.
 * Unregistering reverses these steps using the recorded wrapper.
 */
package com.dream.autosdkpoc.hardkey;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HardKeyManager {

	/**
	 * Created lazily by getInstance on the first call; later calls return the same object.
	 */
	private static HardKeyManager instance;
	private static Object localInstance;

	/**
	 * Maps each app listener to the SDK wrapper registered for it. Entries are added only after
	 * the SDK registration call succeeds and removed only after unregistration succeeds.
	 */
	Map mHardKeyListeners = new HashMap();
	
	private static final String TAG = "AutoSdk-" + HardKeyManager.class.getSimpleName();
	
	/**
	 * Stays null if the SDK class cannot be found, which makes register and unregister log an
	 * error and return.
	 */
	private Class HardKeyListenerClass;
	
	private HardKeyManager() {
		try {
			HardKeyListenerClass = Class.forName("com.dream.autosdk.hardkey.HardKeyManager$HardKeyListener");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "exception: " + e.toString());
		}
	}
	
	public static HardKeyManager getInstance(){
		if (instance == null) {
			instance = new HardKeyManager();
		}
		
		return instance;
	}
	
	/**
	 * localInstance is not assigned here, so each call repeats the class lookup and returns the
	 * SDK's getInstance(); if the lookup throws, the exception is printed and null is returned.
	 */
	private Object getLocalInstance() {
		if (localInstance == null) {
			try {
				Class classType = Class.forName("com.dream.autosdk.hardkey.HardKeyManager");
				
				// throws if the SDK class has no getInstance()
				classType.getDeclaredMethod("getInstance");
				
				return com.dream.autosdk.hardkey.HardKeyManager.getInstance();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return localInstance;
	}
	
	private com.dream.autosdk.hardkey.HardKeyManager.HardKeyListener newHardKeyListener() {
		com.dream.autosdk.hardkey.HardKeyManager.HardKeyListener mHardKeyListener = 
				new com.dream.autosdk.hardkey.HardKeyManager.HardKeyListener() {
            @Override
            public void onAlarmInputKeyEvent(boolean isPressed, boolean isVoice) {
            	Set keySet = mHardKeyListeners.keySet();  
    			Iterator it = keySet.iterator();  
    			HardKeyListener listener = null;
    			while(it.hasNext()){  
    				Object key = it.next();  
    				// Reverse lookup by identity: the wrapper compares itself with each stored
    				// value, so the cost grows with the number of registered listeners, and a
    				// wrapper with no entry forwards nothing.
    				if (mHardKeyListeners.get(key) == this) {
    					listener = (HardKeyListener) key;
    					break;
    				}
    			}
    			
    			if (listener != null) {
    				listener.onAlarmInputKeyEvent(isPressed, isVoice);
    			}
            }
            @Override
            public void onPTTInputKeyEvent(boolean isPressed, boolean isVoice) {
            	Set keySet = mHardKeyListeners.keySet();  
    			Iterator it = keySet.iterator();  
    			HardKeyListener listener = null;
    			while(it.hasNext()){  
    				Object key = it.next();  
    				if (mHardKeyListeners.get(key) == this) {
    					listener = (HardKeyListener) key;
    					break;
    				}
    			}
    			
    			if (listener != null) {
    				listener.onPTTInputKeyEvent(isPressed, isVoice);
    			}
            }
            // Shutter, highlight, recording and radio keys are received but not forwarded.
            @Override
            public void onShutterInputKeyEvent(boolean isPressed, boolean isVoice) {
            }
            @Override
            public void onHighLightsKeyEvent(boolean isPressed, boolean isVoice) {
            }
            @Override
            public void onRecordAudioInputKeyEvent(boolean isPressed, boolean isVoice) {
            }
            @Override
            public void onRecordVideoInputKeyEvent(boolean isPressed, boolean isVoice) {
            }
            @Override
            public void onRadioKeyEvent(int keyCode) {
            }
            
        };
        
        return mHardKeyListener;
	}
	
	/**
	 * Asks the SDK instance for its current listener through reflection; returns null when the SDK
	 * is unavailable or the call throws.
	 */
	public HardKeyListener getHardKeyListener() {
		try {
			if (getLocalInstance() != null) {
				Method method = getLocalInstance().getClass().getDeclaredMethod("getHardKeyListener");
				
				method.setAccessible(true);
				return (HardKeyListener) method.invoke(getLocalInstance());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public void registerHardKeyListener(HardKeyListener listener) {
		if (listener == null) {
			Log.e(TAG, "Error, registerHardKeyListener input is null");
			return;
		}
		
		if (HardKeyListenerClass == null) {
			Log.e(TAG, "Error, registerHardKeyListener input class not supported");
			return;
		}
		
		// A fresh wrapper is built on each call, so registering the same app listener twice maps
		// it to the newer wrapper.
		com.dream.autosdk.hardkey.HardKeyManager.HardKeyListener mHardKeyListener = newHardKeyListener();
		try {
			if (getLocalInstance() != null) {
				Method method = getLocalInstance().getClass().getDeclaredMethod("registerHardKeyListener", HardKeyListenerClass);
				
				method.setAccessible(true);
				method.invoke(getLocalInstance(), mHardKeyListener);
				mHardKeyListeners.put(listener, mHardKeyListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unregisterHardKeyListener(HardKeyListener listener) {
		if (listener == null) {
			Log.e(TAG, "Error, unregisterHardKeyListener input is null");
			return;
		}
		
		if (HardKeyListenerClass == null) {
			Log.e(TAG, "Error, unregisterHardKeyListener input class not supported");
			return;
		}
				
		// Only listeners recorded at registration are unregistered; an unknown listener is ignored
		// without logging.
		com.dream.autosdk.hardkey.HardKeyManager.HardKeyListener mHardKeyListener = (com.dream.autosdk.hardkey.HardKeyManager.HardKeyListener) mHardKeyListeners.get(listener);
		if (mHardKeyListener != null) {
			try {
				if (getLocalInstance() != null) {
					Method method = getLocalInstance().getClass().getDeclaredMethod("unregisterHardKeyListener", HardKeyListenerClass);
					
					method.setAccessible(true);
					method.invoke(getLocalInstance(), mHardKeyListener);
					mHardKeyListeners.remove(listener);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * App-side callbacks for the two keys the wrapper forwards, alarm and PTT.
	 */
	public interface HardKeyListener {
		
		/**
		* @brief Callback after alarm input key event.
		*/
	    public void onAlarmInputKeyEvent(boolean isPressed, boolean isVoice);
	    
	    /**
		* @brief Callback after ptt input key event.
		*/
	    public void onPTTInputKeyEvent(boolean isPressed, boolean isVoice);
	}
}
