/*
 * A full-screen signature pad that, once confirmed, saves the drawn signature to a temporary image
 * and reports it to a listener as a signature-mode result. A SignaturePad callback keeps
 * hasSignature current, and that flag gates Clear and Save; both ask for confirmation through
 * DialogHelper, which calls back into notifyActivity with PROCEED or RESTART. When the message
 * mark is enabled, a white background is pre-drawn into the pad with an optional header at the top
 * and the current date and signatory name at the bottom right. It is redrawn after each clear, and
 * its presence alone does not count as a signature.
 */
package com.zalvolia.sfelite.activities.main.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.CallConfirmationMode;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.object.utility.SignatureTypeResult;
import com.zalvolia.sfelite.utilities.DialogHelper;
import com.zalvolia.sfelite.utilities.ImageUtility;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.button.MaterialButton;

public class SignatureDialog extends DialogFragment implements View.OnClickListener, Notifier {

    // variables
    private String title;
    private String header;
    /**
     * True only after the user has drawn a stroke; Clear and Save both check it.
     */
    private boolean hasSignature = false;
    /**
     * When true, initializeWatermark paints the header, date and signatory onto the pad.
     */
    private boolean enableMessageMark = false;
    private String signatory = null;

    // user interface
    private SignaturePad spSignature;
    private AppCompatImageButton ibClose;
    private TextView tvTitle;
    private MaterialButton bClear, bSave;


    // dependencies
    private SignatureDialogListener mListener;
    private View mView;
    private DialogHelper mDialogHelper;

    /**
     * Needed for framework recreation; the listener is then null and getListener falls back to the
     * parent fragment or activity.
     */
    public SignatureDialog() {
        // empty constructor
    }

    public SignatureDialog(SignatureDialogListener mListener) {
        this.mListener = mListener;
    }

    public SignatureDialog(boolean enableMessageMark, String header, String signatory, SignatureDialogListener mListener) {
        this.title = title;
        this.enableMessageMark = enableMessageMark;
        this.header = header;
        this.signatory = signatory;
        this.mListener = mListener;
    }

    public SignatureDialog(String title, boolean enableMessageMark, String header, String signatory, SignatureDialogListener mListener) {
        this.title = title;
        this.enableMessageMark = enableMessageMark;
        this.header = header;
        this.signatory = signatory;
        this.mListener = mListener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragment_signature_dialog, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back key is disabled; the close button is the only way to cancel.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                //do nothing on back press
            }
        };
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Unlike the other dialogs, both dimensions fill the screen, giving the pad the whole
            // display.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mView = view;
        initUserInterface();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mDialogHelper = new DialogHelper(getContext());
        // Must come after onViewCreated because it uses spSignature.
        initializeWatermark();
    }

    private void initUserInterface(){
        tvTitle = mView.findViewById(R.id.tvTitle);
        ibClose = mView.findViewById(R.id.ibClose);
        bClear = mView.findViewById(R.id.bClear);
        bSave = mView.findViewById(R.id.bSave);

        ibClose.setOnClickListener(this);
        bClear.setOnClickListener(this);
        bSave.setOnClickListener(this);

        spSignature = mView.findViewById(R.id.spSignature);
        spSignature.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {
                // Set by the pad whenever the user draws, and cleared on clear, so the flag
                // follows what is on the pad.
                hasSignature = true;
            }

            @Override
            public void onClear() {
                hasSignature = false;
            }
        });

        // Without a title the text from the layout stays.
        if(title != null){
            tvTitle.setText(title);
        }
    }

    /**
     * Function to process the signature result
     */
    private void processSignatureResult(){
        // Rechecked because the flag may have changed since the confirmation dialog was opened.
        if(hasSignature){
            SignatureTypeResult result = new SignatureTypeResult();
            result.setFile(ImageUtility.createTempImageFile(getContext(),
                    spSignature.getSignatureBitmap(), "signature_temp"));
            result.setConfirmationMode(CallConfirmationMode.SIGNATURE);

            SignatureDialogListener listener = getListener();
            if (listener != null) {
                listener.onSignatureResult(this, result);
            }
            // The listener runs before dismiss.
            dismiss();
        } else{
            mDialogHelper.customTitleMessage(getString(R.string.signature_required),
                    getString(R.string.signature_required_message));
        }
    }

    /**
     * The constructor's listener; when the system recreated the dialog without it, the parent
     * fragment or the activity if it implements SignatureDialogListener, else null.
     */
    private SignatureDialogListener getListener() {
        if (mListener == null && getParentFragment() instanceof SignatureDialogListener) {
            return (SignatureDialogListener) getParentFragment();
        } else if (mListener == null && getActivity() instanceof SignatureDialogListener) {
            return (SignatureDialogListener) getActivity();
        }
        return mListener;
    }

    /**
     * Function to initialize the watermark
     */
    private void initializeWatermark(){
        if(enableMessageMark){
            // Posted so the code runs after layout, when getWidth and getHeight return the pad's
            // real size instead of zero.
            spSignature.post(() -> {
                Bitmap savedSignature = Bitmap.createBitmap(spSignature.getWidth(), spSignature.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(savedSignature);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(savedSignature, 0, 0, null);

                int offset = 0;

                // Text sizes scale with canvas width: a 1000px wide pad gives signatory text 40px,
                // date text 35px and header text 30px.
                float signatoryTextSize =  (float) (canvas.getWidth() * 0.04);
                TextPaint signatoryPaint = new TextPaint();
                signatoryPaint.setColor(getContext().getColor(R.color.md_red_400));
                signatoryPaint.setTextSize(signatoryTextSize);
                signatoryPaint.setTypeface(Typeface.DEFAULT_BOLD);

                float currentDateTextSize = (float) (canvas.getWidth() * 0.035);
                TextPaint currentDatePaint = new TextPaint();
                currentDatePaint.setColor(getContext().getColor(R.color.md_red_400));
                currentDatePaint.setTypeface(Typeface.DEFAULT);
                currentDatePaint.setTextSize(currentDateTextSize);

                // Reserves the bottom band; at width 1000 this is 40 + 34 + 35 + 5 = 114px.
                offset += (int) signatoryTextSize + 34 + ((int) currentDateTextSize + 5);

                // The header is drawn 20px down and adds 20 to offset. Because translate
                // accumulates, the extra 20 cancels out, so the date lands at the same y with or
                // without a header.
                if(header != null){
                    canvas.translate(0, 20);
                    float  headerTextSize =  (float) (canvas.getWidth() * 0.03);
                    TextPaint headerPaint = new TextPaint();
                    headerPaint.setColor(getContext().getColor(R.color.md_red_400));
                    headerPaint.setTypeface(Typeface.DEFAULT);
                    headerPaint.setTextSize(headerTextSize);

                    // The three leading spaces and the width of canvas plus 25 shift the wrapped
                    // header text slightly to the right.
                    StaticLayout headerLayout = new StaticLayout("   " + header, headerPaint, canvas.getWidth()+25,
                            Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                    headerLayout.draw(canvas);
                    offset += 20;
                }


                // For a 600px high canvas with offset 114, the date is drawn at y 486 and the
                // signatory 55px lower, at 541 (35 + 20).
                canvas.translate(0, canvas.getHeight() - offset);
                StaticLayout currentDate = new StaticLayout(TimerUtil.getInstance().getCurrentDate().getDate("MMM dd, yyyy h:mm a"),
                        currentDatePaint, canvas.getWidth()-25, Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
                currentDate.draw(canvas);

                canvas.translate(0, (int) (currentDateTextSize+20));
                StaticLayout signatoryName = new StaticLayout(signatory, signatoryPaint, canvas.getWidth()-25,
                        Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
                signatoryName.draw(canvas);

                spSignature.setSignatureBitmap(savedSignature);
                // Reset after loading the watermark so that the pre-drawn text alone cannot be
                // saved or trigger a clear confirmation.
                hasSignature = false;
            });


        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ibClose:
                SignatureDialogListener listener = getListener();
                dismiss();
                if (listener != null) {
                    listener.onSignatureCancel(this);
                }
                break;
            case R.id.bClear:
                // With only the watermark or an empty pad, Clear does nothing because there is
                // nothing of the user's to erase.
                if(hasSignature){
                    mDialogHelper.confirmAndCancelEvent(this, Events.RESTART, getString(R.string.confirmation),
                            getString(R.string.clear_signature));
                }
                break;
            case R.id.bSave:
                if(hasSignature){
                    // Saving goes through a confirmation; PROCEED arrives in notifyActivity, which
                    // calls processSignatureResult.
                    mDialogHelper.confirmAndCancelEvent(this, Events.PROCEED, getString(R.string.confirmation),
                            getString(R.string.signature_confirmation));
                } else{
                    mDialogHelper.customTitleMessage(getString(R.string.signature_required),
                            getString(R.string.signature_required_message));
                }
                break;
        }
    }

    @Override
    public void notifyActivity(Events events) {
        switch(events){
            case PROCEED:
                processSignatureResult();
                break;
            case RESTART:
                // Clearing also removes the watermark, so it is drawn again when the message mark
                // is enabled.
                spSignature.clear();
                initializeWatermark();
                break;
        }
    }

    @Override
    public void notifyActivity() {

    }

    @Override
    public void notifyActivity(Events events, MenuItem menuItem, Object payload) {

    }

    @Override
    public void notifyActivity(Events events, String payload){

    }

    @Override
    public void notifyActivity(Events events, Object payload) {

    }


    /**
     * interface to notify the result
     */
    public interface SignatureDialogListener {

        /**
         * Function to notify the result
         *
         * @param dialog the signature dialog
         * @param signatureTypeResult the signature result
         */
        void onSignatureResult(SignatureDialog dialog, SignatureTypeResult signatureTypeResult);

        /**
         * Function to handle signature dialog cancel
         * @param dialog the signature dialog
         */
        void onSignatureCancel(SignatureDialog dialog);
    }
}
