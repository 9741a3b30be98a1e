package com.dream.api.infc;

/**
 * Security manager handed out by CommonManager. No member of it is used in this tree.
 */
public interface SecurityManager {
}
