package com.dream.api.manager.common;

/**
 * Fallback security manager; the interface has no member used in this tree.
 */
class SecurityManagerImpl_Default implements com.dream.api.infc.SecurityManager {
}
