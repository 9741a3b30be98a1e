package com.dream.api.manager.common;

/**
 * NB device manager; nothing in this tree differs from the default one.
 */
class DeviceManagerImpl_NB extends DeviceManagerImpl_Default {
}
