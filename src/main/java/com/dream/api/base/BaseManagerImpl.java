/*
 * Holds the radio platform's proxy managers for SDK manager subclasses, fetching each one lazily
 * from the DspManager returned by the "dsp_service" system service. The constructor resolves the
 * context and DspManager, then hands control to the subclass's initManager, which calls the init
 * methods for the proxies it needs. Each init method fills its field only while that field is
 * null, so repeated calls reuse the cached proxy. The Ens and Tftsb sub-manager methods first make
 * sure their parent EnsManager or TftsbManager field is set, and the two transferEnsSD overloads
 * convert short-data beans between the SDK and platform types.
 */
package com.dream.api.base;

import android.content.Context;
import android.dsp.ens.bean.DSEnsShortData;
import android.dsp.proxy.BlueToothManager;
import android.dsp.proxy.CPSManager;
import android.dsp.proxy.CommonAccManager;
import android.dsp.proxy.CommonAudioManager;
import android.dsp.proxy.CommonManager;
import android.dsp.proxy.DspManager;
import android.dsp.proxy.EnsCChannelManager;
import android.dsp.proxy.EnsCRoamScanManager;
import android.dsp.proxy.EnsCallManager;
import android.dsp.proxy.EnsContactManager;
import android.dsp.proxy.EnsManager;
import android.dsp.proxy.EnsSMSManager;
import android.dsp.proxy.EnsTRegisterManager;
import android.dsp.proxy.GPSManager;
import android.dsp.proxy.PppManager;
import android.dsp.proxy.TftsbConfigurationManager;
import android.dsp.proxy.TftsbManager;
import android.dsp.proxy.TftsbRegistrationManager;
import android.dsp.proxy.TftsbSDSManager;
import android.dsp.proxy.TftsbTalkGroupManager;
import android.dsp.proxy.TftsbTalkGroupManagerListener;
import android.util.Log;

import com.dream.api.manager.SDKManager;

abstract public class BaseManagerImpl implements BaseManager {

	/**
	 * Shared log tag for every Log.i call made by the init methods.
	 */
	public static final String TAG = "SDK";
	public Context mContext;
	/**
	 * Root proxy that every other proxy is fetched from. Only initTftsbTalkGroupManager repeats
	 * the service lookup when this is null; the other init methods call straight through it
	 * whenever they still have a field to fill.
	 */
	public DspManager mDspManager = null;
	protected CommonManager mCommonManager = null;
	/**
	 * Parent of the Ens sub-managers. Whichever Ens init method runs first sets it, and later ones
	 * reuse it.
	 */
	protected EnsManager mEnsManager = null;
	/**
	 * Parent of the Tftsb sub-managers. It is public and is filled by the first Tftsb init method
	 * that runs.
	 */
	public TftsbManager mTftsbManager = null;
	protected CommonAudioManager mCommonAudioManager = null;
	protected CPSManager mCPSManager = null;
	protected GPSManager mGpsManager = null;
	protected EnsCallManager mEnsCallManager = null;
	protected EnsSMSManager mEnsSMSManager = null;
	protected EnsCChannelManager mEnsCChannelManager = null;
	protected EnsCRoamScanManager mEnsCRoamScanManager = null;
	protected EnsTRegisterManager mEnsTRegisterManager = null;
	public TftsbTalkGroupManager mTftsbTalkGroupManager = null;
	protected EnsContactManager mEnsContactManager = null;
	protected TftsbConfigurationManager mTftsbConfigurationManager = null;
	protected TftsbRegistrationManager mTftsbRegistrationManager = null;
	protected TftsbSDSManager mTftsbSDSManager = null;
	protected PppManager mDspPppManager = null;
	protected BlueToothManager mDspBlueToothManager = null;
	protected CommonAccManager mDspCommonAccManager = null;
	protected android.dsp.proxy.SecurityManager mDspSecurityManager = null;

	/**
	 * The context and DspManager are set before initManager runs, so subclass init code can use
	 * mDspManager. Because initManager is called inside this constructor, a subclass's own field
	 * initializers and constructor body have not yet run when it executes.
	 */
	public BaseManagerImpl() {
		this.mContext = SDKManager.getApplicationContext();
		this.mDspManager = (DspManager) (this.mContext
				.getSystemService("dsp_service"));
		initManager();
	}
	
	private void test(){
		TftsbTalkGroupManager gg = mTftsbManager.getTftsbTalkGroupManager();
		gg.registerListener(new TftsbTalkGroupManagerListener() {
			
			@Override
			public void HRCPP_TFTSB_P_Broadcast_DefaultGroupInfo(int id, int index,
					String name, String alias, int type) {
				
			}
		});
		gg.setTftsbPDefaultGroup(0, 0);
	}

	/**
	 * Called from the constructor. Subclasses implement it by calling the init methods for the
	 * proxies they use.
	 */
	abstract public void initManager();

	@Override
	public void initBlueToothManager() {
		// Caches the Bluetooth proxy on the first call. Later calls keep the existing instance and
		// only log.
		if (this.mDspBlueToothManager == null) {
			this.mDspBlueToothManager = this.mDspManager.getBlueToothManager();
		}
		Log.i(TAG,"init BlueToothManager");
	}

	@Override
	public void initCPSManager() {
		if (this.mCPSManager == null) {
			this.mCPSManager = this.mDspManager.getCPSManager();
		}
		Log.i(TAG,"initCPSManager mDspManager:" + this.mDspManager
				+ ", mCPSManager:" + this.mCPSManager);
	}

	@Override
	public void initCommonAccManager() {
		if (this.mDspCommonAccManager == null) {
			this.mDspCommonAccManager = this.mDspManager.getCommonAccManager();
		}
		Log.i(TAG,"init CommonAccManager");
	}

	@Override
	public void initCommonAudioManager() {
		if (this.mCommonAudioManager == null) {
			this.mCommonAudioManager = this.mDspManager.getAudioManager();
		}
		Log.i(TAG,"initCommonAudioManager mDspManager:" + this.mDspManager
				+ ", mCommonAudioManager:" + this.mCommonAudioManager);
	}

	@Override
	public void initCommonManager() {
		if (this.mCommonManager == null) {
			this.mCommonManager = this.mDspManager.getCommonManager();
		}
		Log.i(TAG,"initCommonManager mDspManager:" + this.mDspManager
				+ ", mCommonManager:" + this.mCommonManager);
	}

	@Override
	public void initEnsCChannelManager() {
		// The parent EnsManager must be set first because the channel proxy is obtained from it.
		// This same guard appears in each Ens init method, so the order in which they are called
		// does not matter.
		if (this.mEnsManager == null) {
			this.mEnsManager = this.mDspManager.getEnsManager();
		}
		// A second call leaves an already cached channel proxy in place and only logs.
		if (this.mEnsCChannelManager == null) {
			this.mEnsCChannelManager = this.mEnsManager
					.getEnsCChannelManager();
		}
		Log.i(TAG,"initEnsCChannelManager mDspManager:" + this.mDspManager
				+ ", mEnsCChannelManager:" + this.mEnsCChannelManager);
	}

	@Override
	public void initEnsCRoamScanManager() {
		if (this.mEnsManager == null) {
			this.mEnsManager = this.mDspManager.getEnsManager();
		}
		if (this.mEnsCRoamScanManager == null) {
			this.mEnsCRoamScanManager = this.mEnsManager
					.getEnsCRoamScanManager();
		}
		Log.i(TAG,"initEnsCRoamScanManager mDspManager:" + this.mDspManager
				+ ", mEnsCRoamScanManager:" + this.mEnsCRoamScanManager);
	}

	@Override
	public void initEnsCallManager() {
		if (this.mEnsManager == null) {
			this.mEnsManager = this.mDspManager.getEnsManager();
		}
		if (this.mEnsCallManager == null) {
			this.mEnsCallManager = this.mEnsManager.getEnsCallManager();
		}
		Log.i(TAG,"initEnsCallManager mDspManager:" + this.mDspManager
				+ ", mEnsCallManager:" + this.mEnsCallManager);
	}

	@Override
	public void initEnsContactManager() {
		if (this.mEnsManager == null) {
			this.mEnsManager = this.mDspManager.getEnsManager();
		}
		if (this.mEnsContactManager == null) {
			// Asks mDspManager for the Ens parent again instead of reading the mEnsManager field
			// set just above.
			this.mEnsContactManager = this.mDspManager.getEnsManager()
					.getEnsContactManager();
		}
		Log.i(TAG,"initEnsContactManager mDspManager:" + this.mDspManager
				+ ", mEnsContactManager:" + this.mEnsContactManager);

	}

	@Override
	public void initEnsManager() {
		// Sets only the parent. The Ens sub-manager fields stay null until their own init methods
		// run.
		if (this.mEnsManager == null) {
			this.mEnsManager = this.mDspManager.getEnsManager();
		}
		Log.i(TAG,"initEnsManager mDspManager:" + this.mDspManager
				+ ", mDEnsManager:" + this.mEnsManager);
	}

	@Override
	public void initEnsSMSManager() {
		if (this.mEnsManager == null) {
			this.mEnsManager = this.mDspManager.getEnsManager();
		}
		if (this.mEnsSMSManager == null) {
			this.mEnsSMSManager = this.mEnsManager.getEnsSMSManager();
		}
		Log.i(TAG,"initEnsSMSManager mDspManager:" + this.mDspManager
				+ ", mEnsSMSManager:" + this.mEnsSMSManager);
	}

	@Override
	public void initEnsTRegisterManager() {
		if (this.mEnsManager == null) {
			this.mEnsManager = this.mDspManager.getEnsManager();
		}
		if (this.mEnsTRegisterManager == null) {
			this.mEnsTRegisterManager = this.mEnsManager
					.getEnsTRegisterManager();
		}
		Log.i(TAG,"initEnsTRegisterManager mDspManager:" + this.mDspManager
				+ ", mEnsTRegisterManager:" + this.mEnsTRegisterManager);
	}

	@Override
	public void initGpsManager() {
		if (this.mGpsManager == null) {
			this.mGpsManager = this.mDspManager.getGPSManager();
		}
		Log.i(TAG,"initGpsManager mDspManager:" + this.mDspManager
				+ ", mGpsManager:" + this.mGpsManager);
	}

	@Override
	public void initPppManager() {
		if (this.mDspPppManager == null) {
			this.mDspPppManager = this.mDspManager.getPppManager();
		}
		Log.i(TAG,"init PppManager");
	}

	@Override
	public void initSecurityManager() {
		if (this.mDspSecurityManager == null) {
			this.mDspSecurityManager = this.mDspManager.getSecurityManager();
		}
		Log.i(TAG,"init SecurityManager");
	}

	@Override
	public void initTftsbConfigurationManager() {
		// Same parent-first rule as the Ens methods: the configuration proxy can only be fetched
		// from a TftsbManager.
		if (this.mTftsbManager == null) {
			this.mTftsbManager = this.mDspManager.getTftsbManager();
		}
		if (this.mTftsbConfigurationManager == null) {
			this.mTftsbConfigurationManager = this.mTftsbManager
					.getTftsbConfigurationManager();
		}
		Log.i(TAG,"initTftsbConfigurationManager mDspManager:"
				+ this.mDspManager + ", mTftsbConfigurationManager:"
				+ this.mTftsbConfigurationManager);
	}

	@Override
	public void initTftsbManager() {
		if (this.mTftsbManager == null) {
			this.mTftsbManager = this.mDspManager.getTftsbManager();
		}
		// Both results are discarded. These two queries run on every call, even when mTftsbManager
		// was already cached.
		mTftsbManager.getTftsbISSI();
		mTftsbManager.getTftsbTISSI();
		Log.i(TAG,"initTftsbManager mDspManager:" + this.mDspManager
				+ ", mTftsbManager:" + this.mTftsbManager);
	}

	@Override
	public void initTftsbRegistrationManager() {
		if (this.mTftsbManager == null) {
			this.mTftsbManager = this.mDspManager.getTftsbManager();
		}
		if (this.mTftsbRegistrationManager == null) {
			this.mTftsbRegistrationManager = this.mTftsbManager
					.getTftsbRegistrationManager();
		}
		Log.i(TAG,"initTftsbRegistrationManager mDspManager:" + this.mDspManager
				+ ", mTftsbRegistrationManager:" + this.mTftsbRegistrationManager);
	}

	@Override
	public void initTftsbSDSManager() {
		if (this.mTftsbManager == null) {
			this.mTftsbManager = this.mDspManager.getTftsbManager();
		}
		if (this.mTftsbSDSManager == null) {
			this.mTftsbSDSManager = this.mTftsbManager.getTftsbSDSManager();
		}
		// Also fills the registration proxy, so after this call mTftsbRegistrationManager is set
		// even if initTftsbRegistrationManager never ran.
		if (this.mTftsbRegistrationManager == null) {
			this.mTftsbRegistrationManager = this.mTftsbManager
					.getTftsbRegistrationManager();
		}
		Log.i(TAG,"initTftsbSDSManager mDspManager:" + this.mDspManager
				+ ", mTftsbSDSManager:" + this.mTftsbSDSManager);
	}

	@Override
	public void initTftsbTalkGroupManager() {
		// This is the only init method that repeats the "dsp_service" lookup when mDspManager is
		// null. That lets it run even if the constructor's lookup returned null.
		if (this.mDspManager == null) {
			this.mDspManager = (DspManager) (this.mContext
					.getSystemService("dsp_service"));
		}
		if (this.mTftsbManager == null) {
			this.mTftsbManager = this.mDspManager.getTftsbManager();
		}
		if (this.mTftsbTalkGroupManager == null) {
			this.mTftsbTalkGroupManager = this.mTftsbManager
					.getTftsbTalkGroupManager();
		}
		Log.i(TAG,"initTftsbTalkGroupManager mDspManager:" + this.mDspManager
				+ ", mTftsbTalkGroupManager:" + this.mTftsbTalkGroupManager);
	}
	
	/**
	 * Builds the platform short-data bean from the SDK bean by assigning the same ten fields one
	 * by one. A null sd throws NullPointerException. Adding a field to either bean requires a
	 * matching line in both overloads.
	 */
	public DSEnsShortData transferEnsSD(com.dream.api.bean.DSEnsShortData sd){
		DSEnsShortData sdOUT = new DSEnsShortData();
		sdOUT.Result = sd.Result;
		sdOUT.CallType = sd.CallType;
		sdOUT.RequestID = sd.RequestID;
		sdOUT.TargetID = sd.TargetID;
		sdOUT.DestID = sd.DestID;
		sdOUT.SrcID = sd.SrcID;
		sdOUT.GroupID = sd.GroupID;
		sdOUT.DataLen = sd.DataLen;
		sdOUT.ShortData = sd.ShortData;
		sdOUT.SourceID = sd.SourceID;
		return sdOUT;
	}

	/**
	 * Reverse of the overload above. It produces the SDK bean from the platform bean using the
	 * same ten fields, so a round trip through both overloads keeps every field value.
	 */
	public com.dream.api.bean.DSEnsShortData transferEnsSD(DSEnsShortData sd){
		com.dream.api.bean.DSEnsShortData sdOUT = new com.dream.api.bean.DSEnsShortData();
		sdOUT.Result = sd.Result;
		sdOUT.CallType = sd.CallType;
		sdOUT.RequestID = sd.RequestID;
		sdOUT.DestID = sd.DestID;
		sdOUT.SrcID = sd.SrcID;
		sdOUT.GroupID = sd.GroupID;
		sdOUT.DataLen = sd.DataLen;
		sdOUT.ShortData = sd.ShortData;
		sdOUT.TargetID = sd.TargetID;
		sdOUT.SourceID = sd.SourceID;
		return sdOUT;
	}
}
