/*
 * Stand-in for the EKL engine's type of the same name: the engine itself is a host program that
 * no registry serves, so only the members that the plug-in calls, and that the engine reads, are
 * written here.
 */
package com.lanvebex.EKLEngine.common.lib.message;

import com.lanvebex.knowledge_itfs.IKweValue;

/**
 * The status of a sent message: true until it is set false, with the error message beside it.
 */
public class KweSendStatus implements IKweValue {

    private boolean _status = true;

    private String _errorMessage;

    /**
     * @param pStatus
     *            whether the message was sent
     */
    public void setStatus(boolean pStatus) {
        _status = pStatus;
    }

    /**
     * @return whether the message was sent
     */
    public boolean getStatus() {
        return _status;
    }

    /**
     * @param pErrorMessage
     *            why the message was not sent
     */
    public void setErrorMessage(String pErrorMessage) {
        _errorMessage = pErrorMessage;
    }

    /**
     * @return why the message was not sent, or null
     */
    public String getErrorMessage() {
        return _errorMessage;
    }

    /**
     * @return the status as "true" or "false"
     */
    public String stringValue() {
        return String.valueOf(_status);
    }
}
