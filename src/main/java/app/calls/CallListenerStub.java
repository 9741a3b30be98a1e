/*
 * Receives Binder transactions for a call-listener interface and hands each one to the main
 * thread. onTransact runs on the calling binder thread: it checks the interface token, unpacks the
 * arguments into a Message and posts it to a Handler bound to the main Looper, with this object as
 * that Handler's callback. handleMessage then picks one of seven listener lists by the message's
 * what value and walks it. Transaction codes and message codes are two separate numberings, so the
 * pairing chosen in onTransact decides which list a call reaches. handleMessage is the only code
 * in this class that reads the lists, and it runs on the main thread.
 */
package app.calls;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import model.CallOperation;
import model.CallRequest;
import model.CallState;

/**
 * Acts both as the Binder endpoint and as its own IInterface, so asBinder returns this and no
 * separate proxy object is needed for in-process use.
 */
public final class CallListenerStub extends Binder implements Handler.Callback, IInterface {

    /**
     * Interface token that callers must write first into every parcel for codes 1 to 17;
     * enforceInterface compares against it and INTERFACE_TRANSACTION reports it.
     */
    public static final String DESCRIPTOR;

    static {
        // The token is stored as raw bytes and turned into a String once, when the class loads, so
        // every instance shares the same value.
        byte[] descriptorBytes = {99, 111, 109, 46, 104, 121, 116, 101, 114, 97, 46, 99, 97, 108, 108, 106, 97, 114, 46, 108, 105,
                115, 116, 101, 110, 101, 114, 46, 73, 72, 121, 116, 67, 97, 108, 108, 76, 105, 115, 116, 101, 110, 101,
                114};
        // Starts as null so DESCRIPTOR still gets assigned exactly once if decoding throws; in
        // that case the field stays null.
        String descriptor = null;
        try {
            descriptor = new String(descriptorBytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        DESCRIPTOR = descriptor;
    }

    /**
     * Log tag taken from the class's simple name, used only by the debug line in handleMessage.
     */
    public final String tag = CallListenerStub.class.getSimpleName();
    /**
     * Each list below is drained by a fixed range of message codes: ids by 1 and 2, states by 3 to
     * 5, calls by 6 to 8, operations by 9 to 14, pair events by 15, pair states by 16 and modes by
     * 17.
     */
    public final ArrayList idListeners = new ArrayList<>();
    public final ArrayList stateListeners = new ArrayList<>();
    public final ArrayList callListeners = new ArrayList<>();
    public final ArrayList operationListeners = new ArrayList<>();
    public final ArrayList pairEventListeners = new ArrayList<>();
    public final ArrayList pairStateListeners = new ArrayList<>();
    public final ArrayList modeListeners = new ArrayList<>();

    /**
     * Bound to the main Looper, so handleMessage always runs on the main thread, whichever binder
     * thread delivered the call.
     */
    public final Handler handler;

    public CallListenerStub() {
        super();
        // Registers this object under DESCRIPTOR, so a caller in the same process that asks the
        // binder for this interface gets this object directly instead of going through a parcel.
        this.attachInterface(this, DESCRIPTOR);
        // Passing this as the callback sends every queued message to handleMessage below rather
        // than to a Handler subclass.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public IBinder asBinder() {
        // The local object is its own binder, which is what lets attachInterface above return it
        // to in-process callers.
        return this;
    }

    // No listener type is known for these lists, so any registered entry ends in an exception.
    @Override
    public boolean handleMessage(Message msg) {
        // Logs the whole Message, including its what code and payload, on every dispatch.
        Log.d(tag, "handleMessage"+msg);
        // The message codes come only from onTransact below; a code with no case here falls
        // through and the message is simply consumed.
        switch(msg.what) {
            // Code 1 carries a single int in arg1 (from transaction 17); the loop body ignores it.
            case 1:
                for(Object listener : idListeners) {
                    listener.getClass();
                    throw new ClassCastException();
                }
                break;
            // Code 2 carries an int array in obj (from transaction 16), which can be null if the
            // sender wrote a null array.
            case 2:
                for(Object listener : idListeners) {
                    if(listener == null) {
                        int[] callIds = (int[]) msg.obj;
                        throw new NullPointerException();
                    }
                    throw new ClassCastException();
                }
                break;
            // Codes 3, 4 and 5 all take a CallState in obj and walk stateListeners; they come from
            // transactions 4, 6 and 5, in that order.
            case 3:
                for(Object listener : stateListeners) {
                    if(listener == null) {
                        CallState state = (CallState) msg.obj;
                        throw new NullPointerException();
                    }
                    throw new ClassCastException();
                }
                break;
            case 4:
                for(Object listener : stateListeners) {
                    if(listener == null) {
                        CallState state = (CallState) msg.obj;
                        throw new NullPointerException();
                    }
                    throw new ClassCastException();
                }
                break;
            case 5:
                for(Object listener : stateListeners) {
                    if(listener == null) {
                        CallState state = (CallState) msg.obj;
                        throw new NullPointerException();
                    }
                    throw new ClassCastException();
                }
                break;
            // Codes 6, 7 and 8 take a CallRequest in obj and come from transactions 3, 2 and 1;
            // obj is null when the sender flagged no object.
            case 6:
                for(Object listener : callListeners) {
                    if(listener == null) {
                        CallRequest request = (CallRequest) msg.obj;
                        throw new NullPointerException();
                    }
                    throw new ClassCastException();
                }
                break;
            case 7:
                for(Object listener : callListeners) {
                    if(listener == null) {
                        CallRequest request = (CallRequest) msg.obj;
                        throw new NullPointerException();
                    }
                    throw new ClassCastException();
                }
                break;
            case 8:
                for(Object listener : callListeners) {
                    if(listener == null) {
                        CallRequest request = (CallRequest) msg.obj;
                        throw new NullPointerException();
                    }
                    throw new ClassCastException();
                }
                break;
            // Codes 9 to 14 share operationListeners and a CallOperation payload; for example
            // transaction 11 lands here as code 9 and transaction 8 as code 10.
            case 9:
                for(Object listener : operationListeners) {
                    if(listener == null) {
                        CallOperation operation = (CallOperation) msg.obj;
                        throw new NullPointerException();
                    }
                    throw new ClassCastException();
                }
                break;
            case 10:
                for(Object listener : operationListeners) {
                    if(listener == null) {
                        CallOperation operation = (CallOperation) msg.obj;
                        throw new NullPointerException();
                    }
                    throw new ClassCastException();
                }
                break;
            case 11:
                for(Object listener : operationListeners) {
                    if(listener == null) {
                        CallOperation operation = (CallOperation) msg.obj;
                        throw new NullPointerException();
                    }
                    throw new ClassCastException();
                }
                break;
            case 12:
                for(Object listener : operationListeners) {
                    if(listener == null) {
                        CallOperation operation = (CallOperation) msg.obj;
                        throw new NullPointerException();
                    }
                    throw new ClassCastException();
                }
                break;
            case 13:
                for(Object listener : operationListeners) {
                    if(listener == null) {
                        CallOperation operation = (CallOperation) msg.obj;
                        throw new NullPointerException();
                    }
                    throw new ClassCastException();
                }
                break;
            case 14:
                for(Object listener : operationListeners) {
                    if(listener == null) {
                        CallOperation operation = (CallOperation) msg.obj;
                        throw new NullPointerException();
                    }
                    throw new ClassCastException();
                }
                break;
            // Codes 15 and 16 carry their two ints in arg1 and arg2 rather than in obj, from
            // transactions 14 and 15.
            case 15:
                for(Object listener : pairEventListeners) {
                    listener.getClass();
                    throw new ClassCastException();
                }
                break;
            case 16:
                for(Object listener : pairStateListeners) {
                    listener.getClass();
                    throw new ClassCastException();
                }
                break;
            // Code 17 is the only one whose payload travels in the message's data Bundle, under
            // the four keys written by transaction 7.
            case 17:
                Bundle b = msg.getData();
                for(Object listener : modeListeners) {
                    if(listener != null) {
                        throw new ClassCastException();
                    }
                    b.getString("operationId");
                    b.getString("callId");
                    b.getInt("oldMode");
                    b.getInt("newMode");
                    throw new NullPointerException();
                }
                break;
        }

        // Returning true tells the Handler the message was consumed, so it does not pass it on to
        // its own handleMessage.
        return true;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Runs on a binder thread; every numbered case below only decodes and posts, so the caller
        // never waits for the listeners to run.
        Handler h = handler;
        switch(code) {
            // Lets a remote caller query the interface token; no enforceInterface check is made
            // here, since this query does not carry one.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                break;
            case 1:
                // Rejects the parcel with a SecurityException before any argument is read if its
                // leading token does not equal DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                // CallRequest
                CallRequest p1 = null;
                // An int flag written before a parcelable: zero means the sender passed null and
                // nothing else follows, any other value means the object's fields follow.
                if(data.readInt() != 0) {
                    p1 = CallRequest.CREATOR.createFromParcel(data);
                }
                // Transaction 1 maps to message 8, not 1: a CallRequest sent with code 1 ends up
                // in the callListeners loop under case 8.
                Message m1 = h.obtainMessage(8);
                m1.obj = p1;
                // sendMessage only queues the message on the main thread, so the reply below is
                // written before any listener sees the data.
                h.sendMessage(m1);
                // Marks the call as successful in the reply parcel; the caller receives no result
                // value, only this success marker.
                reply.writeNoException();
                break;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                // CallRequest
                CallRequest p2 = null;
                if(data.readInt() != 0) {
                    p2 = CallRequest.CREATOR.createFromParcel(data);
                }
                Message m2 = h.obtainMessage(7);
                m2.obj = p2;
                h.sendMessage(m2);
                reply.writeNoException();
                break;
            case 3:
                data.enforceInterface(DESCRIPTOR);
                // CallRequest
                CallRequest p3 = null;
                if(data.readInt() != 0) {
                    p3 = CallRequest.CREATOR.createFromParcel(data);
                }
                Message m3 = h.obtainMessage(6);
                m3.obj = p3;
                h.sendMessage(m3);
                reply.writeNoException();
                break;
            case 4:
                data.enforceInterface(DESCRIPTOR);
                // CallState
                CallState p4 = null;
                if(data.readInt() != 0) {
                    p4 = CallState.CREATOR.createFromParcel(data);
                }
                Message m4 = h.obtainMessage(3);
                m4.obj = p4;
                h.sendMessage(m4);
                reply.writeNoException();
                break;
            case 5:
                data.enforceInterface(DESCRIPTOR);
                // CallState
                CallState p5 = null;
                if(data.readInt() != 0) {
                    p5 = CallState.CREATOR.createFromParcel(data);
                }
                Message m5 = h.obtainMessage(5);
                m5.obj = p5;
                h.sendMessage(m5);
                reply.writeNoException();
                break;
            case 6:
                data.enforceInterface(DESCRIPTOR);
                // CallState
                CallState p6 = null;
                if(data.readInt() != 0) {
                    p6 = CallState.CREATOR.createFromParcel(data);
                }
                Message m6 = h.obtainMessage(4);
                m6.obj = p6;
                h.sendMessage(m6);
                reply.writeNoException();
                break;
            case 7:
                data.enforceInterface(DESCRIPTOR);
                // operationId - callId - oldMode - newMode
                String p7 = data.readString();
                String p8 = data.readString();
                int p9 = data.readInt();
                int p10 = data.readInt();

                // Transaction 7 becomes message 17, and the Bundle keys set below are the same
                // names case 17 reads back.
                Message m7 = h.obtainMessage(17);
                Bundle b7 = new Bundle();
                b7.putString("operationId", p7);
                b7.putString("callId", p8);
                b7.putInt("oldMode", p9);
                b7.putInt("newMode", p10);
                m7.setData(b7);
                h.sendMessage(m7);
                reply.writeNoException();
                break;
            case 8:
                data.enforceInterface(DESCRIPTOR);
                // CallOperation
                CallOperation p11 = null;
                if(data.readInt() != 0) {
                    p11 = CallOperation.CREATOR.createFromParcel(data);
                }
                Message m8 = h.obtainMessage(10);
                m8.obj = p11;
                h.sendMessage(m8);
                reply.writeNoException();
                break;
            case 9:
                data.enforceInterface(DESCRIPTOR);
                // CallOperation
                CallOperation p12 = null;
                if(data.readInt() != 0) {
                    p12 = CallOperation.CREATOR.createFromParcel(data);
                }
                Message m9 = h.obtainMessage(12);
                m9.obj = p12;
                h.sendMessage(m9);
                reply.writeNoException();
                break;
            case 10:
                data.enforceInterface(DESCRIPTOR);
                // CallOperation
                CallOperation p13 = null;
                if(data.readInt() != 0) {
                    p13 = CallOperation.CREATOR.createFromParcel(data);
                }
                Message m10 = h.obtainMessage(13);
                m10.obj = p13;
                h.sendMessage(m10);
                reply.writeNoException();
                break;
            case 11:
                data.enforceInterface(DESCRIPTOR);
                // CallOperation
                CallOperation p14 = null;
                if(data.readInt() != 0) {
                    p14 = CallOperation.CREATOR.createFromParcel(data);
                }
                Message m11 = h.obtainMessage(9);
                m11.obj = p14;
                h.sendMessage(m11);
                reply.writeNoException();
                break;
            case 12:
                data.enforceInterface(DESCRIPTOR);
                // CallOperation
                CallOperation p15 = null;
                if(data.readInt() != 0) {
                    p15 = CallOperation.CREATOR.createFromParcel(data);
                }
                Message m12 = h.obtainMessage(14);
                m12.obj = p15;
                h.sendMessage(m12);
                reply.writeNoException();
                break;
            case 13:
                data.enforceInterface(DESCRIPTOR);
                // CallOperation
                CallOperation p16 = null;
                if(data.readInt() != 0) {
                    p16 = CallOperation.CREATOR.createFromParcel(data);
                }
                Message m13 = h.obtainMessage(11);
                m13.obj = p16;
                h.sendMessage(m13);
                reply.writeNoException();
                break;
            // Transactions 14 and 15 read two plain ints with no null flag; for example the values
            // 3 and 1 become arg1 = 3 and arg2 = 1 on message 15 or 16.
            case 14:
                data.enforceInterface(DESCRIPTOR);
                int p17 = data.readInt();
                int p18 = data.readInt();
                Message m14 = h.obtainMessage(15);
                m14.arg1 = p17;
                m14.arg2 = p18;
                h.sendMessage(m14);
                reply.writeNoException();
                break;
            case 15:
                data.enforceInterface(DESCRIPTOR);
                int p19 = data.readInt();
                int p20 = data.readInt();
                Message m15 = h.obtainMessage(16);
                m15.arg1 = p19;
                m15.arg2 = p20;
                h.sendMessage(m15);
                reply.writeNoException();
                break;
            case 16:
                data.enforceInterface(DESCRIPTOR);
                // createIntArray reads a length and then that many ints; a negative length written
                // for a null array yields null, which is passed on as obj unchanged.
                int[] p21 = data.createIntArray();
                Message m16 = h.obtainMessage(2);
                m16.obj = p21;
                h.sendMessage(m16);
                reply.writeNoException();
                break;
            // Transaction 17 takes one int and forwards it in arg1 as message 1, the lowest
            // message code.
            case 17:
                data.enforceInterface(DESCRIPTOR);
                int p22 = data.readInt();
                Message m17 = h.obtainMessage(1);
                m17.arg1 = p22;
                h.sendMessage(m17);
                reply.writeNoException();
                break;
            // Codes outside 1 to 17 and the interface query go to Binder's own handling, which
            // answers the system's standard codes and returns false for unknown ones.
            default:
                return super.onTransact(code, data, reply, flags);
        }
        // Returning true tells the binder driver the code was handled here, so the reply parcel is
        // sent back to the caller.
        return true;
    }
}
