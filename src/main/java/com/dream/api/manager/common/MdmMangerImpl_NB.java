package com.dream.api.manager.common;

/**
 * NB MDM manager; nothing in this tree differs from the default one.
 */
class MdmMangerImpl_NB extends MdmMangerImpl_Default {
}
