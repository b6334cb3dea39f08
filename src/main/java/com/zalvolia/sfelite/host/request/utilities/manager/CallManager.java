/*
 * Uploads recorded calls and their attachments as a chain of phases, with one sender running at a
 * time. send, sendOffTerritoryCall or sendAll sets the mode and starts the first sender. Each
 * sender reports back through the Notifier callbacks on this instance. moveToNextPhase then reads
 * the current phase to start the next sender, skip stages with nothing to send, or finish the run.
 * mode, phase, the sent and unsent counts and the two StringBuilder reports are shared by all
 * these callbacks, so a run started before the last one ends overwrites that state. One
 * ProgressDialog is reused for every stage, and the final outcome goes to the caller's Notifier
 * before setDefaults clears the run.
 */
package com.zalvolia.sfelite.host.request.utilities.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.MenuItem;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.request.utilities.CallSender;
import com.zalvolia.sfelite.host.request.utilities.DeclaredMissedCallSender;
import com.zalvolia.sfelite.host.request.utilities.NoteImageSender;
import com.zalvolia.sfelite.host.request.utilities.OffTerritoryCallSender;
import com.zalvolia.sfelite.host.request.utilities.OffTerritoryPhotoSender;
import com.zalvolia.sfelite.host.request.utilities.OffTerritorySignatureSender;
import com.zalvolia.sfelite.host.request.utilities.SignatureSender;
import com.zalvolia.sfelite.host.request.utilities.TimelinePostSender;
import com.zalvolia.sfelite.object.utility.Progress;
import com.zalvolia.sfelite.utilities.CustomerDescription;
import com.zalvolia.sfelite.utilities.NetworkUtils;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.util.ArrayList;

/**
 * Implements Notifier so it can pass itself as the callback to every sender it creates. Progress,
 * success and failure reports therefore come back here rather than to the caller, who hears only
 * the final NO_CONNECTION, SUCCESS or FAIL.
 */
public final class CallManager implements Notifier {
    /**
     * Phase labels. The numbers only identify a stage and do not give the running order, which
     * moveToNextPhase alone fixes. For example, the timeline stage (14) runs before the form image
     * stage (8) in both modes.
     */
    private static final int OFF_TERRITORY_CALL_SEND_PHASE = 9;
    private static final int OFF_TERRITORY_SIGNATURE_SEND_PHASE = 10;
    private static final int OFF_TERRITORY_PHOTO_SEND_PHASE = 12;
    private static final int MANAGER_CALL_SIGNATURE_SEND_PHASE = 11;
    private static final int MANAGER_ACTIVITY_SIGNATURE_SEND_PHASE = 13;
    private static final int CALL_SEND_PHASE = 3;
    private static final int SIGNATURE_CHECK_PHASE = 4;
    private static final int SIGNATURE_SEND_PHASE = 5;
    private static final int DECLARED_MISSED_CALL_SEND_PHASE = 6;
    private static final int FORM_SEND_PHASE = 7;
    private static final int FORM_IMAGE_SEND_PHASE = 8;
    private static final int FORM_PDF_SEND_PHASE = 15;
    private static final int CALL_NOTE_IMAGE_SEND_PHASE = 19;
    private static final int ACTIVITY_NOTE_IMAGE_SEND_PHASE = 21;
    private static final int OFF_TERRITORY_FORM_SEND_PHASE = 16;
    private static final int OFF_TERRITORY_FORM_IMAGE_SEND_PHASE = 17;
    private static final int TIMELINE_CALL_SEND_PHASE = 14;
    /**
     * setDefaults puts -1 in mode, which matches neither value. With -1, moveToNextPhase and
     * onFail do nothing past their first steps, and setupDialog shows a dialog with an empty
     * title.
     */
    private static final int SINGLE_SEND_MODE = 1;
    private static final int BATCH_SEND_MODE = 2;
    /**
     * Used for string resources, the network check, the preference write at the end of a batch,
     * and as the owner of the ProgressDialog.
     */
    private Context context;

    /**
     * mode is set by the public entry point. phase names the stage whose sender is running or is
     * about to run, and every callback is interpreted against it. Both are -1 between runs.
     */
    private int mode;
    private int phase;

    /**
     * Receives only the outcome of a whole run, never the per-stage reports that the senders send
     * to this class.
     */
    private Notifier notifier;
    private Resources res;

    /**
     * message collects the report lines of a run, such as sent counts. failMessage collects the
     * error text that goes out with FAIL. setupACPMessage rebuilds both at every start, and
     * message stays null until the first start.
     */
    private StringBuilder failMessage;
    private StringBuilder message;

    /**
     * Counts parsed from the postId text a sender reports. Each is used as the first number in its
     * report line.
     */
    private int callCount;
    private int otherCallCount;
    private int otherSignatureCount;
    private int otherPhotoCount;
    private int managerSignatureCount;
    private int managerActivitySignatureCount;
    private int signatureCount;

    /**
     * Totals used as the second number in the report lines. In batch mode each is read from
     * DataLayer right before its stage. setDefaults does not reset them.
     */
    private int unsentCallCount;
    private int unsentOtherCallCount;
    private int unsentOtherSignatureCount;
    private int unsentOtherPhotoCount;
    private int unsentManagerSignatureCount;
    private int unsentManagerActivitySignatureCount;
    private int unsentSignatureCount;

    /**
     * Set when a batch call stage, for customers or off territory, reports text that is not a
     * number. Later failure branches use it to keep that earlier error text ahead of the new one
     * in failMessage.
     */
    private boolean callSendingFailed;

    /**
     * The call that every single-mode sender works on. setDefaults resets it to 0, and the batch
     * chain does not read it, passing 0 to the timeline sender instead.
     */
    private long callId;

    /**
     * Created the first time setupDialog runs and reused for every stage and every later run.
     */
    private ProgressDialog dialog;
    /**
     * Set on every failure. Only exitCallManager reads it, so in batch mode a call-stage failure
     * that lets the chain continue still turns the final report into FAIL.
     */
    private boolean failed;

    /**
     * Holds the list a sender passes with a GROUP event. Each such event replaces the previous
     * list.
     */
    private ArrayList<String> sentCallIds;

    /**
     * Chooses which single-mode chain start begins with. Batch mode never reads it.
     */
    private boolean isSendingSingleOffTerritoryCall;

    public CallManager (Context context, Notifier notifier){
        // res is cached for the format strings used in the report lines. setDefaults leaves mode
        // and phase at -1, so no run is active until an entry point is called.
        this.context = context;
        this.notifier = notifier;
        res = context.getResources();
        setDefaults();
    }

    private void setDefaults(){
        // Clears the per-run flags at construction and after every finished or failed run.
        // message, the sent counts and the unsent counts are left as they are. start rebuilds both
        // reports, so old report text does not carry into a new run.
        failMessage = new StringBuilder();
        callId = 0;
        failed = false;
        mode = -1;
        phase = -1;
        callSendingFailed = false;
    }

    /**
     * Send one call post.
     */
    public void send(long callId){
        // Sets the single-mode state before start, which reads both mode and the off-territory
        // flag to choose the first sender.
        this.mode = SINGLE_SEND_MODE;
        this.callId = callId;
        this.isSendingSingleOffTerritoryCall = false;
        start();
    }

    /**
     * Send one off-territory call post.
     */
    public void sendOffTerritoryCall(long callId){
        // Same as send, but with the flag set. start then begins at the off-territory call stage,
        // and moveToNextPhase follows the off-territory chain: signature, photo and activity note
        // image, then the pass-through stages to the finish.
        this.mode = SINGLE_SEND_MODE;
        this.callId = callId;
        this.isSendingSingleOffTerritoryCall = true;
        start();
    }

    /**
     * Send all signed, unsent calls.
     */
    public void sendAll(){
        // Only mode is set here. start takes the unsent counts from DataLayer, so no id is needed.
        mode = BATCH_SEND_MODE;
        start();
    }

    private void start(){
        // Both reports are rebuilt first, so every run begins from the header line. setupDialog is
        // then called while phase normally still holds -1 from setDefaults. That shows the mode's
        // default dialog: indeterminate call-batch text in batch mode, or progress 0 of 3 in
        // single mode. Each branch below calls setupDialog again once phase is set.
        setupACPMessage();
        setupDialog();
        // Without a network nothing is sent: the dialog just shown is dismissed and the caller
        // gets NO_CONNECTION. setDefaults is not called on this path, so mode keeps the value the
        // entry point set.
        if (NetworkUtils.isNetworkAvailable(context)){
            switch(mode){
                case BATCH_SEND_MODE:
                    phase  = CALL_SEND_PHASE;
                    // The count becomes the total in the calls report line. With zero unsent
                    // signed calls the sender is skipped. moveToNextPhase then sees
                    // CALL_SEND_PHASE and moves straight on to the signature stage, and the dialog
                    // from the first setupDialog call stays up until that call dismisses it.
                    unsentCallCount = DataLayer.call.getUnsentSignedCallsCount();
                    if (unsentCallCount > 0){
                        setupDialog();
                        CallSender callSender = new CallSender(context, this);
                        callSender.sendAll();
                    } else{
                        moveToNextPhase();
                    }
                    break;

                case SINGLE_SEND_MODE:
                    if(isSendingSingleOffTerritoryCall){
                        // The off-territory chain never passes through the customer call,
                        // signature or timeline stages. It runs only off-territory call,
                        // signature, photo and activity note image senders.
                        phase  = OFF_TERRITORY_CALL_SEND_PHASE;
                        setupDialog();
                        OffTerritoryCallSender offTerritoryCallSender = new OffTerritoryCallSender(context, this);
                        offTerritoryCallSender.send(callId);
                    } else{
                        // The customer chain: call, signature, call note images and timeline post,
                        // all for the same callId.
                        phase  = CALL_SEND_PHASE;
                        setupDialog();
                        CallSender callSender = new CallSender(context, this);
                        callSender.send(callId);
                    }
                    break;
            }
        } else{
            dismissDialog();
            notifier.notifyActivity(Events.NO_CONNECTION, context.getString(R.string.no_connection));
        }
    }

    private void setupACPMessage(){
        // message starts with two spaces, the sent-transactions header and the platform line
        // separator. Each stage later appends its own indented line. failMessage starts with just
        // a line separator, which the trim() calls on the FAIL reports remove again.
        message = new StringBuilder();
        message.append("  ").append(context.getString(R.string.sent_transactions_message)).append(System.getProperty("line.separator"));

        failMessage = new StringBuilder();
        failMessage.append(System.getProperty("line.separator"));
    }

    /**
     * Callback without a payload. START redraws the dialog for the current phase. SUCCESS advances
     * the chain, as a SUCCESS with a postId does in single mode. Other events are ignored.
     */
    public void notifyActivity(Events event){
        switch (event){
            case START:
                setupDialog();
                break;
            case SUCCESS:
                moveToNextPhase();
                break;
        }
    }

    private void moveToNextPhase(){
        // Called after a stage succeeds or is skipped, while phase still names that stage. It sets
        // phase to the next stage before starting that stage's sender, because the sender's
        // callback is read against the new phase. Stages with nothing to send set the following
        // phase and recurse, so one call can pass through several stages. The dialog is dismissed
        // first, and each stage that starts a sender shows it again.
        dismissDialog();
        switch (mode){
            case SINGLE_SEND_MODE:
                switch (phase){
                    case CALL_SEND_PHASE:
                        // In single mode the signature check has no sender of its own. It only
                        // recurses into the signature send for callId.
                        phase = SIGNATURE_CHECK_PHASE;
                        moveToNextPhase();
                        break;
                    case SIGNATURE_CHECK_PHASE:
                        phase = SIGNATURE_SEND_PHASE;
                        setupDialog();
                        SignatureSender signatureSender = new SignatureSender(context, this);
                        signatureSender.send(callId);
                        break;
                    case SIGNATURE_SEND_PHASE:
                        // Reached when the signature sender succeeds. The call's note images go
                        // next, under the Contact category.
                        phase = CALL_NOTE_IMAGE_SEND_PHASE;
                        setupDialog();
                        new NoteImageSender(context, this).uploadImage(callId, Enums.CategoryMode.Contact);
                        break;
                    case CALL_NOTE_IMAGE_SEND_PHASE:
                        phase = TIMELINE_CALL_SEND_PHASE;
                        setupDialog();
                        new TimelinePostSender(context, this).send(callId);
                        break;
                    case TIMELINE_CALL_SEND_PHASE:
                        // After the timeline post, the form image, form and form PDF stages start
                        // no sender here. TIMELINE sets FORM_IMAGE, which sets FORM, which sets
                        // FORM_PDF, which reports SUCCESS and resets. So one timeline success ends
                        // the run through four nested calls.
                        phase = FORM_IMAGE_SEND_PHASE;
                        moveToNextPhase();
                        break;
                    case FORM_SEND_PHASE:
                        phase = FORM_PDF_SEND_PHASE;
                        moveToNextPhase();
                        break;
                    case FORM_IMAGE_SEND_PHASE:
                        phase = FORM_SEND_PHASE;
                        moveToNextPhase();
                        break;
                    case FORM_PDF_SEND_PHASE:
                        // The single-mode finish reports SUCCESS with no text and does not read
                        // failed. A note image failure that onFail let through therefore still
                        // ends here as SUCCESS.
                        dismissDialog();
                        notifier.notifyActivity(Events.SUCCESS);
                        setDefaults();
                        break;
                    case OFF_TERRITORY_CALL_SEND_PHASE:
                        // Off-territory single chain. Each of the three senders below works on the
                        // same callId, and each starts only after the previous one reports
                        // success.
                        phase  = OFF_TERRITORY_SIGNATURE_SEND_PHASE ;
                        setupDialog();
                        OffTerritorySignatureSender offTerritorySignatureSender = new OffTerritorySignatureSender(context, this);
                        offTerritorySignatureSender.send(callId);
                        break;
                    case OFF_TERRITORY_SIGNATURE_SEND_PHASE:
                        phase  = OFF_TERRITORY_PHOTO_SEND_PHASE;
                        setupDialog();
                        OffTerritoryPhotoSender offTerritoryPhotoSender = new OffTerritoryPhotoSender(context, this);
                        offTerritoryPhotoSender.send(callId);
                        break;
                    case OFF_TERRITORY_PHOTO_SEND_PHASE:
                        phase = ACTIVITY_NOTE_IMAGE_SEND_PHASE;
                        setupDialog();
                        new NoteImageSender(context, this).uploadImage(callId, Enums.CategoryMode.Activity);
                        break;
                    case ACTIVITY_NOTE_IMAGE_SEND_PHASE:
                        // After the activity note image upload, the remaining off-territory stages
                        // start no sender: ACTIVITY_NOTE_IMAGE goes to MANAGER_ACTIVITY_SIGNATURE,
                        // then OFF_TERRITORY_FORM_IMAGE, then OFF_TERRITORY_FORM, which reports
                        // SUCCESS and resets.
                        phase  = MANAGER_ACTIVITY_SIGNATURE_SEND_PHASE;
                        moveToNextPhase();
                        break;
                    case MANAGER_ACTIVITY_SIGNATURE_SEND_PHASE:
                        phase  = OFF_TERRITORY_FORM_IMAGE_SEND_PHASE ;
                        moveToNextPhase();
                        break;
                    case OFF_TERRITORY_FORM_IMAGE_SEND_PHASE:
                        phase = OFF_TERRITORY_FORM_SEND_PHASE ;
                        moveToNextPhase();
                        break;
                    case OFF_TERRITORY_FORM_SEND_PHASE:
                        dismissDialog();
                        notifier.notifyActivity(Events.SUCCESS);
                        setDefaults();
                        break;
                }
                break;
            case BATCH_SEND_MODE:
                switch (phase){
                    case CALL_SEND_PHASE:
                        // The batch signature check also has no sender. It only moves on to
                        // counting unsent signatures.
                        phase = SIGNATURE_CHECK_PHASE;
                        moveToNextPhase();
                        break;
                    case SIGNATURE_CHECK_PHASE:
                        phase = SIGNATURE_SEND_PHASE;
                        // The unsent signature count is read before deciding. With zero, the
                        // recursion lands in SIGNATURE_SEND_PHASE and starts the Contact note
                        // image upload at once.
                        unsentSignatureCount = DataLayer.signature.getUnsentSignatureCount();
                        SignatureSender signatureSender = new SignatureSender(context, this);
                        if (unsentSignatureCount > 0){
                            setupDialog();
                            signatureSender.sendAll();
                        } else{
                            moveToNextPhase();
                        }
                        break;
                    case SIGNATURE_SEND_PHASE:
                        phase = CALL_NOTE_IMAGE_SEND_PHASE;
                        setupDialog();
                        // uploadImages takes no id, so this stage covers every pending call note
                        // image rather than one call.
                        new NoteImageSender(context, this).uploadImages(Enums.CategoryMode.Contact);
                        break;
                    case CALL_NOTE_IMAGE_SEND_PHASE:
                        // The manager call signature stage starts no sender in this chain. It only
                        // forwards to the declared missed call sender.
                        phase = MANAGER_CALL_SIGNATURE_SEND_PHASE;
                        moveToNextPhase();
                        break;
                    case MANAGER_CALL_SIGNATURE_SEND_PHASE:
                        phase = DECLARED_MISSED_CALL_SEND_PHASE;
                        setupDialog();
                        DeclaredMissedCallSender declaredMissedCallSender = new DeclaredMissedCallSender(context, this);
                        declaredMissedCallSender.sendAll();
                        break;
                    case DECLARED_MISSED_CALL_SEND_PHASE:
                        // TIMELINE sets phase to FORM_IMAGE_SEND_PHASE before starting the
                        // timeline sender with id 0. The timeline post therefore runs while phase
                        // already says FORM_IMAGE, and its success or failure is handled under
                        // that label.
                        phase = TIMELINE_CALL_SEND_PHASE;
                        moveToNextPhase();
                        break;
                    case TIMELINE_CALL_SEND_PHASE:
                        phase = FORM_IMAGE_SEND_PHASE;
                        setupDialog();
                        new TimelinePostSender(context, this).send(0);
                        break;
                    case FORM_SEND_PHASE:
                        // After the timeline success, FORM_IMAGE passes to FORM and FORM to
                        // FORM_PDF, and FORM_PDF opens the off-territory half of the batch.
                        phase = FORM_PDF_SEND_PHASE;
                        moveToNextPhase();
                        break;
                    case FORM_IMAGE_SEND_PHASE:
                        phase = FORM_SEND_PHASE;
                        moveToNextPhase();
                        break;
                    case FORM_PDF_SEND_PHASE:
                        phase = OFF_TERRITORY_CALL_SEND_PHASE;
                        // Each off-territory count is read inside try, and any exception from the
                        // data layer counts as zero. The stage is then skipped instead of ending
                        // the batch. Example: if getUnsentSignedCallsCount throws,
                        // unsentOtherCallCount is 0 and the recursion goes on to the off-territory
                        // signature count.
                        unsentOtherCallCount = 0;
                        try{
                            unsentOtherCallCount = DataLayer.offTerritoryCallLayer.getUnsentSignedCallsCount();
                        } catch (Exception e){
                            unsentOtherCallCount = 0;
                        }
                        if (unsentOtherCallCount > 0){
                            setupDialog();
                            OffTerritoryCallSender offTerritoryCallSender = new OffTerritoryCallSender(context, this);
                            offTerritoryCallSender.sendAll();
                        } else{
                            moveToNextPhase();
                        }
                        break;
                    case OFF_TERRITORY_CALL_SEND_PHASE:
                        phase  = OFF_TERRITORY_SIGNATURE_SEND_PHASE ;
                        // As with off-territory calls, a failing or empty query gives zero and the
                        // recursion goes on to the photo count.
                        unsentOtherSignatureCount = 0;
                        try{
                            unsentOtherSignatureCount = DataLayer.offTerritorySignLayer.getUnsentSignatures().size();
                        } catch (Exception e){
                            // count stays 0
                        }
                        if(unsentOtherSignatureCount > 0){
                            setupDialog();
                            OffTerritorySignatureSender offTerritorySignatureSender = new OffTerritorySignatureSender(context, this);
                            offTerritorySignatureSender.sendAll();
                        } else{
                            moveToNextPhase();
                        }
                        break;
                    case OFF_TERRITORY_SIGNATURE_SEND_PHASE:
                        phase  = OFF_TERRITORY_PHOTO_SEND_PHASE;
                        // With no unsent photos the recursion reaches the activity note image
                        // stage, which starts its upload whether or not anything is pending.
                        unsentOtherPhotoCount = 0;
                        try{
                            unsentOtherPhotoCount = DataLayer.offTerritoryPhotoLayer.getUnsentPhotos().size();
                        } catch (Exception e){
                            // count stays 0
                        }
                        if (unsentOtherPhotoCount > 0){
                            setupDialog();
                            OffTerritoryPhotoSender offTerritoryPhotoSender = new OffTerritoryPhotoSender(context, this);
                            offTerritoryPhotoSender.sendAll();
                        } else{
                            moveToNextPhase();
                        }
                        break;
                    case OFF_TERRITORY_PHOTO_SEND_PHASE:
                        // Activity note images are the last batch stage with a sender. Once it
                        // succeeds, the remaining stages pass through to exitCallManager.
                        phase = ACTIVITY_NOTE_IMAGE_SEND_PHASE;
                        setupDialog();
                        new NoteImageSender(context, this).uploadImages(Enums.CategoryMode.Activity);
                        break;
                    case ACTIVITY_NOTE_IMAGE_SEND_PHASE:
                        phase  = MANAGER_ACTIVITY_SIGNATURE_SEND_PHASE;
                        moveToNextPhase();
                        break;
                    case MANAGER_ACTIVITY_SIGNATURE_SEND_PHASE:
                        phase  = OFF_TERRITORY_FORM_IMAGE_SEND_PHASE ;
                        moveToNextPhase();
                        break;
                    case OFF_TERRITORY_FORM_IMAGE_SEND_PHASE:
                        phase = OFF_TERRITORY_FORM_SEND_PHASE ;
                        moveToNextPhase();
                        break;
                    case OFF_TERRITORY_FORM_SEND_PHASE:
                        exitCallManager();
                        break;
                }
                break;
        }
    }

    /**
     * Ends a batch run. The SEND_TRANSACTION preference is set to true whatever the outcome. A
     * recorded failure wins. If the call, signature, off-territory call and off-territory
     * signature totals were all zero, a fixed text is sent in place of the report. Otherwise the
     * collected message goes out. Example: 2 unsent calls and nothing else gives SUCCESS with the
     * header plus the calls line. The off-territory photo total is not part of the zero check.
     */
    private void exitCallManager(){
        //Reset flag to send transactions
        PreferencesManager.getInstance(context).putBoolean("SEND_TRANSACTION", true);

        dismissDialog();

        if (failed){
            notifier.notifyActivity(Events.FAIL, failMessage.toString());
        } else if (unsentCallCount == 0 && unsentSignatureCount == 0 && unsentOtherCallCount == 0 && unsentOtherSignatureCount == 0){
            notifier.notifyActivity(Events.SUCCESS, "__EMPTY_STRING__");
        } else{
            notifier.notifyActivity(Events.SUCCESS, message.toString());
        }

        setDefaults();
    }

    /**
     * Callback with text. In batch mode postId carries the number of items the stage sent. It is
     * read with Integer.valueOf, null counts as 0, and any other text must be a decimal number or
     * valueOf throws NumberFormatException. Stages with counts append a line built from
     * send_count_message with the sent count, the unsent total, a lower-cased description and a
     * type label, then advance. Example: 3 of 5 calls sent passes 3 and 5 as the first two format
     * arguments. FAIL goes to onFail with the same text.
     */
    public void notifyActivity(Events event, String postId){
        switch (event){
            case SUCCESS:
                // mode only ever holds a send mode, so the phase labels below never match
                switch (mode){
                    case BATCH_SEND_MODE:
                        switch (phase){
                            case CALL_SEND_PHASE:
                                // The calls line uses the customer description and the call type
                                // label. The next stage is reached only after the line is
                                // appended.
                                callCount = Integer.valueOf((postId == null)?"0":postId);
                                message.append(System.getProperty("line.separator")).append("  ").append("  ").append(String.format(res.getString(R.string.send_count_message), callCount, unsentCallCount, CustomerDescription.getCustomer().toLowerCase(), res.getString(R.string.send_type_call)));
                                moveToNextPhase();
                                break;
                            case OFF_TERRITORY_FORM_SEND_PHASE:
                            case OFF_TERRITORY_FORM_IMAGE_SEND_PHASE:
                            case FORM_PDF_SEND_PHASE:
                            case FORM_SEND_PHASE:
                            case FORM_IMAGE_SEND_PHASE:
                            case TIMELINE_CALL_SEND_PHASE:
                            case DECLARED_MISSED_CALL_SEND_PHASE:
                                moveToNextPhase();
                                break;
                            case SIGNATURE_CHECK_PHASE:
                                moveToNextPhase();
                                break;
                            case SIGNATURE_SEND_PHASE:
                                signatureCount = Integer.valueOf((postId == null)?"0":postId);
                                message.append(System.getProperty("line.separator")).append("  ").append("  ").append(String.format(res.getString(R.string.send_count_message), signatureCount, unsentSignatureCount, CustomerDescription.getCustomer().toLowerCase(), res.getString(R.string.send_type_signature)));
                                moveToNextPhase();
                                break;
                            // Off-territory lines use the off-territory description instead of the
                            // customer one.
                            case OFF_TERRITORY_CALL_SEND_PHASE:
                                otherCallCount = Integer.valueOf((postId == null)?"0":postId);
                                message.append(System.getProperty("line.separator")).append("  ").append("  ").append(String.format(res.getString(R.string.send_count_message), otherCallCount, unsentOtherCallCount, CustomerDescription.getOffTerritory().toLowerCase(), res.getString(R.string.send_type_call)));
                                moveToNextPhase();
                                break;
                            case OFF_TERRITORY_SIGNATURE_SEND_PHASE:
                                otherSignatureCount = Integer.valueOf((postId == null)?"0":postId);
                                message.append(System.getProperty("line.separator")).append("  ").append("  ").append(String.format(res.getString(R.string.send_count_message), otherSignatureCount, unsentOtherSignatureCount, CustomerDescription.getOffTerritory().toLowerCase(), res.getString(R.string.send_type_signature)));
                                moveToNextPhase();
                                break;
                            case OFF_TERRITORY_PHOTO_SEND_PHASE:
                                otherPhotoCount = Integer.valueOf((postId == null)?"0":postId);
                                message.append(System.getProperty("line.separator")).append("  ").append("  ").append(String.format(res.getString(R.string.send_count_message), otherPhotoCount, unsentOtherPhotoCount, CustomerDescription.getOffTerritory().toLowerCase(), res.getString(R.string.send_type_photo)));
                                moveToNextPhase();
                                break;
                            case CALL_NOTE_IMAGE_SEND_PHASE:
                            case ACTIVITY_NOTE_IMAGE_SEND_PHASE:
                                moveToNextPhase();
                                break;
                            case MANAGER_CALL_SIGNATURE_SEND_PHASE:
                                managerSignatureCount = Integer.valueOf((postId == null)?"0":postId);
                                // Manager lines use a fixed word in place of a CustomerDescription
                                // value. The activity variant puts that word in front of the
                                // off-territory description.
                                message.append(System.getProperty("line.separator")).append("  ").append("  ").append(String.format(res.getString(R.string.send_count_message), managerSignatureCount, unsentManagerSignatureCount, "manager", res.getString(R.string.send_type_signature)));
                                moveToNextPhase();
                                break;
                            case MANAGER_ACTIVITY_SIGNATURE_SEND_PHASE:
                                managerActivitySignatureCount = Integer.valueOf((postId == null)?"0":postId);
                                message.append(System.getProperty("line.separator")).append("  ").append("  ").append(String.format(res.getString(R.string.send_count_message), managerActivitySignatureCount, unsentManagerActivitySignatureCount, "managers " + CustomerDescription.getOffTerritory().toLowerCase(), res.getString(R.string.send_type_signature)));
                                moveToNextPhase();
                                break;
                        }
                        break;
                    case SINGLE_SEND_MODE:
                        // In single mode postId is not read. Every success just advances the
                        // chain.
                        moveToNextPhase();
                        break;
                    case CALL_NOTE_IMAGE_SEND_PHASE:
                    case ACTIVITY_NOTE_IMAGE_SEND_PHASE:
                        message.append(postId);
                        moveToNextPhase();
                        break;
                    case SIGNATURE_CHECK_PHASE:
                    case DECLARED_MISSED_CALL_SEND_PHASE:
                    case FORM_SEND_PHASE:
                    case FORM_IMAGE_SEND_PHASE:
                    case OFF_TERRITORY_CALL_SEND_PHASE:
                    case OFF_TERRITORY_SIGNATURE_SEND_PHASE:
                    case OFF_TERRITORY_PHOTO_SEND_PHASE:
                    case TIMELINE_CALL_SEND_PHASE:
                    case FORM_PDF_SEND_PHASE:
                        moveToNextPhase();
                        break;
                    case SIGNATURE_SEND_PHASE:
                        signatureCount = Integer.valueOf((postId == null)?"0":postId);
                        message.append(System.getProperty("line.separator")).append("  ").append("  ").append(String.format(res.getString(R.string.send_count_message), signatureCount, unsentSignatureCount, CustomerDescription.getCustomer().toLowerCase(), res.getString(R.string.send_type_signature)));
                        moveToNextPhase();
                        break;
                    case MANAGER_CALL_SIGNATURE_SEND_PHASE:
                        managerSignatureCount = Integer.valueOf((postId == null)?"0":postId);
                        message.append(System.getProperty("line.separator")).append("  ").append("  ").append(String.format(res.getString(R.string.send_count_message), managerSignatureCount, unsentManagerSignatureCount, "manager", res.getString(R.string.send_type_signature)));
                        moveToNextPhase();
                        break;
                    case MANAGER_ACTIVITY_SIGNATURE_SEND_PHASE:
                        managerActivitySignatureCount = Integer.valueOf((postId == null)?"0":postId);
                        message.append(System.getProperty("line.separator")).append("  ").append("  ").append(String.format(res.getString(R.string.send_count_message), managerActivitySignatureCount, unsentManagerActivitySignatureCount, "managers " + CustomerDescription.getOffTerritory().toLowerCase(), res.getString(R.string.send_type_signature)));
                        moveToNextPhase();
                        break;
                }
                break;
            case FAIL:
                onFail(postId);
                break;
        }
    }

    /**
     * Handles a FAIL report. failed is set and the dialog dismissed first. In single mode only a
     * note image failure keeps the chain going. Any other single-mode failure is reported at once
     * with the trimmed text, which must be non-null here, and the run is reset. In batch mode the
     * customer and off-territory call stages continue, and every other stage reports FAIL and
     * resets.
     */
    private void onFail(String postId){
        failed = true;
        dismissDialog();
        switch (mode){
            case SINGLE_SEND_MODE:
                switch (phase){
                    case CALL_NOTE_IMAGE_SEND_PHASE:
                    case ACTIVITY_NOTE_IMAGE_SEND_PHASE:
                        // The failure text joins message with a newline, and the whole message is
                        // copied into failMessage before the chain advances to the next stage.
                        message.append(postId).append("\n");
                        failMessage.append(message);
                        moveToNextPhase();
                        break;
                    default:
                        notifier.notifyActivity(Events.FAIL, postId.trim());
                        setDefaults();
                        break;
                }
                break;
            case BATCH_SEND_MODE:
                switch (phase){
                    // postId may be a count or an error text. A number, e.g. 2 with 5 unsent, adds
                    // a line reading 2 of 5 followed by the customer description and the calls
                    // label, and the batch goes on. Text that is not a number makes valueOf throw,
                    // so failMessage is replaced by that text and callSendingFailed is set, and
                    // the batch still goes on. Either way failed stays true, so a batch that
                    // reaches the end reports FAIL.
                    case CALL_SEND_PHASE:
                        if (postId == null){
                            postId = "0";
                        }
                        try{
                            callCount = Integer.valueOf(postId);

                            message.append(System.getProperty("line.separator")).append("  ").append("  ").append(callCount).append(" of ").append(unsentCallCount).append(" ").append(CustomerDescription.getCustomer().toLowerCase()).append(" ").append(res.getString(R.string.calls_label));
                        } catch (Exception e){
                            failMessage = new StringBuilder();
                            failMessage.append(postId);
                            callSendingFailed = true;
                        }

                        moveToNextPhase();
                        break;
                    case SIGNATURE_CHECK_PHASE:
                        // failMessage gets every line collected so far, and the batch stops.
                        failMessage.append(message);
                        notifier.notifyActivity(Events.FAIL, failMessage.toString().trim());
                        setDefaults();
                        break;
                    // Same handling as the customer call stage, with the off-territory description
                    // in the line. A batch that only failed here also goes on to the signature
                    // stages.
                    case OFF_TERRITORY_CALL_SEND_PHASE:
                        if (postId == null){
                            postId = "0";
                        }
                        try{
                            otherCallCount = Integer.valueOf(postId);

                            message.append(System.getProperty("line.separator")).append("  ").append("  ").append(otherCallCount).append(" of ").append(unsentOtherCallCount).append(" ").append(CustomerDescription.getOffTerritory().toLowerCase()).append(" ").append(res.getString(R.string.calls_label));
                        } catch (Exception e){
                            failMessage = new StringBuilder();
                            failMessage.append(postId);
                            callSendingFailed = true;
                        }

                        moveToNextPhase();
                        break;
                    // This stage always ends the batch. A numeric count adds its line, and then
                    // the whole message is appended to failMessage.
                    case SIGNATURE_SEND_PHASE:
                        if (postId == null){
                            postId = "0";
                        }
                        try{
                            signatureCount = Integer.valueOf(postId);
                            message.append(System.getProperty("line.separator")).append("  ").append("  ").append(signatureCount).append(" of ").append(unsentSignatureCount).append(" ").append(CustomerDescription.getCustomer().toLowerCase()).append(" ").append(res.getString(R.string.signatures_label));
                            failMessage.append(message);
                        } catch (Exception e){
                            // Text that is not a number is an error. If the call stage had already
                            // failed with unsent calls, failMessage keeps that earlier error and
                            // gets message and the new error after it.
                            if (callSendingFailed && unsentCallCount != 0){
                                failMessage.append(System.getProperty("line.separator")).append(message).append(System.getProperty("line.separator")).append(postId);
                            } else{
                                // Otherwise failMessage starts over. When there were no calls to
                                // send, message is cut back to the header, so no calls line
                                // appears before the error.
                                failMessage = new StringBuilder();
                                if (unsentCallCount == 0){
                                    message = new StringBuilder();
                                    message.append(System.getProperty("line.separator")).append(context.getString(R.string.sent_transactions_message)).append(System.getProperty("line.separator"));
                                }
                                failMessage.append(System.getProperty("line.separator")).append(message).append(System.getProperty("line.separator")).append(postId);
                            }
                        }

                        notifier.notifyActivity(Events.FAIL, failMessage.toString().trim());
                        setDefaults();
                        break;
                    // Same as the signature stage, except that with no unsent calls message is
                    // emptied rather than cut back to the header, so only the error text remains.
                    case OFF_TERRITORY_SIGNATURE_SEND_PHASE:
                        if (postId == null){
                            postId = "0";
                        }
                        try{
                            otherSignatureCount = Integer.valueOf(postId);
                            message.append(System.getProperty("line.separator")).append("  ").append("  ").append(otherSignatureCount).append(" of ").append(unsentOtherSignatureCount).append(" ").append(CustomerDescription.getOffTerritory().toLowerCase()).append(" ").append(res.getString(R.string.signatures_label));
                            failMessage.append(message);
                        } catch (Exception e){
                            if (callSendingFailed && unsentCallCount != 0){
                                failMessage.append(System.getProperty("line.separator")).append(message).append(System.getProperty("line.separator")).append(postId);
                            } else{
                                failMessage = new StringBuilder();
                                if (unsentCallCount == 0){
                                    message = new StringBuilder();
                                }
                                failMessage.append(System.getProperty("line.separator")).append(message).append(System.getProperty("line.separator")).append(postId);
                            }
                        }

                        notifier.notifyActivity(Events.FAIL, failMessage.toString().trim());
                        setDefaults();
                        break;
                    // Same handling as off-territory signatures, with the photo label in the count
                    // line.
                    case OFF_TERRITORY_PHOTO_SEND_PHASE:
                        if (postId == null){
                            postId = "0";
                        }
                        try{
                            otherPhotoCount = Integer.valueOf(postId);
                            message.append(System.getProperty("line.separator")).append("  ").append("  ").append(otherPhotoCount).append(" of ").append(unsentOtherPhotoCount).append(" ").append(CustomerDescription.getOffTerritory().toLowerCase()).append(" ").append(res.getString(R.string.send_type_photo));
                            failMessage.append(message);
                        } catch (Exception e){
                            if (callSendingFailed && unsentCallCount != 0){
                                failMessage.append(System.getProperty("line.separator")).append(message).append(System.getProperty("line.separator")).append(postId);
                            } else{
                                failMessage = new StringBuilder();
                                if (unsentCallCount == 0){
                                    message = new StringBuilder();
                                }
                                failMessage.append(System.getProperty("line.separator")).append(message).append(System.getProperty("line.separator")).append(postId);
                            }
                        }

                        notifier.notifyActivity(Events.FAIL, failMessage.toString().trim());
                        setDefaults();
                        break;
                    // Same as the signature stage, with a fixed word in place of the customer
                    // description and the manager call totals.
                    case MANAGER_CALL_SIGNATURE_SEND_PHASE:
                        if (postId == null){
                            postId = "0";
                        }
                        try{
                            managerSignatureCount = Integer.valueOf(postId);
                            message.append(System.getProperty("line.separator")).append("  ").append("  ").append(managerSignatureCount).append(" of ").append(unsentManagerSignatureCount).append(" ").append("manager").append(" ").append(res.getString(R.string.signatures_label));
                            failMessage.append(message);
                        } catch (Exception e){
                            if (callSendingFailed && unsentCallCount != 0){
                                failMessage.append(System.getProperty("line.separator")).append(message).append(System.getProperty("line.separator")).append(postId);
                            } else{
                                failMessage = new StringBuilder();
                                if (unsentCallCount == 0){
                                    message = new StringBuilder();
                                    message.append(System.getProperty("line.separator")).append(context.getString(R.string.sent_transactions_message)).append(System.getProperty("line.separator"));
                                }
                                failMessage.append(System.getProperty("line.separator")).append(message).append(System.getProperty("line.separator")).append(postId);
                            }
                        }

                        notifier.notifyActivity(Events.FAIL, failMessage.toString().trim());
                        setDefaults();
                        break;
                    // Same pattern as the manager call signature stage, using the activity
                    // signature counts.
                    case MANAGER_ACTIVITY_SIGNATURE_SEND_PHASE:
                        if (postId == null){
                            postId = "0";
                        }
                        try{
                            managerActivitySignatureCount = Integer.valueOf(postId);
                            message.append(System.getProperty("line.separator")).append("  ").append("  ").append(managerActivitySignatureCount).append(" of ").append(unsentManagerActivitySignatureCount).append(" ").append("manager").append(" ").append(res.getString(R.string.signatures_label));
                            failMessage.append(message);
                        } catch (Exception e){
                            if (callSendingFailed && unsentCallCount != 0){
                                failMessage.append(System.getProperty("line.separator")).append(message).append(System.getProperty("line.separator")).append(postId);
                            } else{
                                failMessage = new StringBuilder();
                                if (unsentCallCount == 0){
                                    message = new StringBuilder();
                                    message.append(System.getProperty("line.separator")).append(context.getString(R.string.sent_transactions_message)).append(System.getProperty("line.separator"));
                                }
                                failMessage.append(System.getProperty("line.separator")).append(message).append(System.getProperty("line.separator")).append(postId);
                            }
                        }

                        notifier.notifyActivity(Events.FAIL, failMessage.toString().trim());
                        setDefaults();
                        break;
                    // Unlike in single mode, a note image failure ends the batch. The text is
                    // appended to message, which is then appended to failMessage.
                    case CALL_NOTE_IMAGE_SEND_PHASE:
                    case ACTIVITY_NOTE_IMAGE_SEND_PHASE:
                        message.append(postId);
                        failMessage.append(message);
                        notifier.notifyActivity(Events.FAIL, failMessage.toString().trim());
                        setDefaults();
                        break;
                    // Covers the stages that have no count of their own, including the timeline
                    // post, which runs under FORM_IMAGE_SEND_PHASE. With callSendingFailed set,
                    // the call error stays in failMessage; message is kept if there were unsent
                    // signatures and emptied if not. Without a call failure, failMessage starts
                    // over, and message is emptied when there were no unsent signatures.
                    case DECLARED_MISSED_CALL_SEND_PHASE:
                    case FORM_SEND_PHASE:
                    case FORM_IMAGE_SEND_PHASE:
                    case TIMELINE_CALL_SEND_PHASE:
                    case FORM_PDF_SEND_PHASE:
                    case OFF_TERRITORY_FORM_SEND_PHASE:
                    case OFF_TERRITORY_FORM_IMAGE_SEND_PHASE:
                        if (callSendingFailed && unsentSignatureCount != 0){
                            failMessage.append(System.getProperty("line.separator")).append(message).append(System.getProperty("line.separator")).append(postId);
                        } else if (callSendingFailed){
                            message = new StringBuilder();
                            failMessage.append(System.getProperty("line.separator")).append(message).append(System.getProperty("line.separator")).append(postId);
                        } else{
                            failMessage = new StringBuilder();
                            if (unsentSignatureCount == 0){
                                message = new StringBuilder();
                            }
                            failMessage.append(System.getProperty("line.separator")).append(message).append(System.getProperty("line.separator")).append(postId);
                        }
                        notifier.notifyActivity(Events.FAIL, failMessage.toString().trim());
                        setDefaults();
                        break;
                }
                break;
        }
    }

    /**
     * Does nothing when no dialog exists yet or it is already hidden, so the many dismiss calls
     * along the chain need no checks of their own.
     */
    private void dismissDialog(){
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * PROGRESS copies a Progress into the dialog. It expects setupDialog to have created dialog
     * already and obj to be a Progress. GROUP stores the list the sender passes, cast to an
     * ArrayList of strings.
     */
    public void notifyActivity(Events event, Object obj){
        switch (event){
            case PROGRESS:
                Progress progress = (Progress) obj;
                dialog.setProgress(progress.getProgress());
                dialog.setMax(progress.getMax());
                break;
            case GROUP:
                sentCallIds = (ArrayList<String>) obj;
                break;
        }
    }

    /**
     * Builds the dialog content from mode and phase, so callers set phase first. The local message
     * shadows the field of the same name, so nothing here touches the collected report. Single
     * mode gives each customer stage a step out of 9, and the off-territory call, signature and
     * photo stages use 1, 2 and 2 out of 2. Batch mode leaves progress and max at 0, except for
     * the two note image stages at 5 of 9.
     */
    private void setupDialog(){
        boolean indeterminate = false;
        int max = 0;
        int progress = 0;
        String title = "";
        String message = "";
        switch (mode){
            case SINGLE_SEND_MODE:
                switch (phase){
                    case OFF_TERRITORY_CALL_SEND_PHASE:
                        title = context.getString(R.string.send_off_territory_call_single_title);
                        message = context.getString(R.string.send_off_territory_call_single_message);
                        indeterminate = false;
                        progress = 1;
                        max = 2;
                        break;
                    case OFF_TERRITORY_SIGNATURE_SEND_PHASE:
                        title = context.getString(R.string.send_off_territory_signature_single_title);
                        message = context.getString(R.string.send_off_territory_signature_single_message);
                        indeterminate = false;
                        progress = 2;
                        max = 2;
                        break;
                    case OFF_TERRITORY_PHOTO_SEND_PHASE:
                        title = context.getString(R.string.send_off_territory_photo_single_title);
                        message = context.getString(R.string.send_off_territory_photo_single_message);
                        indeterminate = false;
                        progress = 2;
                        max = 2;
                        break;
                    case CALL_SEND_PHASE:
                        title = context.getString(R.string.send_call_single_title);
                        message = context.getString(R.string.send_call_single_message);
                        indeterminate = false;
                        progress = 1;
                        max = 9;
                        break;
                    case SIGNATURE_CHECK_PHASE:
                        title = context.getString(R.string.signature_check_single_title);
                        message = context.getString(R.string.signature_check_single_message);
                        indeterminate = false;
                        progress = 2;
                        max = 9;
                        break;
                    case SIGNATURE_SEND_PHASE:
                        title = context.getString(R.string.send_signature_single_title);
                        message = context.getString(R.string.send_signature_single_message);
                        indeterminate = false;
                        progress = 3;
                        max = 9;
                        break;
                    case CALL_NOTE_IMAGE_SEND_PHASE:
                        title = "Call Note Images";
                        message = "Posting call note images.";
                        indeterminate = false;
                        progress = 5;
                        max = 9;
                        break;
                    case ACTIVITY_NOTE_IMAGE_SEND_PHASE:
                        title = CustomerDescription.getOffTerritory() + " Note Attachment";
                        message = "Posting " + CustomerDescription.getOffTerritory() + " note attachment.";
                        indeterminate = false;
                        progress = 5;
                        max = 9;
                        break;
                    case TIMELINE_CALL_SEND_PHASE:
                        title = context.getString(R.string.upload_post);
                        message = context.getString(R.string.upload_post_message);
                        indeterminate = false;
                        progress = 9;
                        max = 9;
                        break;
                    case FORM_IMAGE_SEND_PHASE:
                        title = context.getString(R.string.form_image_post);
                        message = context.getString(R.string.form_image_post_message);
                        indeterminate = false;
                        progress = 5;
                        max = 9;
                        break;
                    case FORM_SEND_PHASE:
                        title = context.getString(R.string.form_post);
                        message = context.getString(R.string.form_post_message);
                        indeterminate = false;
                        progress = 8;
                        max = 9;
                        break;
                    case FORM_PDF_SEND_PHASE:
                        title = context.getString(R.string.send_form_pdf_single_title);
                        message = context.getString(R.string.send_form_pdf_single_message);
                        indeterminate = false;
                        progress = 9;
                        max = 9;
                        break;
                    case MANAGER_CALL_SIGNATURE_SEND_PHASE:
                        title = context.getString(R.string.send_manager_signature_single_title);
                        message = context.getString(R.string.send_manager_signature_single_message);
                        indeterminate = false;
                        progress = 4;
                        max = 9;
                        break;
                    case OFF_TERRITORY_FORM_SEND_PHASE:
                        title = String.format(context.getString(R.string.form_off_territory_post), CustomerDescription.getOffTerritory());
                        message = String.format(context.getString(R.string.form_off_territory_post_message), CustomerDescription.getOffTerritory());
                        indeterminate = false;
                        progress = 8;
                        max = 9;
                        break;
                    case OFF_TERRITORY_FORM_IMAGE_SEND_PHASE:
                        title = String.format(context.getString(R.string.form_off_territory_image_post), CustomerDescription.getOffTerritory());
                        message = String.format(context.getString(R.string.form_off_territory_image_post_message), CustomerDescription.getOffTerritory());
                        indeterminate = false;
                        progress = 5;
                        max = 9;
                        break;
                    case MANAGER_ACTIVITY_SIGNATURE_SEND_PHASE:
                        title = context.getString(R.string.send_manager_signature_single_title);
                        message = context.getString(R.string.send_manager_signature_single_message);
                        indeterminate = false;
                        progress = 4;
                        max = 9;
                        break;
                    // Used for any phase without a case of its own, such as -1 when start makes
                    // its first setupDialog call, giving progress 0 of 3.
                    default:
                        title = context.getString(R.string.send_call_single_title);
                        message = context.getString(R.string.send_call_single_message);
                        indeterminate = false;
                        progress = 0;
                        max = 3;
                        break;
                }
                break;
            case BATCH_SEND_MODE:
                switch (phase){
                    case OFF_TERRITORY_CALL_SEND_PHASE:
                        title = context.getString(R.string.send_off_territory_call_single_title);
                        message = context.getString(R.string.send_off_territory_call_single_message);
                        break;
                    case OFF_TERRITORY_SIGNATURE_SEND_PHASE:
                        title = context.getString(R.string.send_off_territory_signature_single_title);
                        message = context.getString(R.string.send_off_territory_signature_single_message);
                        break;
                    case OFF_TERRITORY_PHOTO_SEND_PHASE:
                        title = context.getString(R.string.send_off_territory_photo_single_title);
                        message = context.getString(R.string.send_off_territory_photo_single_message);
                        break;
                    case SIGNATURE_CHECK_PHASE:
                        title = context.getString(R.string.signature_check_batch_title);
                        message = context.getString(R.string.signature_check_batch_message);
                        indeterminate = true;
                        break;
                    case CALL_NOTE_IMAGE_SEND_PHASE:
                        title = "Call Note Images";
                        message = "Posting call note images.";
                        progress = 5;
                        max = 9;
                        break;
                    case ACTIVITY_NOTE_IMAGE_SEND_PHASE:
                        title = CustomerDescription.getOffTerritory() + " Note Attachment";
                        message = "Posting " + CustomerDescription.getOffTerritory() + " note attachment.";
                        progress = 5;
                        max = 9;
                        break;
                    case FORM_SEND_PHASE:
                        title = context.getString(R.string.form_post);
                        message = context.getString(R.string.form_post_message);
                        break;
                    case FORM_IMAGE_SEND_PHASE:
                        title = context.getString(R.string.form_image_post);
                        message = context.getString(R.string.form_image_post_message);
                        break;
                    case DECLARED_MISSED_CALL_SEND_PHASE:
                        title = context.getString(R.string.send_missed_call_batch_title);
                        message = context.getString(R.string.send_missed_call_batch_message);
                        break;
                    case FORM_PDF_SEND_PHASE:
                        title = context.getString(R.string.send_form_pdf_batch_title);
                        message = context.getString(R.string.send_form_pdf_batch_message);
                        break;
                    case SIGNATURE_SEND_PHASE:
                        title = context.getString(R.string.send_signature_batch_title);
                        message = context.getString(R.string.send_signature_batch_message);
                        break;
                    case TIMELINE_CALL_SEND_PHASE:
                        title = context.getString(R.string.upload_post);
                        message = context.getString(R.string.upload_post_message);
                        break;
                    case OFF_TERRITORY_FORM_SEND_PHASE:
                        title = String.format(context.getString(R.string.form_off_territory_post), CustomerDescription.getOffTerritory());
                        message = String.format(context.getString(R.string.form_off_territory_post_message), CustomerDescription.getOffTerritory());
                        break;
                    case OFF_TERRITORY_FORM_IMAGE_SEND_PHASE:
                        title = String.format(context.getString(R.string.form_off_territory_image_post), CustomerDescription.getOffTerritory());
                        message = String.format(context.getString(R.string.form_off_territory_image_post_message), CustomerDescription.getOffTerritory());
                        break;
                    case MANAGER_CALL_SIGNATURE_SEND_PHASE:
                        title = context.getString(R.string.send_manager_signature_batch_title);
                        message = context.getString(R.string.send_manager_signature_batch_message);
                        break;
                    case MANAGER_ACTIVITY_SIGNATURE_SEND_PHASE:
                        title = context.getString(R.string.send_manager_signature_single_title);
                        message = context.getString(R.string.send_manager_signature_single_message);
                        break;
                    // Covers -1 from start's first call and CALL_SEND_PHASE, which has no case
                    // here, so the batch call stage shows indeterminate call-batch text.
                    default:
                        title = context.getString(R.string.send_call_batch_title);
                        message = context.getString(R.string.send_call_batch_message);
                        indeterminate = true;
                        break;
                }
                break;
        }

        // The dialog is created once and reused. Each call sets title, message, style, max and
        // progress again, so nothing from an earlier stage remains. It cannot be cancelled by the
        // user while a sender runs, and it is shown only when hidden.
        if (dialog == null){
            dialog = new ProgressDialog(context);
        }
        dialog.setTitle(title);
        // The stage text is always followed by a space and the wait string.
        dialog.setMessage(message + " " + context.getString(R.string.wait));
        dialog.setIndeterminate(indeterminate);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setMax(max);
        dialog.setProgress(progress);

        if (!dialog.isShowing()){
            dialog.show();
        }
    }

    /**
     * Further Notifier callbacks that this class does not act on. A sender that uses them has no
     * effect on the chain.
     */
    @Override
    public void notifyActivity() {}
    @Override
    public void notifyActivity(Events event, MenuItem item, Object obj) {}
}
