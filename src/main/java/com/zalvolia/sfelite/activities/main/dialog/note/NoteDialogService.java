/*
 * Holds the Note being edited plus a working attachment file. It writes the edited remarks, type,
 * timestamp and attachment back into whichever sub-note the category mode selects: a CallNote for
 * Contact or an ActivityNote for Activity. The attachment is copied from the existing sub-note at
 * construction, can be replaced by setAttachment, and reaches the note only when updateNote runs.
 * Any other category mode leaves the attachment null and makes updateNote do nothing.
 */
package com.zalvolia.sfelite.activities.main.dialog.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvolia.sfelite.object.ActivityNote;
import com.zalvolia.sfelite.object.CallNote;
import com.zalvolia.sfelite.object.utility.Note;
import com.zalvolia.sfelite.utilities.TimerUtil;

import java.io.File;

public class NoteDialogService {

    private Context mContext;

    private Note mNote;

    private File attachment;

    public NoteDialogService(Context mContext,
                             Note mNote) {
        this.mContext = mContext;
        this.mNote = mNote;
        initAttachmentObjects();
    }

    private void initAttachmentObjects() {
        switch (mNote.getCategoryMode()) {
            case Contact:
                if (mNote.getCallNote() != null) {
                    attachment = mNote.getCallNote().getAttachment();
                }
                break;
            case Activity:
                if (mNote.getActivityNote() != null) {
                    attachment = mNote.getActivityNote().getAttachment();
                }
                break;
        }
    }

    public void updateNote(String notes, int noteType, String productIds) {
        switch (mNote.getCategoryMode()) {
            case Contact:
                saveCallNotes(notes, noteType, productIds);
                break;
            case Activity:
                saveActivityNotes(notes, noteType, productIds);
                break;
        }
    }

    /**
     * Returns null when no attachment is set or its file is missing; BitmapFactory.decodeFile also
     * returns null for a file it cannot decode.
     */
    public Bitmap getBitmapAttachment() {
        if (attachment != null) {
            File photo = new File(attachment.getAbsolutePath());
            if (photo.exists()) {
                return BitmapFactory.decodeFile(photo.getAbsolutePath());
            }
        }

        return null;
    }

    private void saveCallNotes(String notes, int noteType, String productIds) {
        CallNote callNote = mNote.getCallNote();

        // An existing call note is updated in place, so fields not set here are kept; a new one is
        // created only when the note has none.
        if (callNote == null) {
            callNote = new CallNote();
        }

        // Contact notes need mNote.getCall() to be set, because both the call id and the
        // institution-doctor map id come from it.
        callNote.setCallId(mNote.getCall().getId());
        callNote.setNotes(notes);
        callNote.setCallNoteTypeId(noteType);
        // Each save stamps the current time, replacing the earlier value.
        callNote.setDateTime(TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd HH:mm:ss"));
        callNote.setInstitutionDoctorMapId(mNote.getCall().getInstitutionDoctorId());
        callNote.setAttachment(attachment);
        mNote.setCallNote(callNote);
    }

    private void saveActivityNotes(String notes, int noteType, String productIds) {
        ActivityNote activityNote = mNote.getActivityNote();

        if (activityNote == null) {
            activityNote = new ActivityNote();
        }

        // Activity notes take their call id and activity id from the off-territory call, which
        // must be set on the note.
        activityNote.setCallId(mNote.getOffTerritoryCall().getId());
        activityNote.setNotes(notes);
        activityNote.setCallNoteTypeId(noteType);
        activityNote.setDateTime(TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd HH:mm:ss"));
        activityNote.setActivityId(mNote.getOffTerritoryCall().getOffTerritoryActivityId());
        activityNote.setAttachment(attachment);
        mNote.setActivityNote(activityNote);
    }

    public Note getNote() {
        return mNote;
    }

    public void setAttachment(File attachment) {
        this.attachment = attachment;
    }

    public File getAttachment() {
        return attachment;
    }
}
