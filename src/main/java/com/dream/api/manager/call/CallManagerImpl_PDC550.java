/*
 * Bridges the call-manager API to a bound call service through a DialogClickListener created in
 * init. Its connection callbacks record the state in apiConnectedStatus and notify listeners, and
 * addCallManagerListener replays that state to each new listener. Queries and notifications reach
 * the service as client.service cast to ChatMessage, after PoC priorities are turned into device
 * codes with getDevicePriority, and are skipped when no service is bound. Status broadcasts become
 * listener callbacks whose values are read fresh from system properties through PropUtil, and
 * getPocPriority turns device codes back into PoC priorities.
 */
package com.dream.api.manager.call;

import app.codec.ProtocolCodes;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.dream.api.infc.CallManagerListener;
import com.dream.api.utils.LogUtil;
import com.dream.api.utils.PropUtil;

import java.util.List;

import callclient.ApiConnectionListener;
import callclient.CallService;
import callclient.CallServiceClient;
import callclient.ChatMessage;
import callclient.DialogClickListener;
import callclient.EventItem;

class CallManagerImpl_PDC550 extends CallManagerImpl {

    /**
     * Holds the service connection: its client supplies the binder and log tag, and its own tag
     * names this caller when NbPtt is enabled or disabled.
     */
    private DialogClickListener callManager;
    /**
     * Device-side priority codes; NONE (0) is also what both conversion methods return for a value
     * they do not map.
     */
    private static final int NONE = 0;
    private static final int COMMON = 1;
    private static final int EMERGENCY = 2;
    private static final int ADVANCE = 3;
    private static final int ENVIRONMENT = 4;
    /**
     * Actions checked in onAnalysisBroadcast; each must also be added in addBroadcastActions or
     * the receiver never sees it.
     */
    private static final String ACTION_DREAM_CALL_STATUS = "com.dream.action.DREAM_CALL_STATUS";
    private static final String ACTION_END_ALL_POC_CALL = "com.dream.action.END_ALL_POC_CALL";
    private static final String ACTION_NB_AND_PHONE_CALL_END = "com.dream.action.DREAM_NB_AND_PHONE_CALL_END";
    private static final String ACTION_HAS_ONE_MORE_CALL = "com.dream.action.DREAM_NB_OR_PHONE_CALL_ENTER";


    private CallManagerImpl_PDC550() {
        super();
        // init builds the listener from mContext, so it runs after super().
        init();
    }

    private void init() {
        // Each callback stores the new state before notifying listeners, so a listener added later
        // through addCallManagerListener is replayed the latest state.
        callManager = new DialogClickListener(mContext, new ApiConnectionListener() {

            @Override
            public void onApiConnected() {
                apiConnectedStatus = 1;
                for (CallManagerListener listener : (List<CallManagerListener>) listenerList) {
                    listener.onApiConnected(true);
                }
            }

            @Override
            public void onApiConnectFailed() {
                apiConnectedStatus = 0;
                for (CallManagerListener listener : (List<CallManagerListener>) listenerList) {
                    listener.onApiConnected(false);
                }
            }

            @Override
            public void onApiDisconnected() {
                apiConnectedStatus = 2;
                for (CallManagerListener listener : (List<CallManagerListener>) listenerList) {
                    listener.onApiDisconnected();
                }
            }
        });
    }

    @Override
    public void addBroadcastActions(IntentFilter filter) {
        super.addBroadcastActions(filter);
        // Four actions go through ProtocolCodes.addActions and the NB call status action is added
        // directly; together they are the five actions handled in onAnalysisBroadcast.
        ProtocolCodes.addActions(filter, "com.dream.action.DREAM_POC_CALL_STATUS",
                ACTION_END_ALL_POC_CALL, ACTION_NB_AND_PHONE_CALL_END,
                ACTION_HAS_ONE_MORE_CALL);
        filter.addAction(ACTION_DREAM_CALL_STATUS);
    }

    @Override
    public void onAnalysisBroadcast(Context context, Intent intent) {
        // The parent's onAnalysisBroadcast is not called, so in this class listeners hear only
        // about the five actions below.
        String action = intent.getAction();
        if ("com.dream.action.DREAM_POC_CALL_STATUS".equals(action)) {
            for (CallManagerListener listener : (List<CallManagerListener>) listenerList) {
                // The status is not taken from the intent; getPocCallStatus re-reads the system
                // property and converts it for each listener, e.g. a property value of 2
                // (EMERGENCY) is reported as 1.
                listener.unsolPocCallStatus(getPocCallStatus());
            }
        }
        if (ACTION_END_ALL_POC_CALL.equals(action)) {
            for (CallManagerListener listener : (List<CallManagerListener>) listenerList) {
                listener.endAllPocCall();
            }
        }
        if (ACTION_NB_AND_PHONE_CALL_END.equals(action)) {
            for (CallManagerListener listener : (List<CallManagerListener>) listenerList) {
                listener.onNbAndPhoneCallEnd();
            }
        }
        if (ACTION_HAS_ONE_MORE_CALL.equals(action)) {
            for (CallManagerListener listener : (List<CallManagerListener>) listenerList) {
                // A missing extra reads as false, so a broadcast with no extras reports neither an
                // NB call nor a phone call.
                listener.onNbOrPhoneCallEnter(
                        intent.getBooleanExtra("call_in_nb_call", false),
                        intent.getBooleanExtra("call_in_phone_call", false));
            }
        }
        if (ACTION_DREAM_CALL_STATUS.equals(action)) {
            for (CallManagerListener listener : (List<CallManagerListener>) listenerList) {
                listener.unsolNbCallStatus(
                        getNbCallStatus());
            }
        }
    }

    @Override
    public void addCallManagerListener(CallManagerListener listener) {
        LogUtil.d("impl_pdc550 addCallManagerListener listener=" + listener);
        if (listener != null) {
            // A null listener is ignored; a new one is told the current connection state at once
            // instead of waiting for the next change.
            listenerList.add(listener);
            // 0: connect failed, 1: connected, 2: disconnected
            switch (apiConnectedStatus) {
                case 0:
                    listener.onApiConnected(false);
                    break;
                case 1:
                    listener.onApiConnected(true);
                    break;
                case 2:
                    listener.onApiDisconnected();
                    break;
                // Any other stored value replays nothing.
                default:
                    break;
            }
        }
    }

    @Override
    public int getNbCallStatus() {
        /*This method is used to get nb calls status
        @return int : device return call status*/
        return PropUtil.getDreamCallStatus();
    }

    @Override
    public int getPocCallStatus() {
        /*This method is used to get poc calls status
        @return int : device return call status*/
        return getPocPriority(PropUtil.getThirdCallStatus());
    }

    @Override
    public boolean isPocAllowedAcceptCall(int pocPriority) {
        DialogClickListener callManager = this.callManager;
        // The service works in device codes, so the PoC priority is converted before logging and
        // sending, e.g. 1 becomes EMERGENCY (2).
        int devicePriority = getDevicePriority(pocPriority);
        CallServiceClient client = callManager.client;
        Log.d(client.tag, "isPocAllowedAcceptCall priority:" + devicePriority);
        CallService service = client.service;
        // The answer defaults to true: with no bound service, or when the remote call throws
        // RemoteException, the call is reported as allowed.
        boolean allowed = true;
        if (service != null) {
            try {
                allowed = ((ChatMessage) service).isPocAllowedAcceptCall(devicePriority);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return allowed;
    }

    @Override
    public boolean isPocAllowedInitiateCall(int pocPriority) {
        DialogClickListener callManager = this.callManager;
        int devicePriority = getDevicePriority(pocPriority);
        CallServiceClient client = callManager.client;
        Log.d(client.tag, "isPocAllowedInitiateCall priority:" + devicePriority);
        CallService service = client.service;
        boolean allowed = true;
        if (service != null) {
            try {
                allowed = ((ChatMessage) service).isPocAllowedInitiateCall(devicePriority);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return allowed;
    }

    @Override
    public void notifyPocActivityStatus(boolean isResume) {
        CallServiceClient client = callManager.client;
        Log.d(client.tag, "notifyPocActivityStatus isResume:" + isResume);
        CallService service = client.service;
        if (service != null) {
            try {
                // This request goes as a hand-built transaction on the proxy's remote binder
                // rather than through a ChatMessage method.
                ChatMessage proxy = (ChatMessage) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Binder transaction 13 reports whether the PoC activity is resumed
                    data.writeInterfaceToken(EventItem.DESCRIPTOR);
                    // Written after the interface token and as an int, 1 for resumed and 0
                    // otherwise, in the order the service side reads them.
                    data.writeInt(isResume ? 1 : 0);
                    proxy.remote.transact(13, data, reply, 0);
                    // Turns an error the service wrote into the reply into an exception; a
                    // RemoteException from transact is caught and logged by the outer catch.
                    reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyPocCallStatus(String callFlag, int pocPriority, boolean isEnd) {
        DialogClickListener callManager = this.callManager;
        int devicePriority = getDevicePriority(pocPriority);
        CallServiceClient client = callManager.client;
        Log.d(client.tag, "notifyPocCallStatus callFlag:" + callFlag + ",priority:" + devicePriority + ",isEnd:" + isEnd);
        CallService service = client.service;
        if (service != null) {
            try {
                ((ChatMessage) service).notifyPocCallStatus(callFlag, devicePriority, isEnd);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyPocCallStatus(String callFlag, int pocPriority, boolean isEnd, int reserved) {
        // The reserved value is ignored; this behaves exactly like the three-argument form.
        notifyPocCallStatus(callFlag, pocPriority, isEnd);
    }

    @Override
    public void notifyPocConnected() {
        // A PoC connection disables NbPtt under this caller's tag, and notifyPocDisconnected
        // enables it again with the same tag; nothing happens when no service is bound.
        DialogClickListener callManager = this.callManager;
        CallServiceClient client = callManager.client;
        String tag = callManager.tag;
        Log.d(client.tag, "disableNbPtt level:9,tag:" + tag);
        CallService service = client.service;
        if (service != null) {
            try {
                ((ChatMessage) service).disableNbPtt(tag);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyPocDisconnected() {
        DialogClickListener callManager = this.callManager;
        CallServiceClient client = callManager.client;
        String tag = callManager.tag;
        Log.d(client.tag, "enableNbPtt level:9,tag:" + tag);
        CallService service = client.service;
        if (service != null) {
            try {
                ((ChatMessage) service).enableNbPtt(tag);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getDevicePriority(int pocPriority) {
        // Maps PoC priorities to device codes: 1 gives EMERGENCY (2), 2 gives ADVANCE (3), 3 gives
        // COMMON (1) and 20 gives ENVIRONMENT (4); any other value gives 0.
        int priority = 0;
        switch (pocPriority) {
            case 1:
                priority = EMERGENCY;
                break;
            case 2:
                priority = ADVANCE;
                break;
            case 3:
                priority = COMMON;
                break;
            case 20:
                priority = ENVIRONMENT;
                break;
        }
        return priority;
    }

    @Override
    public int getPocPriority(int devicePriority) {
        // Inverse of getDevicePriority, so the four mapped values round-trip, e.g. 20 gives 4 and
        // back gives 20; unmapped codes give 0, which also maps back to 0.
        int priority = 0;
        switch (devicePriority) {
            case COMMON:
                priority = 3;
                break;
            case EMERGENCY:
                priority = 1;
                break;
            case ADVANCE:
                priority = 2;
                break;
            case ENVIRONMENT:
                priority = 20;
                break;
        }
        return priority;
    }
}
