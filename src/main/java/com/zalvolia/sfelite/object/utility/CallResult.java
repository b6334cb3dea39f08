/*
 * Bundles a call outcome as a status number, a confirmation mode and a signature type result. The
 * constructor demands all three, so there is no default instance, but setters let each part be
 * replaced later, and null objects are accepted.
 */
package com.zalvolia.sfelite.object.utility;

import com.zalvolia.sfelite.constants.CallConfirmationMode;

public class CallResult {

    /**
     * The status value is not interpreted here; its meaning comes from callers.
     */
    private int status;
    private CallConfirmationMode confirmationMode;
    private SignatureTypeResult signatureTypeResult;

    public CallResult(int status, CallConfirmationMode confirmationMode, SignatureTypeResult signatureTypeResult) {
        this.status = status;
        this.confirmationMode = confirmationMode;
        this.signatureTypeResult = signatureTypeResult;
    }

    public CallConfirmationMode getConfirmationMode() {
        return confirmationMode;
    }

    public void setConfirmationMode(CallConfirmationMode confirmationMode) {
        this.confirmationMode = confirmationMode;
    }

    public SignatureTypeResult getSignatureTypeResult() {
        return signatureTypeResult;
    }

    public void setSignatureTypeResult(SignatureTypeResult signatureTypeResult) {
        this.signatureTypeResult = signatureTypeResult;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
