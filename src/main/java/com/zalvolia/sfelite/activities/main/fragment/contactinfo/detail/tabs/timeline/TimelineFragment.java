/*
 * Lists one doctor's timeline posts in a RecyclerView and fetches more posts when the adapter
 * asks. The Doctor constructor creates a TimelineService, onCreateView prepares the list, and
 * onActivityCreated builds the TimelineManager and dialog helper before filling the adapter from
 * locally stored posts. A load-more request runs an AsyncTask that shows a progress dialog and
 * asks the manager, which was given this fragment as its Notifier, to download the next batch.
 * Results arrive through notifyActivity(Events, String), which reloads or appends posts, sets the
 * footer and closes the dialog.
 */
package com.zalvolia.sfelite.activities.main.fragment.contactinfo.detail.tabs.timeline;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.adapters.TimelineAdapter;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.host.request.utilities.TimelineManager;
import com.zalvolia.sfelite.object.Doctor;
import com.zalvolia.sfelite.utilities.DialogHelper;
import com.zalvolia.sfelite.utilities.Notifier;

public class TimelineFragment extends Fragment implements Notifier, TimelineAdapter.TimelineAdapterListener {

    /**
     * Only the Doctor constructor sets this; with the empty constructor it stays null,
     * loadTimelinePost returns early and no adapter is attached.
     */
    private TimelineService mTimelineService;
    private TimelineManager mTimelineManager;
    private View mView;
    private TimelineAdapter mTimelineAdapter;
    private DialogHelper mDialogHelper;

    private RecyclerView rvTimeline;
    /**
     * Progress dialog opened by TimelineDownloadRequestTask; each handled event in notifyActivity
     * dismisses it if it is still showing.
     */
    private Dialog mDialog;

    public TimelineFragment() {
    }

    public TimelineFragment(Doctor doctor) {
        mTimelineService = new TimelineService(doctor);
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_timeline, container, false);
        initUI();
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both need the host activity, so they are built here rather than in the constructor;
        // loadTimelinePost runs last because it relies on rvTimeline, which initUI set in
        // onCreateView.
        mTimelineManager = new TimelineManager(getActivity(), this);
        mDialogHelper = new DialogHelper(getActivity());
        loadTimelinePost();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /** UI Setup */

    private void initUI() {
        rvTimeline = (RecyclerView) mView.findViewById(R.id.rvTimeline);
        // Not a fixed size because the item count changes as posts are appended and the footer is
        // shown or removed.
        rvTimeline.setHasFixedSize(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rvTimeline.setLayoutManager(linearLayoutManager);
    }

    private void loadTimelinePost() {
        if (mTimelineService == null) {
            return;
        }
        // Starts from what is already stored for the doctor; passing this as listener lets the
        // adapter call onTimelineLoadMore.
        mTimelineAdapter = new TimelineAdapter(getActivity(),
                mTimelineService.getTimelinePosts(),
                this);
        rvTimeline.setAdapter(mTimelineAdapter);
    }

    @Override
    public void onTimelineLoadMore() {
        // A fresh task each time, since an AsyncTask instance can only be executed once.
        new TimelineDownloadRequestTask().execute();
    }

    @Override
    public void notifyActivity(Events event, String response) {

        // SUCCESS and FAIL replace the whole list with the stored posts, REFRESH hands them to
        // loadMorePosts, and END removes the footer so no further load-more is offered.
        switch (event) {
            case SUCCESS: mTimelineAdapter.refreshTimeline(mTimelineService.getTimelinePosts());
                mTimelineAdapter.showFooter();

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                break;
            case REFRESH: mTimelineAdapter.loadMorePosts(mTimelineService.getTimelinePosts());
                mTimelineAdapter.showFooter();

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                break;
            case FAIL: mTimelineAdapter.refreshTimeline(mTimelineService.getTimelinePosts());
                mTimelineAdapter.showFooter();
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // Even on failure the list is reloaded from storage first, so posts saved earlier
                // stay visible under the error message.
                mDialogHelper.customMessage(getString(R.string.timeline_post_download_failed));
                break;
            case END:
                mTimelineAdapter.removeFooter();
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void notifyActivity() { }
    @Override
    public void notifyActivity(Events event) { }
    @Override
    public void notifyActivity(Events event, MenuItem menuItem, Object data) { }
    @Override
    public void notifyActivity(Events event, Object data) { }

    private class TimelineDownloadRequestTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is up before the request
            // starts.
            mDialog = ProgressDialog.show(getActivity(),
                    getResources().getString(R.string.timeline_update_title),
                    getResources().getString(R.string.synchronize_updating));
            mDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the UI thread and keys the request by the doctor's id; onPostExecute does
            // nothing, so the dialog closes only when a notifyActivity event arrives.
            mTimelineManager.loadMoreDownloadRequest(mTimelineService.getDoctor().getId());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
