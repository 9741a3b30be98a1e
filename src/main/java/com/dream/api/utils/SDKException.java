/*
 * Unchecked exception whose message is prefixed with "DreamSDKException: " through
 * ProtocolCodes.concat.
 */
package com.dream.api.utils;

import app.codec.ProtocolCodes;

import java.io.Serializable;

public class SDKException extends RuntimeException implements Serializable {
    private static final long serialVersionUID = -3957991694388351695L;

    public  SDKException(String msg) {
        super(ProtocolCodes.concat("DreamSDKException: ", msg));
    }
}
