/*
 * Edits or displays a single note that belongs either to a contact call or to an activity,
 * depending on the note's category mode. NoteDialogService wraps the note and its attachment file.
 * setupValues reads the note's status and note type to decide whether the type toggle is shown,
 * whether the remarks can be edited and whether saving is possible. Saving writes the remarks and
 * the chosen type back through the service, hands the same Note object to NoteDialogListener and
 * closes the dialog. The attachment button opens PhotoDialog when the note is editable, and its
 * result replaces the service's attachment; otherwise the button opens an image viewer.
 */
package com.zalvolia.sfelite.activities.main.dialog.note;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.main.dialog.PhotoDialog;
import com.zalvolia.sfelite.activities.utilities.ViewImageActivity;
import com.zalvolia.sfelite.object.utility.Note;
import com.zalvolia.sfelite.utilities.UxUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;

public class NoteDialog extends DialogFragment implements View.OnClickListener, PhotoDialog.PhotoDialogListener {

    private View mView;
    private AppCompatImageButton ibClose;
    private MaterialButtonToggleGroup mbtgNoteType;
    private Button bRequest;
    private Button bComment;
    private Button bOther;
    private TextInputLayout tilRemarks;
    private MaterialButton mbAttachment;
    private MaterialButton mbSave;

    /**
     * Supplied only through the two-argument constructor; a dialog made with the empty constructor
     * has no note and dismisses itself in onActivityCreated.
     */
    private Note note;
    /**
     * Set by setupValues and read by showPhotoDialog to choose between editing the attachment and
     * only viewing it.
     */
    private boolean isEditable = false;

    private NoteDialogService noteDialogService;

    /**
     * Set only by the two-argument constructor; processSave calls it after every save that goes
     * through.
     */
    private NoteDialogListener mListener;

    public interface NoteDialogListener {
        void onNoteSave(Note note);
    }

    public NoteDialog() {

    }

    public NoteDialog(Note note,
                      NoteDialogListener mListener) {
        this.note = note;
        this.mListener = mListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragment_note_dialog, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;

        initUserInterface();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Without a note there is nothing to show, so the dialog closes before the service, which
        // dereferences the note, is created.
        if (note == null) {
            dismiss();
            return;
        }

        initVariables();
        setupValues();
        // Runs after setupValues, so it re-attaches the attachment listener that the read-only
        // branches cleared; showPhotoDialog then relies on isEditable to open the viewer instead
        // of the editor.
        initInterfaceBehavior();
    }

    private void initUserInterface() {
        ibClose = mView.findViewById(R.id.ibClose);
        mbtgNoteType = mView.findViewById(R.id.mbtgNoteType);
        tilRemarks = mView.findViewById(R.id.tilRemarks);
        mbAttachment = mView.findViewById(R.id.mbAttachment);
        mbSave = mView.findViewById(R.id.mbSave);

        bRequest = mView.findViewById(R.id.bRequest);
        bComment = mView.findViewById(R.id.bComment);
        bOther = mView.findViewById(R.id.bOther);

        mbAttachment.setOnClickListener(this);
        mbSave.setOnClickListener(this);
    }

    private void initInterfaceBehavior() {
        ibClose.setOnClickListener(this);
        mbAttachment.setOnClickListener(this);
        mbSave.setOnClickListener(this);
    }

    private void initVariables() {
        noteDialogService = new NoteDialogService(getContext(), note);
    }

    private void setupValues() {
        // These defaults apply when the note has no call or activity note yet: type 2 (the Request
        // button) and empty remarks. The status stays -1 only for a category mode other than
        // Contact or Activity, which lands in the default branch.
        int noteType = 2;
        String notes = "";
        int status = -1;

        switch (noteDialogService.getNote().getCategoryMode()) {
            case Contact:
                status = noteDialogService.getNote().getStatus();
                if (noteDialogService.getNote().getCallNote() != null) {
                    notes = noteDialogService.getNote().getCallNote().getNotes();
                    noteType = noteDialogService.getNote().getCallNote().getCallNoteTypeId();
                }
                break;
            case Activity:
                status = noteDialogService.getNote().getStatus();
                if (noteDialogService.getNote().getActivityNote() != null) {
                    notes = noteDialogService.getNote().getActivityNote().getNotes();
                    noteType = noteDialogService.getNote().getActivityNote().getCallNoteTypeId();
                }
                break;
        }

        // Status 1 makes the note read-only. Statuses 16 and 505 allow editing unless the type is
        // 1. Any other status allows editing with the type toggle hidden, so processSave then
        // stores type 1. For example, a Contact note with no call note and status 16 keeps type 2,
        // checks bRequest and becomes editable.
        switch (status) {
            case 1:
                // note type 1 is not shown
                if (noteType == 1) {
                    mbtgNoteType.setVisibility(View.GONE);
                } else {
                    // otherwise show but disabled
                    toggleNoteType(noteType);
                    // In the read-only case only the button for the stored type stays visible, so
                    // the group shows a single checked choice.
                    hideNoteType(noteType);
                    mbtgNoteType.setVisibility(View.VISIBLE);
                    mbtgNoteType.setEnabled(false);
                    mbtgNoteType.setClickable(false);
                    mbtgNoteType.setFocusable(false);
                }
                mbAttachment.setOnClickListener(null);
                tilRemarks.getEditText().setEnabled(false);
                mbSave.setVisibility(View.GONE);
                isEditable = false;
                break;
            case 16:
            case 505:
                if (noteType == 1) {
                    mbtgNoteType.setVisibility(View.GONE);
                    tilRemarks.getEditText().setEnabled(false);
                    mbAttachment.setOnClickListener(null);
                    mbSave.setVisibility(View.GONE);
                    isEditable = false;
                } else {
                    mbtgNoteType.setVisibility(View.VISIBLE);
                    mbtgNoteType.setEnabled(true);
                    toggleNoteType(noteType);
                    mbSave.setVisibility(View.VISIBLE);
                    tilRemarks.getEditText().setEnabled(true);
                    mbAttachment.setOnClickListener(this);
                    isEditable = true;
                }
                break;
            default:
                mbAttachment.setOnClickListener(this);
                mbtgNoteType.setVisibility(View.GONE);
                isEditable = true;
                break;
        }

        // Remarks are filled for every status, including the read-only ones where the field is
        // disabled.
        tilRemarks.getEditText().setText(notes);

        // The button is tinted as attached only when the file also exists on disk, not merely when
        // it is referenced.
        if (noteDialogService.getAttachment() != null && noteDialogService.getAttachment().exists()) {
            toggleAttachment(true);
        } else {
            toggleAttachment(false);
        }
    }

    /**
     * Maps the stored note types 2, 3 and 4 to the Request, Comment and Other buttons; any other
     * value leaves the group's checked state unchanged.
     */
    private void toggleNoteType(int noteType) {
        switch (noteType) {
            case 2:
                mbtgNoteType.check(R.id.bRequest);
                break;
            case 3:
                mbtgNoteType.check(R.id.bComment);
                break;
            case 4:
                mbtgNoteType.check(R.id.bOther);
                break;
        }
    }

    private void hideNoteType(int noteType) {
        switch (noteType) {
            case 2:
                bComment.setVisibility(View.GONE);
                bOther.setVisibility(View.GONE);
                break;
            case 3:
                bRequest.setVisibility(View.GONE);
                bOther.setVisibility(View.GONE);
                break;
            case 4:
                bRequest.setVisibility(View.GONE);
                bComment.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only the colour changes; the button stays clickable either way.
     */
    private void toggleAttachment(boolean isAttached) {
        if (isAttached) {
            mbAttachment.setIconTint(ColorStateList.valueOf(getContext().getColor(R.color.colorPrimaryLight)));
            mbAttachment.setTextColor(getContext().getColor(R.color.colorPrimaryLight));
        } else {
            mbAttachment.setIconTint(ColorStateList.valueOf(getContext().getColor(R.color.md_grey_600)));
            mbAttachment.setTextColor(getContext().getColor(R.color.md_grey_600));
        }
    }

    private void showPhotoDialog() {
        if (isEditable) {
            // Passes the current bitmap, which is null when no attachment file exists; the chosen
            // image comes back through onPhotoDialogResult.
            new PhotoDialog(getString(R.string.attachment), noteDialogService.getBitmapAttachment(), true, true, this).show(getChildFragmentManager(), null);
        } else {
            if (noteDialogService.getAttachment() != null && noteDialogService.getAttachment().exists()) {
                viewImageTaken(noteDialogService.getAttachment().getAbsolutePath());
            } else {
                UxUtils.showLongToast(getContext(), R.string.err_image_not_available);
            }
        }
    }

    private void viewImageTaken(String imagePath) {
        Context context = getActivity();
        Intent intent = new Intent(context, ViewImageActivity.class);
        // ViewImageActivity receives the file location under the "path" extra.
        intent.putExtra("path", imagePath);
        context.startActivity(intent);
    }

    private void processSave() {
        // With empty remarks the save button does nothing and the dialog stays open.
        if (tilRemarks.getEditText().getText().toString().length() > 0) {
            String notes = tilRemarks.getEditText().getText().toString();
            // Type 1 is stored whenever the toggle group is hidden, and also when it is shown but
            // no button is checked.
            int noteType = 1;

            // the note type is only taken from the toggle group when it is shown
            if (mbtgNoteType.getVisibility() == View.VISIBLE) {
                switch (mbtgNoteType.getCheckedButtonId()) {
                    case R.id.bOther:
                        noteType = 4;
                        break;
                    case R.id.bComment:
                        noteType = 3;
                        break;
                    case R.id.bRequest:
                        noteType = 2;
                        break;
                }
            }

            // No product ids are passed. The service changes the Note it was given, so the
            // listener receives the same instance this dialog was constructed with.
            noteDialogService.updateNote(notes, noteType, null);
            mListener.onNoteSave(noteDialogService.getNote());
            dismiss();
        }
    }

    @Override
    public void onPhotoDialogResult(File image) {
        // The new file is held only in the service; the note's own attachment is replaced only
        // when a save runs updateNote.
        noteDialogService.setAttachment(image);
        toggleAttachment(true);
    }

    @Override
    public void onClick(View view) {
        // ibClose is wired only by initInterfaceBehavior, so it responds only after
        // onActivityCreated has run with a note.
        switch (view.getId()) {
            case R.id.ibClose:
                dismiss();
                break;
            case R.id.mbAttachment:
                showPhotoDialog();
                break;
            case R.id.mbSave:
                processSave();
                break;
        }
    }
}
