/*
 * Wraps a TFTSB registration manager held in the inherited field mTftsbRegistrationManager and
 * converts its results into SDK types. Queries and settings are passed straight through, and MNI
 * lists are copied into com.dream.api.bean objects. Callbacks use a fan-out scheme: the first
 * registerListener call creates and registers one framework listener. That listener passes each
 * callback to every SDK listener in listenerList. When unregisterListener leaves the list empty,
 * the framework listener is unregistered and dropped, and the next registerListener call creates a
 * fresh one.
 */
package com.dream.api.manager.tftsb;

import android.dsp.tftsb.bean.DsTftsbMNI;
import android.dsp.tftsb.bean.DsTftsbPTsiType;
import android.dsp.tftsb.bean.DuTftsbTRegistration;
import android.os.Bundle;

import com.dream.api.base.BaseManagerImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegistrationManagerImpl
  extends BaseManagerImpl
  implements RegistrationManager
{
  /**
   * A copy-on-write list means the callback loops iterate over a snapshot, so a listener that
   * registers or unregisters during dispatch causes no ConcurrentModificationException. The list
   * also allows duplicates, so the same listener added twice is called twice per event.
   */
  List listenerList = new CopyOnWriteArrayList();
  /**
   * Null whenever no framework listener is registered. initListener sets it, and
   * unregisterListener clears it once listenerList is empty.
   */
  private android.dsp.proxy.TftsbRegistrationManagerListener tftsbRegistrationManagerListener;
  
  /**
   * Idempotent: a listener is created and registered only while the field is null, so repeated
   * registerListener calls never register a second framework listener.
   */
  private void initListener()
  {
    if (tftsbRegistrationManagerListener == null)
    {
      // Single framework listener that forwards every callback to the registered SDK listeners
      tftsbRegistrationManagerListener = new android.dsp.proxy.TftsbRegistrationManagerListener()
      {
        public void HRCPP_TFTSB_P_Broadcast_CurMNI(int first, int second, int third)
        {
          // The framework base callback runs first, then each SDK listener receives the same
          // arguments in list order.
          super.HRCPP_TFTSB_P_Broadcast_CurMNI(first, second, third);
          Iterator iterator = listenerList.iterator();
          while (iterator.hasNext()) {
            ((TftsbRegistrationManagerListener)iterator.next()).HRCPP_TFTSB_P_Broadcast_CurMNI(first, second, third);
          }
        }
        
        public void HRCPP_TFTSB_P_Broadcast_SignalQuality(int first, int second, int third, int fourth, int fifth)
        {
          super.HRCPP_TFTSB_P_Broadcast_SignalQuality(first, second, third, fourth, fifth);
          Iterator iterator = listenerList.iterator();
          while (iterator.hasNext()) {
            ((TftsbRegistrationManagerListener)iterator.next()).HRCPP_TFTSB_P_Broadcast_SignalQuality(first, second, third, fourth, fifth);
          }
        }
        
        public void HRCPP_TFTSB_T_Set_MNIAutoSwitch_Reply(int result)
        {
          super.HRCPP_TFTSB_T_Set_MNIAutoSwitch_Reply(result);
          Iterator iterator = listenerList.iterator();
          while (iterator.hasNext()) {
            ((TftsbRegistrationManagerListener)iterator.next()).HRCPP_TFTSB_T_Set_MNIAutoSwitch_Reply(result);
          }
        }
        
        // Each SDK listener gets its own freshly converted array of
        // com.dream.api.bean.DsTftsbPTsiType. For example, 2 listeners and 3 TSI entries create 6
        // bean objects.
        public void getTftsbQueryTSIAck(int result, DsTftsbPTsiType[] tsiTypes)
        {
          super.getTftsbQueryTSIAck(result, tsiTypes);
          Iterator iterator = listenerList.iterator();
          while (iterator.hasNext())
          {
            TftsbRegistrationManagerListener listener = (TftsbRegistrationManagerListener)iterator.next();
            com.dream.api.bean.DsTftsbPTsiType[] types = new com.dream.api.bean.DsTftsbPTsiType[tsiTypes.length];
            for (int i = 0; i < tsiTypes.length; i++) {
              // Only type, Mcc, Mnc and Ssi are carried over into the SDK bean.
              types[i] = new com.dream.api.bean.DsTftsbPTsiType(tsiTypes[i].type, tsiTypes[i].Mcc, tsiTypes[i].Mnc, tsiTypes[i].Ssi);
            }
            listener.getTftsbQueryTSIAck(result, types);
          }
        }
        
        public void getTftsbTQueryTMOModeAck(int result, int mode)
        {
          super.getTftsbTQueryTMOModeAck(result, mode);
          Iterator iterator = listenerList.iterator();
          while (iterator.hasNext()) {
            ((TftsbRegistrationManagerListener)iterator.next()).getTftsbTQueryTMOModeAck(result, mode);
          }
        }
        
        public void getTftsbTRegistrationStateAck(int result, int state)
        {
          super.getTftsbTRegistrationStateAck(result, state);
          Iterator iterator = listenerList.iterator();
          while (iterator.hasNext()) {
            ((TftsbRegistrationManagerListener)iterator.next()).getTftsbTRegistrationStateAck(result, state);
          }
        }
        
        public void setTftsbMNIselectAck(Bundle bundle, int result)
        {
          super.setTftsbMNIselectAck(bundle, result);
          Iterator iterator = listenerList.iterator();
          while (iterator.hasNext()) {
            ((TftsbRegistrationManagerListener)iterator.next()).setTftsbMNIselectAck(bundle, result);
          }
        }
        
        public void unsolTftsbTMOMode(int mode)
        {
          super.unsolTftsbTMOMode(mode);
          Iterator iterator = listenerList.iterator();
          while (iterator.hasNext()) {
            ((TftsbRegistrationManagerListener)iterator.next()).unsolTftsbTMOMode(mode);
          }
        }
        
        // SDK listeners receive only registration.status, not the whole DuTftsbTRegistration
        // object.
        public void unsolTftsbTRegistration(DuTftsbTRegistration registration)
        {
          super.unsolTftsbTRegistration(registration);
          Iterator iterator = listenerList.iterator();
          while (iterator.hasNext()) {
            ((TftsbRegistrationManagerListener)iterator.next()).unsolTftsbTRegistration(registration.status);
          }
        }
      };
      // Registered with the main looper of mContext, which is a field inherited from the base
      // class.
      mTftsbRegistrationManager.registerListener(tftsbRegistrationManagerListener, 0, null, mContext.getMainLooper());
    }
  }
  
  /**
   * Builds a new ArrayList on each call, converting each framework DsTftsbMNI into an SDK bean
   * that keeps NetworkName, MCC and MNC. An empty framework list gives an empty result.
   */
  public List getTftsbMNIList()
  {
    ArrayList list = new ArrayList();
    Iterator iterator = mTftsbRegistrationManager.getTftsbMNIList().iterator();
    while (iterator.hasNext())
    {
      DsTftsbMNI mni = (DsTftsbMNI)iterator.next();
      list.add(new com.dream.api.bean.DsTftsbMNI(mni.NetworkName, mni.MCC, mni.MNC));
    }
    return list;
  }
  
  public int getTftsbMNIselected()
  {
    return mTftsbRegistrationManager.getTftsbMNIselected();
  }
  
  public int getTftsbQueryTSI()
  {
    return mTftsbRegistrationManager.getTftsbQueryTSI();
  }
  
  /**
   * The SDK name maps onto the framework method TFTSB_T_Get_AutoSwitchMNI.
   */
  public int getTftsbTAutoSwitchMNI()
  {
    return mTftsbRegistrationManager.TFTSB_T_Get_AutoSwitchMNI();
  }
  
  public int getTftsbTQueryTMOMode()
  {
    return mTftsbRegistrationManager.getTftsbTQueryTMOMode();
  }
  
  public int getTftsbTRegistrationState()
  {
    return mTftsbRegistrationManager.getTftsbTRegistrationState();
  }
  
  public void initManager()
  {
    initTftsbRegistrationManager();
  }
  
  /**
   * A null listener is ignored. initListener runs before the add so the framework listener is in
   * place before the list is non-empty.
   */
  public void registerListener(TftsbRegistrationManagerListener listener)
  {
    if (listener != null)
    {
      initListener();
      listenerList.add(listener);
    }
  }
  
  public void setTftsbMNIselect(int index)
  {
    mTftsbRegistrationManager.setTftsbMNIselect(index);
  }
  
  public int setTftsbTMNIAutoSwitch(int first, int second)
  {
    return mTftsbRegistrationManager.HRCPP_TFTSB_T_Set_MNIAutoSwitch(first, second);
  }
  
  /**
   * remove takes out only the first occurrence, so a listener added twice needs two calls.
   */
  public void unregisterListener(TftsbRegistrationManagerListener listener)
  {
    if (listener != null) {
      listenerList.remove(listener);
    }
    // This check runs even when the argument is null. Calling unregisterListener(null) with no
    // listeners left therefore still unregisters the framework listener.
    if (listenerList.size() == 0)
    {
      mTftsbRegistrationManager.unregisterListener(tftsbRegistrationManagerListener);
      tftsbRegistrationManagerListener = null;
    }
  }
}
