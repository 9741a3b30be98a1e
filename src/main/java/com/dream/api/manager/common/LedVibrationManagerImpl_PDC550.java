package com.dream.api.manager.common;

/**
 * PDC550 LED and vibration manager; nothing in this tree differs from the default one.
 */
class LedVibrationManagerImpl_PDC550 extends LedVibrationManagerImpl_Default {
}
