/*
 * Pairs a captured File with the CallConfirmationMode it was taken for. Both stay null until set.
 */
package com.zalvolia.sfelite.object.utility;

import com.zalvolia.sfelite.constants.CallConfirmationMode;

import java.io.File;

/**
 * A captured signature or photo file and the confirmation mode it was taken for.
 */
public class SignatureTypeResult {

    private File file;
    private CallConfirmationMode confirmationMode;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public CallConfirmationMode getConfirmationMode() {
        return confirmationMode;
    }

    public void setConfirmationMode(CallConfirmationMode confirmationMode) {
        this.confirmationMode = confirmationMode;
    }
}
