/*
 * Gives out the TFTSB sub-managers, creating each one lazily on first request with double-checked
 * locking on its interface class. The config manager is handed out wrapped in a ProxyFactory proxy
 * for the ConfigManager interface. The registration manager is returned as a plain
 * RegistrationManagerImpl.
 */
package com.dream.api.manager.tftsb;

import com.dream.api.utils.ProxyFactory;

public class TftsbManagerImpl implements TftsbManager
{
  private ConfigManager mConfigManager = null;
  private RegistrationManager mRegisterManager = null;
  
  public TftsbManagerImpl() {}
  
  public ConfigManager getConfigManager()
  {
    if (mConfigManager == null) {
      synchronized (ConfigManager.class)
      {
        if (mConfigManager == null)
        {
          mConfigManager = new ConfigManagerImpl();
          // Callers receive a ProxyFactory proxy that implements ConfigManager around a
          // ConfigManagerImpl.
          mConfigManager = (ConfigManager)ProxyFactory.newInstance().getProxyManager(new ConfigManagerImpl(), ConfigManager.class);
        }
      }
    }
    return mConfigManager;
  }
  
  public RegistrationManager getRegistrationManager()
  {
    if (mRegisterManager == null) {
      synchronized (RegistrationManager.class)
      {
        if (mRegisterManager == null) {
          // No proxy is used here, so callers get the implementation object itself.
          mRegisterManager = new RegistrationManagerImpl();
        }
      }
    }
    return mRegisterManager;
  }
}
