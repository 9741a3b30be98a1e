package com.dream.api.manager.ens;

/**
 * ENS facade that SDKManager.getEnsManager hands out. None of its members is used in this tree.
 */
public interface EnsManager {
}
