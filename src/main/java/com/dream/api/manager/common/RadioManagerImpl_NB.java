/*
 * Exposes radio state (RSSI, man-down status, disable status, channel frequencies, default talk
 * group and network-mode changes) over two DSP backends, chosen on every call by
 * mDspManager.getDspType(): 1 selects TFTSB and 0 selects ENS, which splits further into
 * conventional, trunking and MPT modes. Client listeners sit in copy-on-write lists, and one
 * internal listener per backend source is registered with the DSP managers when a client
 * registers. Callbacks on those internal listeners fan out to every client in the matching list.
 * Default-group callbacks ignore their own arguments and re-query the current group instead,
 * through getDefaultGroupInfo, which dispatches by DSP type and ENS mode to a per-mode getter.
 */
package com.dream.api.manager.common;

import android.dsp.ens.EnsConventionalManager;
import android.dsp.ens.EnsMptManager;
import android.dsp.ens.EnsTrunkingManager;
import android.dsp.ens.bean.DSEnsCContactInfo;
import android.dsp.ens.bean.DSEnsTControlChannelInformation;
import android.dsp.ensT.bean.DuDSEnsTSubgroupContactInfo;
import android.dsp.ensT.bean.EnsTSubGroupContactInfo;
import android.dsp.proxy.CommonManagerListener;
import android.dsp.proxy.EnsTRegisterManagerListener;
import android.dsp.proxy.TftsbConfigurationManager;
import android.dsp.proxy.TftsbRegistrationManagerListener;
import android.dsp.proxy.TftsbTalkGroupManager;
import android.dsp.rcdb.RcdbAnalogChParam;
import android.dsp.rcdb.RcdbDigitalChParam;
import android.dsp.tftsb.bean.DsPDefaultGroupInfo;
import android.dsp.tftsb.bean.DuTftsbTSiteC1;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DspDialRulesUtils;
import android.util.Log;

import com.dream.api.base.BaseManagerImpl;
import com.dream.api.bean.DefaultGroupInfo;
import com.dream.api.bean.GroupInfoBean;
import com.dream.api.infc.DefaultGroupInfoListener;
import com.dream.api.infc.EnsManagerListenerInternalImpl;
import com.dream.api.infc.GroupInfoChangeListener;
import com.dream.api.infc.NetModeChangeListener;
import com.dream.api.infc.RadioCommonListener;
import com.dream.api.infc.RadioManDownListener;
import com.dream.api.infc.RadioManager;
import com.dream.api.infc.TftsbConfigurationManagerListenerInternalImpl;
import com.dream.api.infc.TftsbTalkGroupManagerListenerInternalImpl;
import com.dream.api.utils.LogUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

class RadioManagerImpl_NB extends BaseManagerImpl implements RadioManager {

	/**
	 * Values compared against channelType from the ENS-C current zone/channel info; only the
	 * digital and analog values are checked in the code shown.
	 */
	private static final int CHANNEL_TYPE_DIGITAL = 0;
	private static final int CHANNEL_TYPE_ANALOG = 1;
	private static final int CHANNEL_TYPE_PTE = 2;
	/**
	 * Values compared against getEnsManager().getCurrentMode() to pick the ENS sub-mode.
	 */
	private static final int MODE_ENS_C = 0;
	private static final int MODE_ENS_T = 1;
	private static final int MODE_ENS_MPT = 2;
	/**
	 * Copy-on-write lists let the callbacks iterate over a snapshot, so a client can register or
	 * unregister from inside a callback without a ConcurrentModificationException.
	 */
	List mListeners = new CopyOnWriteArrayList();
	List mNBListeners = new CopyOnWriteArrayList();
	List mGICListeners = new CopyOnWriteArrayList();
	private List mEnsCDGIListeners = new CopyOnWriteArrayList();
	private List mEnsTDGIListeners = new CopyOnWriteArrayList();
	List mEnsDGIListeners = new CopyOnWriteArrayList();
	List mTftsbDGIListeners = new CopyOnWriteArrayList();
	List mManDownListeners = new CopyOnWriteArrayList();

	/**
	 * Shared by the RSSI clients (mListeners) and the man-down clients (mManDownListeners), so it
	 * is unregistered only once both lists are empty.
	 */
	CommonManagerListener mCommonManagerListener = new CommonManagerListener() {

		@Override
		public void HRCPP_Broadcast_ManDownReminderState(int onoroff) {
			super.HRCPP_Broadcast_ManDownReminderState(onoroff);
			for (RadioManDownListener listener : (List<RadioManDownListener>) mManDownListeners) {
				listener.onManDownStatus(onoroff);
			}
		}

		@Override
		public void onRssiValue(int value, int gain) {
			super.onRssiValue(value, gain);
			for (RadioCommonListener listener : (List<RadioCommonListener>) mListeners) {
				listener.onRssiValue(value, gain);
			}
		}
	};

	private TftsbConfigurationManagerListenerInternalImpl mTftsbConfigurationManagerListenerInternal = new TftsbConfigurationManagerListenerInternalImpl() {

		@Override
		public void unsolNetModeSwitch(int PreNetMode, int NetMode, int flag) {
			for (NetModeChangeListener listener : (List<NetModeChangeListener>) mNBListeners) {
				// The client signature takes the flag in the middle, so the order here is previous
				// mode, flag, new mode.
				listener.unsolCurrentMode(PreNetMode, flag, NetMode);
			}
		}
	};

	private EnsManagerListenerInternalImpl mEnsManagerListenerInternal = new EnsManagerListenerInternalImpl() {

		@Override
		public void unsolEnsCurrentMode(int PreNetMode, int NetMode) {
			for (NetModeChangeListener listener : (List<NetModeChangeListener>) mNBListeners) {
				// ENS has no flag, so 0 is passed in the flag position to keep the same client
				// signature as the TFTSB path.
				listener.unsolCurrentMode(PreNetMode, 0, NetMode);
			}
		}
	};

	private TftsbTalkGroupManagerListenerInternalImpl mtftsbTalkGroupManagerListenerInternal = new TftsbTalkGroupManagerListenerInternalImpl() {

		@Override
		public void HRCPP_TFTSB_P_Broadcast_DefaultGroupInfo(final int mcc,
				final int mnc, final String gssiStr, final String groupNameStr,
				final int groupType) {
			// The TFTSB managers are fetched lazily and cached in fields that
			// getTftsbDefaultGroupInfo also fills. The default group is read back from the manager
			// for each client instead of coming from the callback arguments.
			for (GroupInfoChangeListener listener : (List<GroupInfoChangeListener>) mGICListeners) {
				if (mTftsbManager == null) {
					mTftsbManager = mDspManager.getTftsbManager();
				}
				if (mTftsbTalkGroupManager == null) {
					mTftsbTalkGroupManager = mTftsbManager.getTftsbTalkGroupManager();
				}
				DsPDefaultGroupInfo defaultGroup = mTftsbTalkGroupManager.getTftsbPDefaultGroup();
				Log.i("SDK", "defaultGroup HL:" + defaultGroup.toString());
				String sMcc = String.valueOf(defaultGroup.mcc);
				String sMnc = String.valueOf(defaultGroup.mnc);
				String sGssi = String.valueOf(defaultGroup.gssi);
				String sGroupName = defaultGroup.name;
				// Builds the client bean from the queried group's mcc, mnc, gssi and name, each
				// number turned into a string, with -1 as the first argument.
				GroupInfoBean info = new GroupInfoBean(-1, sMcc, sMnc,
						sGssi, sGroupName);
				listener.onSwitchGroup(0, info);
			}
		}
	};

	// TFTSB
	private TftsbTalkGroupManagerListenerInternalImpl mTftsbGroupListener = new TftsbTalkGroupManagerListenerInternalImpl() {

		@Override
		public void HRCPP_TFTSB_P_Broadcast_DefaultGroupInfo(final int mcc,
				final int mnc, final String gssiStr, final String groupNameStr,
				final int groupType) {
			// The broadcast arguments are ignored and each client gets a fresh
			// getDefaultGroupInfo() result, so all clients see the same value the getter would
			// return.
			for (DefaultGroupInfoListener listener : (List<DefaultGroupInfoListener>) mTftsbDGIListeners) {
				listener.onDefaultGroupInfo(getDefaultGroupInfo());
			}
		}
	};

	// ENS- C
	private EnsConventionalManager.EnsConventionalManagerListener mEnsCManagerListener = new EnsConventionalManager.EnsConventionalManagerListener() {

		public void HRCPP_ENS_C_Broadcast_CurrentZoneChannelInfo(
				int ZoneIndex, int channelIndex, int channelType,
				String zoneName, String channelName) {
			for (DefaultGroupInfoListener listener : (List<DefaultGroupInfoListener>) mEnsDGIListeners) {
				listener.onDefaultGroupInfo(getDefaultGroupInfo());
			}

		}
	};

	// ENS- T
	private EnsTrunkingManager.EnsTrunkingManagerListener mEnsTManagerListener = new EnsTrunkingManager.EnsTrunkingManagerListener() {
		public void HRCPP_ENS_T_Broadcast_CurrentContact(
				DuDSEnsTSubgroupContactInfo contactInfo) {
			for (DefaultGroupInfoListener listener : (List<DefaultGroupInfoListener>) mEnsDGIListeners) {
				listener.onDefaultGroupInfo(getDefaultGroupInfo());
			}

		}
	};

	// ENS- MPT
	private EnsMptManager.EnsMptManagerListener mEnsMManagerListener = new EnsMptManager.EnsMptManagerListener() {
		public void HRCPP_MPT_Broadcast_CurrentContact(
				DuDSEnsTSubgroupContactInfo contactInfo) {
			for (DefaultGroupInfoListener listener : (List<DefaultGroupInfoListener>) mEnsDGIListeners) {
				listener.onDefaultGroupInfo(getDefaultGroupInfo());
			}

		}
	};

	public RadioManagerImpl_NB() {

	}

	/**
	 * Builds a frequency string from packed channel fields: offset*100, plus num*0.025, plus a
	 * step correction taken from step_config. BigDecimal built from string forms keeps the decimal
	 * digits exact. For example, offset 4, num 10 and step 1 give 400.0 + 0.250 + 0.00625 =
	 * "400.25625".
	 */
	final String calculateFrequency(int channel_offset, int num, int step) {
		float step_config[] = new float[] { 0, 0.00625f, -0.00625f, 0.0125f };
		BigDecimal b1 = new BigDecimal(Float.toString(Float
				.valueOf((float) channel_offset * 100)));
		BigDecimal b2 = new BigDecimal(Integer.toString(num));
		BigDecimal b3 = new BigDecimal(Float.toString(0.025f));
		BigDecimal b4 = new BigDecimal(b2.multiply(b3).toString());
		try {
			// Only step indexes 0 to 3 exist in step_config. A larger step falls through to "",
			// and a negative one throws inside the try, is logged, and also yields "".
			if (step <= 3) {
				BigDecimal b5 = new BigDecimal(
						Float.toString(step_config[step]));
				BigDecimal b6 = b1.add(b4).add(b5);
				return b6.toString();
			}
		} catch (Exception e) {
			LogUtil.printException(e);
		}
		return "";
	}

	/**
	 * Finds the ENS conventional TX contact ID, looks up its alias by a linear scan over all
	 * stored contacts, and converts the ID with the dial-rule utilities. The name stays "" when
	 * the ID is empty or no contact matches.
	 */
	private DefaultGroupInfo getEnsCDefaultTxGroupInfo() {
		EnsConventionalManager manager = mDspManager
				.getEnsConventionalManager();
		int contactType = manager.getEnsCCallType();
		String id = manager.getEnsCTXContactsID();
		String name = "";
		int contacts = manager.ENS_C_Get_SumOfContact();
		// With an empty ID the scan and the conversion are skipped, and the empty ID is returned
		// as is.
		if (!TextUtils.isEmpty(id)) {
			for (int i = 0; i < contacts; i++) {
				DSEnsCContactInfo contactInfo = manager
						.ENS_C_Get_DContact(i);
				String contactId = contactInfo.CallID;
				if (id.equals(contactId)) {
					name = contactInfo.CallAlias;
					break;
				}
			}
			String number = DspDialRulesUtils.phoneNumber2StrAirInterfaceID(
					mContext, id, contactType);
			// When phoneNumber2StrAirInterfaceID gives "-1", the ID is replaced by the result of
			// airInterfaceID2PhoneNumber; otherwise the stored ID is kept unchanged.
			if ("-1".equals(number)) {
				id = DspDialRulesUtils.airInterfaceID2PhoneNumber(
						mContext, id, contactType);
			}

		}
		return new DefaultGroupInfo(id, name);
	}

	private DefaultGroupInfo getEnsMPTDefaultGroupInfo() {
		EnsMptManager manager = mDspManager.getEnsMptManager();
		// The current contact is fetched separately for the type, ID and alias, and each result is
		// cast to EnsTSubGroupContactInfo.
		int type = ((EnsTSubGroupContactInfo) manager
				.getEnsMptCurrentContact()).contacttype;
		String id = ((EnsTSubGroupContactInfo) manager
				.getEnsMptCurrentContact()).contactId;
		String name = ((EnsTSubGroupContactInfo) manager
				.getEnsMptCurrentContact()).contactAlias;
		String number = DspDialRulesUtils.airInterfaceID2PhoneNumber(
				mContext, id, type);
		// Unlike the trunking and conventional getters, the conversion always runs here, with no
		// empty-ID check. The converted value replaces the ID unless it is "-1".
		if (!"-1".equals(number)) {
			id = number;
		}
		return new DefaultGroupInfo(id, name);
	}

	private DefaultGroupInfo getEnsTDefaultGroupInfo() {
		EnsTrunkingManager manager = mDspManager.getEnsTrunkingManager();
		int type = ((EnsTSubGroupContactInfo) manager
				.getEnsTCurrentContact()).contacttype;
		String id = ((EnsTSubGroupContactInfo) manager
				.getEnsTCurrentContact()).contactId;
		String name = ((EnsTSubGroupContactInfo) manager
				.getEnsTCurrentContact()).contactAlias;
		// Same conversion rule as the conventional getter: the ID is rewritten only when
		// phoneNumber2StrAirInterfaceID returns "-1".
		if (!TextUtils.isEmpty(id)) {
			String number = DspDialRulesUtils
					.phoneNumber2StrAirInterfaceID(mContext, id, type);
			if ("-1".equals(number)) {
				id = DspDialRulesUtils.airInterfaceID2PhoneNumber(
						mContext, id, type);
			}
		}
		return new DefaultGroupInfo(id, name);
	}

	/**
	 * Shares the lazily cached TFTSB manager fields with the group-change callback, so whichever
	 * runs first fills them for the other.
	 */
	private DefaultGroupInfo getTftsbDefaultGroupInfo() {
		if (mTftsbManager == null) {
			mTftsbManager = mDspManager.getTftsbManager();
		}
		if (mTftsbTalkGroupManager == null) {
			mTftsbTalkGroupManager = mTftsbManager.getTftsbTalkGroupManager();
		}
		DsPDefaultGroupInfo defaultGroup = mTftsbTalkGroupManager.getTftsbPDefaultGroup();
		DefaultGroupInfo info = new DefaultGroupInfo(
				String.valueOf(defaultGroup.gssi), defaultGroup.name);
		return info;
	}

	@Override
	public DefaultGroupInfo getDefaultGroupInfo() {
		// The placeholder with single-space ID and name is returned when no branch applies: an
		// unknown DSP type, an unknown ENS mode, or an ENS conventional channel that is not
		// digital.
		DefaultGroupInfo groupInfo = new DefaultGroupInfo(" ", " ");
		if (1 == mDspManager.getDspType()) {
			return getTftsbDefaultGroupInfo();

		} else if (mDspManager.getDspType() == 0) {
			// getEnsManager().getCurrentMode() is read again for each comparison, so the mode can
			// be seen differently if it changes between calls.
			if (mDspManager.getEnsManager().getCurrentMode() == MODE_ENS_C) {
				int ContactType = mDspManager.getEnsManager()
						.getEnsCChannelManager().getCurrentZoneChannelInfo().channelType;

				if (ContactType == CHANNEL_TYPE_DIGITAL) {
					return getEnsCDefaultTxGroupInfo();
				}

			} else if (mDspManager.getEnsManager().getCurrentMode() == MODE_ENS_T) {
				return getEnsTDefaultGroupInfo();

			} else if (mDspManager.getEnsManager().getCurrentMode() == MODE_ENS_MPT) {
				return getEnsMPTDefaultGroupInfo();
			}
		}
		return groupInfo;
	}

	@Override
	public Map getFrequency() {
		int type = mDspManager.getDspType();
		Map map = new HashMap(2);
		if (type == 0) { // ENS
			int currentMode = mDspManager.getEnsManager().getCurrentMode();
			if (currentMode == MODE_ENS_C) {
				int channelType = mDspManager.getEnsManager()
						.getEnsCChannelManager().getCurrentZoneChannelInfo().channelType;

				int channelIndex = mDspManager.getEnsManager()
						.getEnsCChannelManager().getCurrentZoneChannelInfo().channelIndex;

				if (channelType == CHANNEL_TYPE_DIGITAL) {
					// Digital channel parameters carry int frequencies, while analog ones carry
					// long values, so map values differ in boxed type by channel type.
					RcdbDigitalChParam chParam = mDspManager
							.getEnsConventionalManager()
							.ENS_C_Get_DigitalChParam(channelIndex);
					int tFrequency = chParam.TXFrequency;
					int rFrequency = chParam.RXFrequency;
					map.put("tXFrequency", tFrequency);
					map.put("rXFrequency", rFrequency);
					return map;
				} else if (channelType == CHANNEL_TYPE_ANALOG) {
					RcdbAnalogChParam chParam = mDspManager
							.getEnsConventionalManager()
							.ENS_C_Get_AnalogChParam(channelIndex);
					long tFrequency = chParam.TXFrequency;
					long rFrequency = chParam.RXFrequency;
					map.put("tXFrequency", tFrequency);
					map.put("rXFrequency", rFrequency);
					return map;
				}

			} else if (currentMode == MODE_ENS_T) {
				// In trunking mode the frequency is not read synchronously; a listener is
				// registered on the main looper instead, and the method goes on to return null.
				EnsTRegisterManagerListener ensTListener = new EnsTRegisterManagerListener() {
					public void unsolControlChannelInfomation(
							DSEnsTControlChannelInformation controlChannel) {
						int frequency = controlChannel.rxFrequency;
						int frequency2 = controlChannel.txFrequency;
					}

				};
				mDspManager.getEnsManager().getEnsTRegisterManager()
						.registerListener(ensTListener, mContext.getMainLooper());

			} else if (currentMode == MODE_ENS_MPT) {
				EnsMptManager.EnsMptManagerListener ensMPTListener = new EnsMptManager.EnsMptManagerListener() {
					public void HRCPP_MPT_Broadcast_ControlChannelInformation(
							int contactId, int contactType, int duplexMOde,
							int callState) {
					}
				};
				mDspManager.getEnsMptManager().registerListener(ensMPTListener, mContext.getMainLooper());
			}
		} else if (type == 1) { // TFTSB
			TftsbConfigurationManager configurationManager = mDspManager
					.getTftsbManager().getTftsbConfigurationManager();
			TftsbTalkGroupManager manager = mDspManager.getTftsbManager()
					.getTftsbTalkGroupManager();
			// 获取当前netMode
			int netMode = configurationManager.getTftsbNetMode();
			if (netMode == 1) {
				// 获取默认组ID
				DsPDefaultGroupInfo mTftsbPDefaultGroup = manager.getTftsbPDefaultGroup();
				// 获取对应组信息
				map.put("frequency", manager.getTftsbDGroup(mTftsbPDefaultGroup.groupId).Frequency);
				return map;
			} else if (netMode == 0) {
				TftsbRegistrationManagerListener tftsbRegistrationManagerListener = new TftsbRegistrationManagerListener() {
					public void unsolTftsbTSiteC1(DuTftsbTSiteC1 duTftsbTSiteC1) {
						int serverCellChannel = duTftsbTSiteC1.servingCellChannel;

						// Unpacks servingCellChannel: bits 6 to 9 give offset (0 to 15), bits 10
						// to 21 give num (0 to 4095), and bits 4 to 5 give step (0 to 3). Step
						// therefore always indexes step_config in range.
						int offset = (serverCellChannel >> 6) & 0x000f;
						int num = (serverCellChannel >> 10) & 0x0fff;
						int step = (serverCellChannel >> 4) & 0x0003;
						String freclst = calculateFrequency(offset, num, step);
					}
				};

				mDspManager.getTftsbManager().getTftsbRegistrationManager()
						.registerListener(tftsbRegistrationManagerListener,
								mContext.getMainLooper());

			}

		}
		return null;
	}

	@Override
	public int getRssiValue(int gain) {
		// Passes gain straight through to the common manager and returns its value unchanged.
		return mCommonManager.getRssiValue(gain);
	}

	@Override
	public void initManager() {
		initCommonManager();

	}

	@Override
	public int queryDisableStatus() {
		return mCommonManager.Common_Get_DisableEnableStatus();
	}

	/**
	 * For TFTSB a null listener is ignored. For ENS the listener is added and all three mode
	 * listeners are registered on the main looper.
	 */
	@Override
	public void registerDefaultGroupInfoListener(DefaultGroupInfoListener listener) {
		if (1 == mDspManager.getDspType()) {
			if (listener != null) {
				mTftsbDGIListeners.add(listener);
				mDspManager.getTftsbManager().getTftsbTalkGroupManager()
						.registerListener(mTftsbGroupListener, mContext.getMainLooper());
			}
		} else if (mDspManager.getDspType() == 0) {
			mEnsDGIListeners.add(listener);
			mDspManager.getEnsConventionalManager()
					.registerEnsConventionalManagerListener(mEnsCManagerListener, mContext.getMainLooper());
			mDspManager.getEnsTrunkingManager().registerListener(mEnsTManagerListener, mContext.getMainLooper());
			mDspManager.getEnsMptManager().registerListener(mEnsMManagerListener, mContext.getMainLooper());
		}
	}

	@Override
	public void registerGroupInfoChangeListener(final GroupInfoChangeListener listener) {

		// Only the TFTSB backend is wired. On ENS the call does nothing.
		if (1 == mDspManager.getDspType()) {
			if (listener != null) {
				mGICListeners.add(listener);
				mDspManager.getTftsbManager().getTftsbTalkGroupManager()
						.registerListener(mtftsbTalkGroupManagerListenerInternal,
								mContext.getMainLooper());
			}
		}
	}

	@Override
	public void registerNetModeChangeListener(NetModeChangeListener listener) {
		// The internal listener is chosen by the DSP type at registration time, and unregistration
		// later checks the type again to pick which one to remove.
		if (listener != null) {
			mNBListeners.add(listener);
			if (mDspManager.getDspType() == 0) {
				mDspManager.getEnsManager()
						.registerEnsManagerListener(mEnsManagerListenerInternal);
			} else if (1 == mDspManager.getDspType()) {
				mDspManager.getTftsbManager().getTftsbConfigurationManager()
						.registerListener(mTftsbConfigurationManagerListenerInternal,
								mContext.getMainLooper());
			}
		}
	}

	@Override
	public void registerRadioManDownListener(RadioManDownListener listener) {

		if (listener != null) {
			mManDownListeners.add(listener);
			// Callbacks go to the caller's looper when the calling thread has one. A thread
			// without a looper falls back to the main looper.
			if (null != Looper.myLooper()) {
				mCommonManager.registerCommonManagerListener(mCommonManagerListener);
			} else {
				mCommonManager.registerCommonManagerListener(mCommonManagerListener,
						mContext.getMainLooper());
			}
		}
	}

	@Override
	public void registerRadioManagerListener(RadioCommonListener listener) {
		// Same looper choice as the man-down registration, since both register the shared
		// mCommonManagerListener.
		if (listener != null) {
			mListeners.add(listener);
			if (null != Looper.myLooper()) {
				mCommonManager.registerCommonManagerListener(mCommonManagerListener);
			} else {
				mCommonManager.registerCommonManagerListener(mCommonManagerListener,
						mContext.getMainLooper());
			}
		}
	}

	@Override
	public void unRegisterDefaultGroupInfoListener(DefaultGroupInfoListener listener) {
		if (1 == mDspManager.getDspType()) {
			if (listener != null) {
				mTftsbDGIListeners.remove(listener);
				// The TFTSB group listener is unregistered only when the last default-group client
				// is removed.
				if (mTftsbDGIListeners.size() == 0 && mTftsbGroupListener != null) {
					mDspManager.getTftsbManager().getTftsbTalkGroupManager()
							.unregisterListener(mTftsbGroupListener);
				}
			}
		} else if (mDspManager.getDspType() == 0) {
			if (listener != null) {
				mEnsDGIListeners.remove(listener);
				// All three ENS mode listeners are removed together once the shared list is empty,
				// matching how they were registered together.
				if (mEnsDGIListeners.size() == 0) {
					if (mEnsCManagerListener != null) {
						mDspManager.getEnsConventionalManager().unregisterListener(mEnsCManagerListener);
					}
					if (mEnsTManagerListener != null) {
						mDspManager.getEnsTrunkingManager().unregisterListener(mEnsTManagerListener);
					}
					if (mEnsMManagerListener != null) {
						mDspManager.getEnsMptManager().unregisterListener(mEnsMManagerListener);
					}
				}
			}
		}
	}

	@Override
	public void unRegisterGroupInfoChangeListener(GroupInfoChangeListener listener) {
		if (1 == mDspManager.getDspType()) {
			if (listener != null) {
				mGICListeners.remove(listener);
				// The internal TFTSB listener stays registered while any group-change client
				// remains.
				if (mGICListeners.size() == 0) {
					mDspManager.getTftsbManager().getTftsbTalkGroupManager()
							.unregisterListener(mtftsbTalkGroupManagerListenerInternal);
				}
			}
		}
	}

	@Override
	public void unRegisterNetModeChangeListener(NetModeChangeListener listener) {
		if (listener != null) {
			mNBListeners.remove(listener);
			// Only the listener for the current DSP type is unregistered once the last net-mode
			// client is removed.
			if (mNBListeners.size() == 0) {
				if (mDspManager.getDspType() == 0) {
					mDspManager.getEnsManager()
							.unregisterEnsManagerListener(mEnsManagerListenerInternal);
				}else if (1 == mDspManager.getDspType()) {
					mDspManager.getTftsbManager().getTftsbConfigurationManager()
							.unregisterListener(mTftsbConfigurationManagerListenerInternal);
				}
			}
		}
	}

	@Override
	public void unRegisterRadioManDownListener(RadioManDownListener listener) {
		if (listener != null) {
			mManDownListeners.remove(listener);
			// the common listener is shared with the RSSI listeners
			if (mManDownListeners.size() == 0 && mListeners.size() == 0) {
				mCommonManager.unregisterCommonManagerListener(mCommonManagerListener);
			}
		}

	}

	@Override
	public void unRegisterRadioManagerListener(RadioCommonListener listener) {
		if (listener != null) {
			mListeners.remove(listener);
			// the common listener is shared with the man-down listeners
			if (mListeners.size() == 0 && mManDownListeners.size() == 0) {
				mCommonManager.unregisterCommonManagerListener(mCommonManagerListener);
			}
		}

	}
}
