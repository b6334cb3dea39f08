/*
 * Shows a full-screen dialog that lists CustomListObject entries through CustomListAdapter,
 * narrows them with the search box and toggles single or multiple selection by the chosen mode.
 * The caller constructs it with a mode and listener, then sets objects, title and action label
 * before showing it, because onActivityCreated reads those values once to build the header, done
 * button and adapter. onViewCreated finds the views first, so onActivityCreated can fill them. The
 * close and done buttons only report to the listener, with done passing the adapter's current
 * selection; the dialog does not dismiss itself, so the listener must.
 */
package com.zalvolia.sfelite.activities.main.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.adapters.CustomListAdapter;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.object.utility.CustomListObject;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

public class CustomListDialog extends DialogFragment implements View.OnClickListener, CustomListAdapter.CustomListAdapterInterface,
        SearchView.OnQueryTextListener {
    private View view;

    private TextView tvTitle;
    private AppCompatImageButton ibClose;
    private SearchView svContact;
    private AppCompatImageButton btnFilter;
    private RecyclerView rvList;
    private MaterialButton mbDone;

    private CustomListAdapter mCustomListAdapter;

    /**
     * Neither callback dismisses the dialog; the receiver decides when to close it.
     */
    public interface CustomListDialogListener {
        public void onCustomDialogClosed();

        public void onCustomDialogSelected(ArrayList<CustomListObject> data);
    }

    private CustomListDialogListener mListener;

    /**
     * Handed to the adapter as is in loadList; a list set after onActivityCreated never reaches
     * the adapter.
     */
    private List<CustomListObject> mObjects;

    private String mTitleLabel;
    /**
     * When null, the done button is hidden and no selection can be reported.
     */
    private String mActionLabel;
    private boolean mShowSearch = true;

    /**
     * Picks which adapter toggle onCustomItemClick uses.
     */
    private Enums.CustomDialogEvent mCustomDialogEvent;

    private ArrayList<CustomListObject> mSelectedObject;

    /**
     * Defaults to single select and leaves the listener null. The system recreates the dialog
     * through this constructor, and onActivityCreated then dismisses it.
     */
    public CustomListDialog() {
        mCustomDialogEvent = Enums.CustomDialogEvent.SingleSelect;
    }

    public CustomListDialog(Enums.CustomDialogEvent customDialogEvent, CustomListDialogListener listener) {
        mCustomDialogEvent = customDialogEvent;
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View rootView = inflater.inflate(R.layout.custom_list_dialog, container, false);

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses are ignored; the dialog closes only through its own buttons
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {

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
            // Runs on every start so the window fills the screen; the transparent background
            // leaves the layout's own shape visible.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        view = v;

        initUserInterface();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set here because the dialog window exists by this point.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        initUserInterfaceBehavior();
        loadList();
        // A dialog without a listener closes right after setup, since its buttons would have
        // nowhere to report.
        if (mListener == null) {
            dismiss();
        }
    }

    private void initUserInterface() {
        tvTitle = view.findViewById(R.id.tvTitle);
        ibClose = view.findViewById(R.id.ibClose);
        svContact = view.findViewById(R.id.svContact);
        btnFilter = view.findViewById(R.id.btnFilter);
        rvList = view.findViewById(R.id.rvList);
        mbDone = view.findViewById(R.id.mbDone);

        // The filter button is always hidden; only the search box narrows the list.
        btnFilter.setVisibility(View.GONE);

        ibClose.setOnClickListener(this);
        svContact.setOnQueryTextListener(this);
    }

    private void initUserInterfaceBehavior() {
        if (mTitleLabel != null) {
            tvTitle.setText(mTitleLabel);
        }

        if (mActionLabel != null) {
            mbDone.setVisibility(View.VISIBLE);
            mbDone.setText(mActionLabel);
            mbDone.setOnClickListener(this);
        } else {
            mbDone.setVisibility(View.GONE);
        }
    }

    private void loadList() {
        mCustomListAdapter = new CustomListAdapter(getContext(), mObjects, this);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvList.setLayoutManager(layoutManager);
        rvList.setItemAnimator(new DefaultItemAnimator());
        rvList.setAdapter(mCustomListAdapter);

        mCustomListAdapter.notifyDataSetChanged();

        // The done button asks the adapter for its selection again at click time rather than
        // reading this field.
        mSelectedObject = mCustomListAdapter.getSelectedObjects();
    }

    @Override
    public void onClick(View view) {
        // Either button only calls the listener, so a missing listener would fail here;
        // onActivityCreated dismisses such a dialog first.
        switch (view.getId()) {
            case R.id.ibClose:
                mListener.onCustomDialogClosed();
                break;
            case R.id.mbDone:
                mListener.onCustomDialogSelected(mCustomListAdapter.getSelectedObjects());
                break;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d(getClass().getSimpleName(), "Exception: ", e);
        }
    }

    @Override
    public void onCustomItemClick(CustomListObject contact) {
        switch (mCustomDialogEvent) {
            case SingleSelect:
                mCustomListAdapter.toggleSingleSelectWithObject(contact);
                break;
            case MultiSelect:
                mCustomListAdapter.toggleMultiSelectWithObject(contact);
                break;
        }
    }

    public List<CustomListObject> getObjects() {
        return mObjects;
    }

    public void setObjects(List<CustomListObject> objects) {
        mObjects = objects;
    }

    /**
     * Applied only in onActivityCreated; a null title keeps the layout's own text.
     */
    public void setTitleLabel(String titleLabel) {
        mTitleLabel = titleLabel;
    }

    public void setShowSearch(boolean showSearch) {
        mShowSearch = showSearch;
    }

    public void setupActionButton(String label) {
        mActionLabel = label;
    }

    /**
     * Filters on every keystroke; returning false leaves the SearchView's default handling in
     * place.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        mCustomListAdapter.filter(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }
}
