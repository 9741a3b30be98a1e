package com.dream.api.manager.common;

/**
 * NB security manager; nothing in this tree differs from the default one.
 */
class SecurityManagerImpl_NB extends SecurityManagerImpl_Default {
}
