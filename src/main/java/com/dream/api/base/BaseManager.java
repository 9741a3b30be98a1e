package com.dream.api.base;

/**
 * The lazy init methods for the DSP service proxies that BaseManagerImpl implements.
 */
public interface BaseManager {

	public void initBlueToothManager();

	public void initCPSManager();

	public void initCommonAccManager();

	public void initCommonAudioManager();

	public void initCommonManager();

	public void initEnsCChannelManager();

	public void initEnsCRoamScanManager();

	public void initEnsCallManager();

	public void initEnsContactManager();

	public void initEnsManager();

	public void initEnsSMSManager();

	public void initEnsTRegisterManager();

	public void initGpsManager();

	public void initPppManager();

	public void initSecurityManager();

	public void initTftsbConfigurationManager();

	public void initTftsbManager();

	public void initTftsbRegistrationManager();

	public void initTftsbSDSManager();

	public void initTftsbTalkGroupManager();
}
