/*
 * Base for short-data managers. It keeps the ShortDataSendListener list, checks outgoing data, and
 * registers one DSP listener for the ENS or TFTSB stack. That DSP listener passes received data,
 * send replies and send results on to every registered listener. Subclasses override
 * sendShortData, getLengthLimit and the analysisReceiveData overloads. The base versions send
 * nothing and return null, so listeners receive null data unless a subclass parses it.
 */
package com.dream.api.manager.data;

import android.dsp.ens.bean.DSEnsShortData;
import android.dsp.proxy.EnsSMSManagerListener;
import android.dsp.proxy.TftsbSDSManagerListener;
import android.dsp.tftsb.bean.DsTftsbTReceivedShortData;
import android.os.Looper;

import com.dream.api.bean.ShortData;
import com.dream.api.utils.ClassUtil;
import com.dream.api.utils.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 传统短数据类
 */
abstract class ShortDataManagerImpl extends BaseDataManager implements ShortDataManager {

    /**
     * A raw List of ShortDataSendListener. CopyOnWriteArrayList lets listeners be added or removed
     * while a DSP callback is iterating.
     */
    List shortDataSendListenerList;
    /**
     * Defaults to 4. One value is shared by the whole manager.
     */
    int mSubID;
    /**
     * Non-null once ENS registration has happened; it stops initEnsImpl from registering twice.
     */
    private EnsSMSManagerListener ensSMSManagerListener;

    public ShortDataManagerImpl() {
        shortDataSendListenerList = new CopyOnWriteArrayList<>();
        mSubID = 4;
    }


    @Override
    public void addShortDataListener(ShortDataSendListener shortDataSendListener) {
        shortDataSendListenerList.add(shortDataSendListener);
    }

    @Override
    public void sendShortData(ShortData shortData) {
    }

    /**
     * 接收短数据
     */
    public ShortData analysisReceiveData(int nCallType, int nEncryptAlgroith, int nKeyFlag, int nKeyValue, int nServicePID, int nSrcTEI, int nDestType, int nDestTEI, int nParam, byte[] Data) {
        return null;
    }

    @Override
    public void addShortDataListener(ShortDataSendListener shortDataSendListener, int nSubID) {
        // This overwrites the manager-wide mSubID, so the last call wins for every listener.
        this.mSubID = nSubID;
        shortDataSendListenerList.add(shortDataSendListener);
    }

    @Override
    public void removeShortDataListener(ShortDataSendListener shortDataSendListener) {
        // Removes one matching entry. A listener added twice still gets callbacks once after one
        // removal.
        shortDataSendListenerList.remove(shortDataSendListener);
    }

    // 校验入参合法性
    public boolean checkoutData(ShortData shortData) {
        // Every check runs, so each problem is logged, but listeners are told only once. Example:
        // if the ENS-T subclass has a 1000-byte limit, 1001 bytes fail the length check; null or
        // empty data fail the first check.
        boolean result = true;
        if (shortData == null || shortData.data == null || shortData.data.length == 0) {
            result = false;
            LogUtil.e("your inputted data is null");
        }
        if (shortData != null && shortData.data != null && shortData.data.length > getLengthLimit()) {
            result = false;
            LogUtil.e("your inputted data must not more than %s" + getLengthLimit());
        }

        // In NB_Ens_C mode, callType 0 to 6 is accepted; in every other mode, only 0 or 1.
        if ("NB_Ens_C".equals(ClassUtil.getNbMode())) {
            if (shortData != null
                    && shortData.callType != 0
                    && shortData.callType != 1
                    && shortData.callType != 2
                    && shortData.callType != 3
                    && shortData.callType != 4
                    && shortData.callType != 5
                    && shortData.callType != 6) {
                result = false;
                LogUtil.e("callType must inputted 0-6 ");
            }
        } else {
            if (shortData != null
                    && shortData.callType != 0
                    && shortData.callType != 1) {
                result = false;
                LogUtil.e("callType must inputted 0 or 1 ");
            }
        }
        if (!result) {
            // On failure, every listener gets reply code 32768 and the caller must not send.
            for (ShortDataSendListener shortDataSendListener : (List<ShortDataSendListener>) shortDataSendListenerList) {
                shortDataSendListener.onSendShortDataReply(32768);
            }
        }
        return result;
    }

    public abstract int getLengthLimit();



    @Override
    public void initEnsImpl() {

        // A second call returns here, so the ENS listener is registered only once.
        if (ensSMSManagerListener != null) {
            return;
        }
        ensSMSManagerListener = new EnsSMSManagerListener() {

            @Override
            public void unsolEnsCReceivedShortData(DSEnsShortData ensShortData) {
                super.unsolEnsCReceivedShortData(ensShortData);
                ShortData shortData = analysisReceiveData(ensShortData);
                for (ShortDataSendListener shortDataSendListener : (List<ShortDataSendListener>) shortDataSendListenerList) {
                    shortDataSendListener.receiveShortData(shortData);
                }
            }

            @Override
            public void unsolEnsCSendShortDataResult(DSEnsShortData ensShortData) {
                super.unsolEnsCSendShortDataResult(ensShortData);
                for (ShortDataSendListener shortDataSendListener : (List<ShortDataSendListener>) shortDataSendListenerList) {
                    shortDataSendListener.onSendShortDataResult(ensShortData.Result);
                }
            }

            @Override
            public void unsolEnsTReceivedShortData(DSEnsShortData ensShortData) {
                super.unsolEnsTReceivedShortData(ensShortData);
                ShortData shortData = analysisReceiveData(ensShortData);
                for (ShortDataSendListener shortDataSendListener : (List<ShortDataSendListener>) shortDataSendListenerList) {
                    shortDataSendListener.receiveShortData(shortData);
                }
            }

            @Override
            public void unsolEnsTSendShortDataResult(DSEnsShortData ensShortData) {
                super.unsolEnsTSendShortDataResult(ensShortData);
                for (ShortDataSendListener shortDataSendListener : (List<ShortDataSendListener>) shortDataSendListenerList) {
                    shortDataSendListener.onSendShortDataResult(ensShortData.Result);
                }
            }

            @Override
            public void solEnsCSendShortDataReply(int result) {
                super.solEnsCSendShortDataReply(result);
                for (ShortDataSendListener shortDataSendListener : (List<ShortDataSendListener>) shortDataSendListenerList) {
                    shortDataSendListener.onSendShortDataReply(result);
                }
            }

            @Override
            public void solEnsTSendShortDataReply(int result) {
                super.solEnsTSendShortDataReply(result);
                for (ShortDataSendListener shortDataSendListener : (List<ShortDataSendListener>) shortDataSendListenerList) {
                    shortDataSendListener.onSendShortDataReply(result);
                }
            }

        };
        // A thread with a Looper uses the plain register call. A thread without one uses the
        // overload that is passed the main looper from mContext.
        if (Looper.myLooper() != null) {
            mEnsSMSManager.registerEnsSMSManagerListener(ensSMSManagerListener);
        } else {
            mEnsSMSManager.registerEnsSMSManagerListener(ensSMSManagerListener, mContext.getMainLooper(), 0, null);
        }

    }

    @Override
    public void initTftsbImpl() {
        // Unlike initEnsImpl there is no guard, so each call creates and registers another
        // listener.
        TftsbSDSManagerListener tftsbSDSManagerListener = new TftsbSDSManagerListener() {
            // On both the T and D paths, send results go to onSendShortDataResult and replies go
            // to onSendShortDataReply.
            public void HRCPP_TFTSB_T_Broadcast_SendShortDataResult(int result) {
                for (ShortDataSendListener shortDataSendListener : (List<ShortDataSendListener>) shortDataSendListenerList) {
                    shortDataSendListener.onSendShortDataResult(result);
                }
            }

            public void HRCPP_TFTSB_D_Broadcast_SendShortDataResult(int result) {
                for (ShortDataSendListener shortDataSendListener : (List<ShortDataSendListener>) shortDataSendListenerList) {
                    shortDataSendListener.onSendShortDataResult(result);
                }
            }

            public void HRCPP_TFTSB_T_SendShortData_Reply(int result) {
                for (ShortDataSendListener shortDataSendListener : (List<ShortDataSendListener>) shortDataSendListenerList) {
                    shortDataSendListener.onSendShortDataReply(result);
                }
            }

            public void HRCPP_TFTSB_D_SendShortData_Reply(int result) {
                for (ShortDataSendListener shortDataSendListener : (List<ShortDataSendListener>) shortDataSendListenerList) {
                    shortDataSendListener.onSendShortDataReply(result);
                }
            }

            public void HRCPP_TFTSB_T_Broadcast_ReceivedShortData(DsTftsbTReceivedShortData receivedShortData) {
                ShortData shortData = analysisReceiveData(receivedShortData);
                for (ShortDataSendListener shortDataSendListener : (List<ShortDataSendListener>) shortDataSendListenerList) {
                    shortDataSendListener.receiveShortData(shortData);
                }
            }

            /**
             * 接收短数据
             */
            public void HRCPP_TFTSB_D_Broadcast_ReceivedShortData(int nCallType, int nEncryptAlgroith, int nKeyFlag,
                                                                  int nKeyValue, int nServicePID, int nSrcTEI, int nDestType,
                                                                  int nDestTEI, int nParam, byte[] Data) {
                // The D path gets raw fields rather than a bean, so it uses the ten-argument
                // analysisReceiveData overload.
                ShortData shortData = analysisReceiveData(nCallType, nEncryptAlgroith, nKeyFlag, nKeyValue, nServicePID, nSrcTEI, nDestType, nDestTEI, nParam, Data);
                for (ShortDataSendListener shortDataSendListener : (List<ShortDataSendListener>) shortDataSendListenerList) {
                    shortDataSendListener.receiveShortData(shortData);
                }
            }

        };
        if (Looper.myLooper() != null) {
            mTftsbSDSManager.registerTftsbSDSManagerListener(tftsbSDSManagerListener);
        } else {
            mTftsbSDSManager.registerTftsbSDSManagerListener(tftsbSDSManagerListener, mContext.getMainLooper(), 0, null);
        }
    }

    /**
     * Subclasses override these parsers; the base versions give listeners null.
     */
    public ShortData analysisReceiveData(DSEnsShortData ensShortData) {
        return null;
    }

    public ShortData analysisReceiveData(DsTftsbTReceivedShortData receivedShortData) {
        return null;
    }

}
