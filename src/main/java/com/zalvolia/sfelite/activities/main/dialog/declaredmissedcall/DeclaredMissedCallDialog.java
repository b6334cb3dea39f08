/*
 * Shows a full-width, title-less dialog that lists the declared missed calls for the current
 * cycle, with approved, disapproved and pending counts and a total line. Views are bound in
 * onViewCreated. onActivityCreated then builds DeclaredMissedCallService, and its list call must
 * run before the counters are read, because that call is what fills them. The adapter receives
 * that list, and its item count drives the total text. Back presses are swallowed, so the close
 * button is the only way out.
 */
package com.zalvolia.sfelite.activities.main.dialog.declaredmissedcall;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.adapters.DeclaredMissedAdapter;
import com.zalvolia.sfelite.adapters.DividerItemDecoration;
import com.zalvolia.sfelite.utilities.CustomerDescription;

public class DeclaredMissedCallDialog extends DialogFragment {

    private View mView;
    private AppCompatImageButton ibClose;
    private TextView tvApprovedCount;
    private TextView tvDisapproved;
    private TextView tvDisapprovedCount;
    private TextView tvPendingCount;
    private RecyclerView rvContactList;
    private TextView tvContactCount;

    private DeclaredMissedAdapter mDeclaredMissedAdapter;
    private DeclaredMissedCallService declaredMissedCallService;

    public DeclaredMissedCallDialog() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragment_declared_missed_call_dialog, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The empty onBackPressed override stops the back key from closing the dialog; only
        // ibClose, wired in initUserInterace, calls dismiss.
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
            // Stretches the window to the full screen width while the height follows the content;
            // the transparent background removes the default window frame, so only the inflated
            // layout is drawn.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;

        initUserInterace();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated has already run by this point, so every view field used by setup is bound.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        setup();
    }

    private void initUserInterace() {
        ibClose = mView.findViewById(R.id.ibClose);

        tvApprovedCount = mView.findViewById(R.id.tvApprovedCount);
        tvDisapproved = mView.findViewById(R.id.tvDisapproved);
        tvDisapprovedCount = mView.findViewById(R.id.tvDisapprovedCount);
        tvPendingCount = mView.findViewById(R.id.tvPendingCount);

        rvContactList = mView.findViewById(R.id.rvContactList);

        tvContactCount = mView.findViewById(R.id.tvContactCount);

        tvDisapproved.setText(getString(R.string.disapproved));

        rvContactList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvContactList.addItemDecoration(new DividerItemDecoration(getContext()));

        ibClose.setOnClickListener(view -> dismiss());
    }

    /**
     * Order matters: the service must exist before the list is fetched, the counters are non-zero
     * only after getDeclaredMissedCallList has tallied the statuses, and the total reads the
     * adapter that setupList fills.
     */
    private void setup() {
        setupVariables();
        setupList();
        setupCounters();
        loadContactCount();
    }

    private void setupVariables() {
        declaredMissedCallService = new DeclaredMissedCallService(getContext());
    }

    private void setupList() {
        // The service never returns null, so the adapter always gets a list, possibly an empty
        // one.
        mDeclaredMissedAdapter = new DeclaredMissedAdapter(getContext(), declaredMissedCallService.getDeclaredMissedCallList());
        rvContactList.setAdapter(mDeclaredMissedAdapter);
    }

    private void setupCounters() {
        tvApprovedCount.setText(String.valueOf(declaredMissedCallService.getApprovedCount()));
        tvDisapprovedCount.setText(String.valueOf(declaredMissedCallService.getDisapprovedCount()));
        tvPendingCount.setText(String.valueOf(declaredMissedCallService.getPendingCount()));
    }

    private void loadContactCount() {
        // The total counts every listed row, including statuses the counters skip, so it can
        // exceed approved plus disapproved plus pending; for example, rows with statuses 0, 2 and
        // 1 give pending 1, approved 1 and a total of 3.
        tvContactCount.setText(String.format(getResources().getString(R.string.doctor_count_format), CustomerDescription.getCustomer(), mDeclaredMissedAdapter.getItemCount()));
    }
}
