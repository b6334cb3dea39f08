/*
 * Shows the notes of one call, either a contact call or an off-territory activity call depending
 * on the category mode, in a RecyclerView, and lets the user add, edit and swipe-delete them.
 * onViewCreated wires the list and add button, and onActivityCreated then builds a NoteService
 * that holds the calls, the loaded note lists and the edit and delete rules. Tapping a note or the
 * add button opens a NoteDialog with a Note built by the service, and a save comes back through
 * onNoteSave, which persists the note and reloads. Swipe deletion first asks for confirmation, and
 * the answer returns through notifyActivity with the row position.
 */
package com.zalvolia.sfelite.activities.main.fragment.acp.detail.tabs.note;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.main.dialog.note.NoteDialog;
import com.zalvolia.sfelite.adapters.DividerItemDecoration;
import com.zalvolia.sfelite.adapters.NoteAdapter;
import com.zalvolia.sfelite.adapters.SwipeToDeleteCallback;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.object.ActivityNote;
import com.zalvolia.sfelite.object.Call;
import com.zalvolia.sfelite.object.CallNote;
import com.zalvolia.sfelite.object.OffTerritoryCall;
import com.zalvolia.sfelite.object.utility.Note;
import com.zalvolia.sfelite.utilities.DialogHelper;
import com.zalvolia.sfelite.utilities.Notifier;
import com.google.android.material.button.MaterialButton;

public class NoteFragment extends Fragment implements NoteAdapter.NoteAdapterListener, NoteDialog.NoteDialogListener, View.OnClickListener, Notifier {
    /**
     * Set only by the three-argument constructor; when it is null, onActivityCreated hides the add
     * button and skips every later setup step.
     */
    private Enums.CategoryMode mCategoryMode; //Activity or Contact

    //VARIABLES
    private View mView;
    private RecyclerView rvNote;
    private MaterialButton mbAddNote;
    private NoteAdapter mNoteAdapter;
    private Call mCall;
    private OffTerritoryCall mOffTerritoryCall;

    private DialogHelper mDialogHelper;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Built in initVariables only when a category mode is set, so setCall, setOffTerritoryCall and
     * loadList depend on onActivityCreated having run first.
     */
    private NoteService noteService;

    /**
     * Leaves the mode and both calls null, which makes onActivityCreated stop after hiding the add
     * button.
     */
    public NoteFragment() {
    }

    /**
     * Both calls are kept, and the service later reads the one that matches the category mode.
     */
    public NoteFragment(Enums.CategoryMode categoryMode, Call call, OffTerritoryCall activityCall) {
        mCategoryMode = categoryMode;
        mCall = call;
        mOffTerritoryCall = activityCall;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notes, container, false);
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
        // Without a mode no service is built, so the list stays empty and there is no add button.
        if (mCategoryMode == null) {
            mbAddNote.setVisibility(View.GONE);
            return;
        }

        // The order matters: the service must exist before the adapter takes its mode, before the
        // list loads and before the button and swipe rules ask it for edit rights.
        initVariables();

        setupList();
        loadList();

        loadInterfaceBehavior();
    }

    private void initUserInterface() {
        rvNote = mView.findViewById(R.id.rvNote);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvNote.setLayoutManager(layoutManager);
        rvNote.addItemDecoration(new DividerItemDecoration(getContext()));

        mbAddNote = mView.findViewById(R.id.mbAddNote);
        // The fragment handles the click itself, and onClick tells the button apart by its view
        // id.
        mbAddNote.setOnClickListener(this);
    }

    private void initVariables(){
        noteService = new NoteService(getContext(), mCategoryMode, mCall, mOffTerritoryCall);

        mDialogHelper = new DialogHelper(getContext());
    }

    private void setupButtonBehavior(){
        if(noteService.isEditable()){
            mbAddNote.setVisibility(View.VISIBLE);
        }else{
            mbAddNote.setVisibility(View.GONE);
        }
    }

    private void setupList() {
        mNoteAdapter = new NoteAdapter(getContext(), noteService.getCategoryMode(), this);
        rvNote.setAdapter(mNoteAdapter);
    }


    private void setupTouchDeleteHelper(){
        // Any helper from an earlier call is detached first so that repeated calls from setCall or
        // setOffTerritoryCall don't stack swipe handlers, and swiping stays off when the call is
        // not editable.
        if (mItemTouchHelper != null) {
            mItemTouchHelper.attachToRecyclerView(null);
            mItemTouchHelper = null;
        }
        if (noteService.isEditable()) {
            SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(getContext()) {
                @Override
                public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                    // The adapter position selects the note from the list that matches the mode;
                    // if the mode matches neither case, the type id stays 0.
                    int position = viewHolder.getAdapterPosition();

                    int noteTypeId=0;
                    switch (noteService.getCategoryMode()){
                        case Contact:
                            noteTypeId = mNoteAdapter.getCallNoteData().get(position).getCallNoteTypeId();
                            break;
                        case Activity:
                            noteTypeId = mNoteAdapter.getActivityNoteData().get(position).getCallNoteTypeId();
                            break;
                    }



                    // No drag directions are allowed, and a swipe toward the start is enabled only
                    // when the service permits deleting this note type under the current call
                    // status, so other rows cannot be swiped.
                    return super.makeMovementFlags(0,
                            noteService.allowDelete(noteTypeId)? ItemTouchHelper.START : 0);
                }

                @Override
                public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
                    // Nothing is deleted here: the fragment is passed as the notifier, and
                    // notifyActivity then receives DEL or CANCEL with the swiped position as a
                    // string.
                    mDialogHelper.confirmAndNotifyIndexDeletion(NoteFragment.this,
                            Events.DEL,
                            getContext().getString(R.string.warning),
                            getContext().getString(R.string.msg_confirm_delete_note),
                            viewHolder.getAdapterPosition());

                }
            };

            mItemTouchHelper = new ItemTouchHelper(swipeToDeleteCallback);
            mItemTouchHelper.attachToRecyclerView(rvNote);
        }
    }

    private void loadInterfaceBehavior() {
        setupButtonBehavior();
        setupTouchDeleteHelper();
    }

    //--------------------- CRUD Operations ---------------------

    private void showNoteDialog(Note noteObject) {
        // Each dialog gets its own Note, and this fragment is the listener that receives the save.
        NoteDialog noteDialog = new NoteDialog(noteObject, this);
        noteDialog.show(getParentFragmentManager(), null);
    }

    /**
     * Swaps the call in the service, then reloads the notes and recomputes the add-button and
     * swipe rules, since edit rights depend on the new call's status.
     */
    public void setCall(Call call){
        noteService.setCall(call);
        loadList();
        loadInterfaceBehavior();
    }
    public void setOffTerritoryCall(OffTerritoryCall call){
        noteService.setActivityCall(call);
        loadList();
        loadInterfaceBehavior();
    }


    // Loads Data Objects from Database
    public void loadList() {
        // Each call reloads from the database through the service; a null or empty result hides
        // the RecyclerView and leaves the adapter's earlier data as it was.
        switch (noteService.getCategoryMode()) {
            case Contact:
                noteService.loadCallNoteList();
                if (noteService.getCallNoteList() != null && noteService.getCallNoteList().size() > 0) {
                    mNoteAdapter.setCallNoteData(noteService.getCallNoteList());
                    rvNote.setVisibility(View.VISIBLE);
                } else {
                    rvNote.setVisibility(View.GONE);
                }
                break;
            case Activity:
                noteService.loadActivityNoteList();
                if (noteService.getActivityNoteList() != null && noteService.getActivityNoteList().size() > 0) {
                    mNoteAdapter.setActivityNoteData(noteService.getActivityNoteList());
                    rvNote.setVisibility(View.VISIBLE);
                } else {
                    rvNote.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onCallNoteSelected(CallNote selectedNote) {
        // A fresh Note carrying both calls, the mode and the status gets the tapped note, so the
        // dialog edits that note.
        Note noteObject = noteService.getNoteObject();
        noteObject.setCallNote(selectedNote);

        showNoteDialog(noteObject);
    }

    @Override
    public void onActivityNoteSelected(ActivityNote selectedNote) {
        Note noteObject = noteService.getNoteObject();
        noteObject.setActivityNote(selectedNote);

        showNoteDialog(noteObject);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onNoteSave(Note noteObject) {
        // Adding and editing both go through updateNote, which picks add or edit by the note id,
        // and the full reload then brings in new ids and attachments.
        noteService.updateNote(noteObject);
        loadList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mbAddNote) {
            // The Note has no call or activity note set, so the dialog starts from an empty note.
            showNoteDialog(noteService.getNoteObject());
        }
    }

    @Override
    public void notifyActivity(Events eventType, String value) {
        switch (eventType) {
            case DEL:
                // The value is the adapter position captured at swipe time, and the note is read
                // from the adapter before its row is removed, because removing a row shifts the
                // positions after it.
                int position = Integer.parseInt(value);

                switch (noteService.getCategoryMode()){
                    case Contact:
                        CallNote note = mNoteAdapter.getCallNoteData().get(position);
                        noteService.deleteCallNote(note);
                        break;
                    case Activity:
                        ActivityNote activityNote = mNoteAdapter.getActivityNoteData().get(position);
                        noteService.deleteActivityNote(activityNote);
                        break;
                }


                // The row is removed locally instead of reloading the list, and once the last row
                // is gone the list is hidden.
                mNoteAdapter.remove(position);

                if (mNoteAdapter.getItemCount() == 0) {
                    rvNote.setVisibility(View.GONE);
                }
                break;
            case CANCEL:
                // On cancel the row at that position is redrawn so that it slides back instead of
                // staying swiped away.
                int viewId = Integer.parseInt(value);
                mNoteAdapter.notifyItemChanged(viewId);
                break;
        }

    }

    @Override
    public void notifyActivity() {

    }

    @Override
    public void notifyActivity(Events eventType) {

    }

    @Override
    public void notifyActivity(Events eventType, Object value) {

    }

    @Override
    public void notifyActivity(Events eventType, MenuItem item, Object value) {

    }

}
