/*
 * Holds the notes of one call and the rules for changing them, for either a contact call or an
 * off-territory activity call as chosen by the category mode. It reads notes and their attachment
 * records from the DataLayer, and it saves new or edited notes while moving each attached image
 * into a local storage folder and recording an upload path built from settings. Deleting a note
 * also removes its attachment row and local file. Edit and delete rights come from the status of
 * the call that matches the mode. The constructor loads both lists and the upload folders, while
 * setCall and setActivityCall only swap the call, so callers reload afterwards.
 */
package com.zalvolia.sfelite.activities.main.fragment.acp.detail.tabs.note;

import android.content.Context;

import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.constants.SettingIdentifiersStrings;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.ActivityNote;
import com.zalvolia.sfelite.object.ActivityNoteAttachment;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.CallNote;
import com.zalvolia.sfelite.object.CallNoteAttachment;
import com.zalvolia.sfelite.object.OffTerritoryCall;
import com.zalvolia.sfelite.object.utility.Note;
import com.zalvolia.sfelite.utilities.FileUtils;
import com.zalvolia.sfelite.utilities.TimerUtil;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class NoteService {
    private Context mContext;
    private PreferencesManager mPrefs;

    private Call mCall;
    private OffTerritoryCall mActivityCall;

    private Enums.CategoryMode mCategoryMode; //Activity or Contact

    private List<CallNote> mCallNoteList;
    private List<ActivityNote> mActivityNoteList;

    /**
     * Upload target folders for attachments, built once in the constructor from settings.
     */
    private String s3CallNoteUploadPath, s3ActivityNoteUploadPath;


    public NoteService(Context context, Enums.CategoryMode categoryMode, Call call, OffTerritoryCall activityCall){
        mContext = context;
        mCategoryMode = categoryMode;
        mCall = call;
        mActivityCall = activityCall;

        mPrefs = PreferencesManager.getInstance(context);

        // Both lists load whatever the mode is, and each loader does nothing when its call is
        // null.
        loadCallNoteList();
        loadActivityNoteList();

        initUploadFolders();
    }

    private void initUploadFolders(){
        String projectFolder = DataLayer.setting.getValue(SettingIdentifiersStrings.AWS_S3_PROJECT_FOLDER.name());
        String clientFolder = DataLayer.setting.getValue(SettingIdentifiersStrings.AWS_S3_CLIENT_FOLDER.name());
        String callnoteFolder = DataLayer.setting.getValue(SettingIdentifiersStrings.AWS_S3_CALL_NOTE_FOLDER.name());
        String activitynoteFolder = DataLayer.setting.getValue(SettingIdentifiersStrings.AWS_S3_ACTIVITY_NOTE_FOLDER.name());

        // Each empty setting falls back to a default segment; for example, empty project, client
        // and call-note settings give SFE/UNDEFINED/CALL-NOTE.
        String commonPath = (projectFolder.length() == 0 ? "SFE" : projectFolder)
                + File.separator + (clientFolder.length() == 0 ? "UNDEFINED" : clientFolder);

        s3CallNoteUploadPath = commonPath + File.separator + (callnoteFolder.length() == 0 ? "CALL-NOTE" : callnoteFolder);
        s3ActivityNoteUploadPath = commonPath + File.separator + (activitynoteFolder.length() == 0 ? "ACTIVITY-NOTE" : activitynoteFolder);

    }

    // Deletion depends on the call status and, for some statuses, on the note type
    public boolean allowDelete(int noteTypeId){
        // Trace: status 0 or 15 returns true for any type; status 505 or 16 returns true for type
        // 3 and false for type 1; any other status returns false.
        boolean allowDelete = false;
        int status = getCallStatus();

        switch(status) {
            case 0:
            case 15:
                allowDelete=true;
                break;
            case 505:
            case 16:

                if(    (noteTypeId==2)
                        || (noteTypeId==3)
                        || (noteTypeId==4)){
                    allowDelete = true;
                }
                break;
            default:
                break;
        }

        return allowDelete;
    }

    public void deleteCallNote(CallNote note){
        // The note id keys both the note row and its attachment row, so both are deleted by it,
        // and the local file is deleted only if the note carries one.
        DataLayer.callNote.delete(note.getId());
        DataLayer.callNoteAttachment.delete(note.getId());
        if(note.getAttachment() != null){
            FileUtils.deleteFile(note.getAttachment().getAbsolutePath());
        }
    }

    public void deleteActivityNote(ActivityNote note){
        DataLayer.activityNote.delete(note.getId());
        DataLayer.activityNoteAttachment.delete(note.getId());
        if(note.getAttachment() != null){
            FileUtils.deleteFile(note.getAttachment().getAbsolutePath());
        }
    }

    private int getCallStatus(){
        // Reads the status from the call that matches the mode, so that call must be set; a mode
        // outside both cases gives 0.
        switch (mCategoryMode){
            case Contact:
                return mCall.getStatus();
            case Activity:
                return mActivityCall.getStatus();
        }
        return 0;
    }

    public boolean isEditable(){

        // For a contact call with status 505, editing depends only on whether the call has no last
        // posted date; in every other case any status except 1 is editable.
        switch (mCategoryMode){
            case Contact:
                if(getCallStatus() == 505){
                    return mCall.getLastPostedDate() == null;
                }else{
                    return getCallStatus() != 1;
                }
            default:
                return (getCallStatus() != 1);
        }
    }

    public Note getNoteObject(){
        // Built fresh on each call, carrying both calls, the mode and the current status; the note
        // itself is set by the caller or left unset for a new note.
        Note noteObject = new Note();

        noteObject.setCall(mCall);
        noteObject.setOffTerritoryCall(mActivityCall);
        noteObject.setCategoryMode(mCategoryMode);

        noteObject.setStatus(getCallStatus());

        return noteObject;
    }

    public void updateNote(Note noteObject){

        // Dispatches on the mode stored in the Note, not on the service's own mode.
        switch (noteObject.getCategoryMode()){
            case Contact:
                updateCallNote(noteObject.getCallNote());

            break;
            case Activity:
                updateActivityNote(noteObject.getActivityNote());
            break;
        }
    }

    private void updateCallNote(CallNote note){
        long noteId = note.getId();

        // An id above 0 means the note is already stored, so it is edited; otherwise add supplies
        // the new id, and an id of 0 or less afterwards skips the attachment step.
        if (noteId > 0) {
            DataLayer.callNote.edit(note);
        } else {
            noteId = DataLayer.callNote.add(note);
        }

        if(noteId > 0){
            // The id is written back so that the attachment row links to the stored note.
            note.setId(noteId);

            updateCallNoteAttachment(note);
        }
    }

    private void updateCallNoteAttachment(CallNote callNote){
        // Any exception, including a note with no attachment failing at the latest on
        // getAbsolutePath, is printed and dropped, which leaves the note row saved and the
        // attachment rows unchanged.
        try {
            File storageDirectory = new File(mPrefs.getString("CALLNOTE_IMAGE_STORAGE_OPTION"));
            // The local name is the prefix plus a yyyyMMddHHmmss timestamp with no extension,
            // while the upload path below appends .jpg.
            String filename = "callnote_" + TimerUtil.getInstance().getCurrentDate().getDate("yyyyMMddHHmmss");
            File outputFile = new File(storageDirectory + File.separator + filename);

            // Copying and then deleting the source moves the attachment into the configured
            // storage folder.
            FileUtils.copy(callNote.getAttachment(), outputFile);
            FileUtils.deleteFile(callNote.getAttachment().getAbsolutePath());

            // Any earlier attachment row and its file are removed before the new row is added, so
            // each save replaces the note's previous attachment.
            CallNoteAttachment prev = DataLayer.callNoteAttachment.getAttachmentByCallNoteId(callNote.getId());
            if(prev != null){
                DataLayer.callNoteAttachment.delete(callNote.getId());
                FileUtils.deleteFile(prev.getLocalPath());
            }

            CallNoteAttachment callNoteAttachment = new CallNoteAttachment();
            callNoteAttachment.setCallNoteId(callNote.getId());
            callNoteAttachment.setFilename(filename);
            callNoteAttachment.setLocalPath(outputFile.getAbsolutePath());
            callNoteAttachment.setModifiedDate(TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd HH:mm:ss"));
            // The upload path is the call-note folder, then the username in upper case, then the
            // file name with .jpg.
            callNoteAttachment.setPath(s3CallNoteUploadPath + File.separator + PreferencesManager.getInstance(mContext).getString("USERNAME").toUpperCase(Locale.US) + File.separator + filename + ".jpg");

            DataLayer.callNoteAttachment.add(callNoteAttachment);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    private void updateActivityNote(ActivityNote note){
        long noteId = note.getId();

        // Same add-or-edit rule as updateCallNote: an id above 0 edits, otherwise the id returned
        // by add is used.
        if (note.getId() > 0) {
            DataLayer.activityNote.edit(note);
        } else {
            noteId = DataLayer.activityNote.add(note);
        }

        // Only a positive id reaches the attachment step, with the id written back first.
        if(noteId > 0){
            note.setId(noteId);
            updateActivityNoteAttachment(note);
        }

    }

    private void updateActivityNoteAttachment(ActivityNote activityNote){
        // Same move-and-replace steps as the call-note attachment, using the activity-note storage
        // option and upload folder, with exceptions printed and dropped.
        try {
            File storageDirectory = new File(mPrefs.getString("ACTIVITYNOTE_IMAGE_STORAGE_OPTION"));
            String filename = "activitynote_" + TimerUtil.getInstance().getCurrentDate().getDate("yyyyMMddHHmmss");
            File outputFile = new File(storageDirectory + File.separator + filename);

            FileUtils.copy(activityNote.getAttachment(), outputFile);
            FileUtils.deleteFile(activityNote.getAttachment().getAbsolutePath());

            ActivityNoteAttachment prev = DataLayer.activityNoteAttachment.getAttachmentByActivityNoteId(activityNote.getId());
            if(prev != null){
                DataLayer.activityNoteAttachment.delete(activityNote.getId());
                FileUtils.deleteFile(prev.getLocalPath());
            }


            ActivityNoteAttachment activityNoteAttachment = new ActivityNoteAttachment();
            activityNoteAttachment.setActivityNoteId(activityNote.getId());
            activityNoteAttachment.setFilename(filename);
            activityNoteAttachment.setLocalPath(outputFile.getAbsolutePath());
            activityNoteAttachment.setModifiedDate(TimerUtil.getInstance().getCurrentDate().getDate("yyyy-MM-dd HH:mm:ss"));
            activityNoteAttachment.setPath(s3ActivityNoteUploadPath + File.separator + PreferencesManager.getInstance(mContext).getString("USERNAME").toUpperCase(Locale.US) + File.separator + filename + ".jpg");

            DataLayer.activityNoteAttachment.add(activityNoteAttachment);
        }catch(Exception e){
            e.printStackTrace();
        }

    }


    public void setCall(Call call){
        // Only swaps the reference; the lists keep their old contents until the matching load
        // method runs.
        mCall = call;
    }
    public void setActivityCall(OffTerritoryCall activityCall){
        mActivityCall = activityCall;
    }

    public void loadCallNoteList() {
        // With no call the previous list is kept, not cleared.
        if(mCall != null) {
            this.mCallNoteList = DataLayer.callNote.getByCall(mCall.getId());
            loadCallNoteAttachment();
        }
    }

    private void loadCallNoteAttachment(){
        if(mCallNoteList != null) {

            for (CallNote callnote:mCallNoteList) {
                CallNoteAttachment callNoteAttachment = DataLayer.callNoteAttachment.getAttachmentByCallNoteId(callnote.getId());
                // Notes whose attachment row is missing or has no local path keep whatever
                // attachment they already had.
                if (callNoteAttachment != null && callNoteAttachment.getLocalPath() != null) {
                    callnote.setAttachment(new File(callNoteAttachment.getLocalPath()));
                }
            }
        }
    }

    public void loadActivityNoteList() {
        if(mActivityCall != null) {
            // Same loading as the call-note list, keyed by the activity call id.
            this.mActivityNoteList = DataLayer.activityNote.getByCall(mActivityCall.getId());
            loadActivityNoteAttachment();
        }
    }

    private void loadActivityNoteAttachment(){
        if(mActivityNoteList != null) {
            for (ActivityNote activitynote:mActivityNoteList) {
                ActivityNoteAttachment activityNoteAttachment = DataLayer.activityNoteAttachment.getAttachmentByActivityNoteId(activitynote.getId());
                if (activityNoteAttachment != null && activityNoteAttachment.getLocalPath() != null) {
                    activitynote.setAttachment(new File(activityNoteAttachment.getLocalPath()));
                }
            }
        }
    }

    public List<ActivityNote> getActivityNoteList() {
        // Returns the held list itself, which is null until a load runs with a non-null activity
        // call.
        return mActivityNoteList;
    }

    public List<CallNote> getCallNoteList(){
        // Returns the held list itself, which is null until a load runs with a non-null call.
        return mCallNoteList;
    }

    public Enums.CategoryMode getCategoryMode() {
        return mCategoryMode;
    }
}
