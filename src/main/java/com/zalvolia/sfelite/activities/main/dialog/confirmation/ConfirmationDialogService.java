/*
 * Wraps the call being confirmed and looks up its doctor once, at construction, from the data
 * layer by the call's institution-doctor id. The confirmation dialog reads the doctor's phone and
 * email, plus the call's status and last posted date, through this object.
 */
package com.zalvolia.sfelite.activities.main.dialog.confirmation;

import android.content.Context;

import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.Doctor;

public class ConfirmationDialogService {

    private Context mContext;
    private Call mCall;
    private Doctor doctor;

    public ConfirmationDialogService(Context context, Call call) {
        mContext = context;

        mCall = call;

        init();
    }

    private void init() {
        initDoctor();
    }

    private void initDoctor() {
        doctor = DataLayer.institutionDoctorMap.getDoctor(mCall.getInstitutionDoctorId());
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public Call getCall() {
        return mCall;
    }

    /**
     * True when the call has a non-empty last posted date, the same test the dialog uses to start
     * its resend cooldown.
     */
    public boolean isResending() {
        return mCall.getLastPostedDate() != null && !mCall.getLastPostedDate().isEmpty();
    }

}
