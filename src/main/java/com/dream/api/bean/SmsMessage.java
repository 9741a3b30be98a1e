/*
 * A parcelable SMS record used both for outgoing requests (request id, call type, target, text,
 * optionally a call id type) and for received messages with source, timestamp, type and length.
 * Each constructor fills only its own subset; the rest stay 0 or null. writeToParcel writes every
 * field unconditionally in a fixed order, and the Parcel constructor reads them back in that same
 * order.
 */
package com.dream.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SmsMessage implements Parcelable {
    public SmsMessage() {
    }


    /**
     * createFromParcel delegates to the public Parcel constructor, which consumes all fields that
     * writeToParcel emitted.
     */
    public static final Creator<SmsMessage> CREATOR = new Creator<SmsMessage>() {
        @Override
        public SmsMessage createFromParcel(Parcel in) {
            return new SmsMessage(in);
        }

        @Override
        public SmsMessage[] newArray(int size) {
            return new SmsMessage[size];
        }
    };

    /**
     * Sets the same four fields as the four-argument constructor on an existing instance. Other
     * fields, including callIdType, keep their previous values.
     */
    public void setSendMsg(int requestID, int callType, String targetID, String msg) {
        this.requestID = requestID;
        this.callType = callType;
        this.targetID = targetID;
        this.msg = msg;
    }

    /**
     * The fields below have no initializers, so those a constructor does not set are parcelled as
     * 0 or null.
     */
    public int requestID;
    public int callType;
    public String targetID;
    public int msgLength;
    public String msg;
    public int msgType;
    public int modeType;
    public int priorityLevel;
    public int callIdType;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int serialNum;
    public String sourceID;
    public int e2ee;
    public int mccCalled;
    public int mncCalled;
    public int callingTSIType;
    public int mccCalling;
    public int mncCalling;
    public int numCallingEsn;
    public String callingESN;
    public int ack;
    public int AIEncryption;
    public int communicationType;
    public int getwayMacc;
    public int getwayMnc;
    public int getwayAdd;
    public int sequenceNum;
    public int maxNumOfMessage;
    public int callingPartIdentity;
    public int snaCalling;
    public String externalSubscriberNumberCalling;
    public int calledPartIdentity;
    public int snaCalled;
    public String externalSubscriberNumberCalled;

    /**
     * Every field is written regardless of which constructor built the object. The Parcel
     * constructor depends on this exact order, so adding a field means adding it at the same
     * position on both sides.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(requestID);
        parcel.writeInt(callType);
        // The string fields may be null, for example sourceID after the four-argument constructor;
        // Parcel.writeString accepts null and readString returns it as null.
        parcel.writeString(targetID);
        parcel.writeString(msg);
        parcel.writeInt(msgType);
        parcel.writeInt(modeType);
        parcel.writeInt(priorityLevel);
        parcel.writeInt(callIdType);
        parcel.writeInt(year);
        parcel.writeInt(month);
        parcel.writeInt(day);
        parcel.writeInt(hour);
        parcel.writeInt(minute);
        parcel.writeInt(second);
        parcel.writeInt(serialNum);
        // msgLength sits after serialNum in the parcel, not next to msg as in the field list, and
        // the reader uses the same position.
        parcel.writeInt(msgLength);
        parcel.writeString(sourceID);
        parcel.writeInt(e2ee);
        parcel.writeInt(mccCalled);
        parcel.writeInt(mncCalled);
        parcel.writeInt(callingTSIType);
        parcel.writeInt(mccCalling);
        parcel.writeInt(mncCalling);
        parcel.writeInt(numCallingEsn);
        parcel.writeString(callingESN);
        parcel.writeInt(ack);
        parcel.writeInt(AIEncryption);
        parcel.writeInt(communicationType);
        parcel.writeInt(getwayMacc);
        parcel.writeInt(getwayMnc);
        parcel.writeInt(getwayAdd);
        parcel.writeInt(sequenceNum);
        parcel.writeInt(maxNumOfMessage);
        parcel.writeInt(callingPartIdentity);
        parcel.writeInt(snaCalling);
        parcel.writeString(externalSubscriberNumberCalling);
        parcel.writeInt(calledPartIdentity);
        parcel.writeInt(snaCalled);
        parcel.writeString(externalSubscriberNumberCalled);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Builds an outgoing message; every other field, such as callIdType and the timestamp, stays 0
     * or null.
     */
    public SmsMessage(int requestID, int callType, String targetID, String msg) {
        this.requestID = requestID;
        this.callType = callType;
        this.targetID = targetID;
        this.msg = msg;
    }

    /**
     * Same as the four-argument form plus callIdType, which is otherwise left at 0.
     */
    public SmsMessage(int requestID, int callType, String targetID, String msg, int callIdType) {
        this.requestID = requestID;
        this.callType = callType;
        this.targetID = targetID;
        this.msg = msg;
        this.callIdType = callIdType;
    }

    /**
     * Builds a received message: messageType goes into msgType and length into msgLength, while
     * requestID stays 0.
     */
    public SmsMessage(int serialNum, int callType, String sourceID, String targetID,
                      int year, int month, int day, int hour, int minute, int second, String msg,
                      int messageType, int length) {
        this.serialNum = serialNum;
        this.callType = callType;
        this.sourceID = sourceID;
        this.targetID = targetID;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.msg = msg;
        this.msgType = messageType;
        this.msgLength = length;
    }

    /**
     * Mirrors writeToParcel one-to-one. Reading fewer or extra values than were written misaligns
     * every later field.
     */
    public SmsMessage(Parcel in) {
        requestID = in.readInt();
        callType = in.readInt();
        targetID = in.readString();
        msg = in.readString();
        msgType = in.readInt();
        modeType = in.readInt();
        priorityLevel = in.readInt();
        callIdType = in.readInt();
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
        hour = in.readInt();
        minute = in.readInt();
        second = in.readInt();
        serialNum = in.readInt();
        msgLength = in.readInt();
        sourceID = in.readString();
        e2ee = in.readInt();
        mccCalled = in.readInt();
        mncCalled = in.readInt();
        callingTSIType = in.readInt();
        mccCalling = in.readInt();
        mncCalling = in.readInt();
        numCallingEsn = in.readInt();
        callingESN = in.readString();
        ack = in.readInt();
        AIEncryption = in.readInt();
        communicationType = in.readInt();
        getwayMacc = in.readInt();
        getwayMnc = in.readInt();
        getwayAdd = in.readInt();
        sequenceNum = in.readInt();
        maxNumOfMessage = in.readInt();
        callingPartIdentity = in.readInt();
        snaCalling = in.readInt();
        externalSubscriberNumberCalling = in.readString();
        calledPartIdentity = in.readInt();
        snaCalled = in.readInt();
        externalSubscriberNumberCalled = in.readString();
    }
}
