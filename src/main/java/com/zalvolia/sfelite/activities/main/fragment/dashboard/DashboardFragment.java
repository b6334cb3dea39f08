/*
 * Shows a status dashboard built from line and bar graph cards and drives its download and refresh
 * cycle. After the activity exists it creates DashboardService, sets the toolbar and hands it to
 * MainActivity, then starts a download. The service reports through onDashboardDownloadResult,
 * which runs DataLoader to rebuild the cards from stored data on the UI thread, stamp the sync
 * date and leave refresh mode. Cancel shows the stored data at once, marks a warning and sets
 * cancelLoader so the late download result does not render a second time. While refreshing, the
 * sync button and drawer are disabled and the loading panel replaces the dashboard.
 */
package com.zalvolia.sfelite.activities.main.fragment.dashboard;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.main.MainActivity;
import com.zalvolia.sfelite.activities.main.fragment.dashboard.graph.DashboardBarGraphComponent;
import com.zalvolia.sfelite.activities.main.fragment.dashboard.graph.DashboardLineGraphComponent;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.Dashboard;
import com.zalvolia.sfelite.utilities.Notifier;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class DashboardFragment extends Fragment implements Notifier, DashboardService.DashboardServiceListener {

    private View mView;
    private DashboardService mDashboardService;
    private AppCompatImageButton ibSync;
    private MaterialButton mbCancel;
    private Toolbar toolbar;
    private ProgressDialog mProgressDialog;
    /**
     * Set by cancelDataLoader and consumed by the next onDashboardDownloadResult, which clears it
     * and skips the reload because cancel already ran the loader.
     */
    private boolean cancelLoader = false;
    private DataLoader mDataLoader;
    private LinearLayout container;
    private TextView tvLoading;
    private RelativeLayout rvLoading;
    private ScrollView svDashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        initUI();
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDashboardService = new DashboardService(getContext(), this);
        mProgressDialog = new ProgressDialog(getActivity());

        setupToolbar();
        ((MainActivity)getActivity()).setToolbar(toolbar);

        processDashboardDownload();
    }

    private void setupToolbar() {
        // A module name stored under "STATUS_SUMMARY" overrides the default title when one exists.
        String moduleName = DataLayer.module.getName("STATUS_SUMMARY");
        toolbar.setTitle(moduleName == null ? getContext().getString(R.string.dashboard_title) : moduleName);

        String lastSyncDate = mDashboardService.getDashboardLastSyncDate();
        // A missing sync date becomes an empty string, so the subtitle shows the format text
        // without the word null.
        toolbar.setSubtitle(String.format(getContext().getResources().getString(R.string.dashboard_last_sync_date), lastSyncDate == null ? "" : lastSyncDate));
    }

    private void exectueDataLoader() {
        // Once rendering from stored data starts, there is no download left to cancel.
        mbCancel.setVisibility(View.GONE);
        mDataLoader = new DataLoader();
        mDataLoader.execute();
    }

    private class DataLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            enableRefreshMode(true, getString(R.string.dashboard_refresh_title) + "\n" + getString(R.string.wait));
        }

        @Override
        protected Void doInBackground(Void... arg) {
            // doInBackground does no work itself; publishProgress moves control to
            // onProgressUpdate, which runs on the UI thread where generateDashboard may touch
            // views.
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            generateDashboard();
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            // The sync date is stamped after both a normal download and a cancel, then the
            // subtitle is rebuilt from it and refresh mode ends.
            mDashboardService.updateLastSyncDate();
            setupToolbar();
            enableRefreshMode(false, null);
        }
    }

    private void initUI() {
        toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        container = (LinearLayout) mView.findViewById(R.id.llDashboardContainer);
        container.setOrientation(LinearLayout.VERTICAL);

        ibSync = (AppCompatImageButton) mView.findViewById(R.id.ibSync);
        mbCancel = (MaterialButton) mView.findViewById(R.id.mbCancel);

        tvLoading = (TextView) mView.findViewById(R.id.tvLoading);
        rvLoading = (RelativeLayout) mView.findViewById(R.id.rvLoading);

        svDashboard = (ScrollView) mView.findViewById(R.id.svDashboard);

        ibSync.setOnClickListener(view -> {
            processDashboardDownload();
        });

        mbCancel.setOnClickListener(view -> {
            cancelDataLoader();
        });
    }

    private void generateDashboard() {
        // Clearing first keeps repeated syncs from stacking duplicate cards; cards are added in
        // the order fetchDashboardData returns them.
        container.removeAllViews();
        List<Dashboard> dashboardArrayList = mDashboardService.fetchDashboardData();
        for (Dashboard dashboard : dashboardArrayList) {
            container.addView(getDashboardView(dashboard));
        }
    }

    private CardView getDashboardView(Dashboard dashboard) {
        View graphView = null;
        // 1 = line graph, 2 = bar graph; other types produce no view
        switch (dashboard.getType()) {
            case 1: graphView = new DashboardLineGraphComponent(getContext(), dashboard, this, false).generateView();
                break;
            case 2: graphView = new DashboardBarGraphComponent(getContext(), dashboard, this, false).generateView();
                break;
        }

        if (graphView != null) {
            CardView cardView = new CardView(getContext());
            cardView.setRadius(10f);
            cardView.setCardElevation(2f);
            cardView.setMaxCardElevation(4f);
            // Full width and wrapped height let the cards stack in the vertical container, and the
            // graph inside gets the same sizing.
            cardView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Compat padding makes CardView reserve room for its shadow on every API level, so the
            // elevation shows without clipping.
            cardView.setUseCompatPadding(true);
            cardView.setPreventCornerOverlap(true);
            cardView.setCardBackgroundColor(getResources().getColor(android.R.color.white));

            graphView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            cardView.addView(graphView);
            return cardView;
        }
        return null;
    }

    private void cancelDataLoader() {
        // The flag comes first so the pending download's callback is ignored; the warning is
        // recorded and the sync icon recoloured before stored data is rendered.
        cancelLoader = true;
        mDashboardService.setDashboardWarning(true);
        toggleWarning();
        exectueDataLoader();
    }

    private void showProgressDialog(String title, String message) {
        if (!mProgressDialog.isShowing()) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle(title);
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getResources().getString(R.string.cancel), (dialog, id) -> {
                dialog.dismiss();
                cancelDataLoader();
            });
            mProgressDialog.show();
        }
    }

    private void toggleWarning() {
        if (mDashboardService.hasDashboardWarning()) {
            // A red tint marks that the shown data came from a cancelled download; white means no
            // warning.
            ibSync.setColorFilter(getActivity().getResources().getColor(R.color.md_red_800));
        } else {
            ibSync.setColorFilter(getActivity().getResources().getColor(R.color.md_white_1000));
        }
    }

    private void processDashboardDownload() {
        // The cancel button is visible only during the download phase; exectueDataLoader hides it
        // again.
        mbCancel.setVisibility(View.VISIBLE);
        enableRefreshMode(true, "Downloading Data\n" + getString(R.string.wait));
        // The result arrives later through onDashboardDownloadResult rather than as a return
        // value.
        mDashboardService.downloadDashboardData();
    }

    /**
     * true sets the message, disables sync, slides the dashboard out, shows the loading panel and
     * locks the drawer; false reverses all of it but ignores message, so null is accepted.
     */
    private void enableRefreshMode(boolean status, String message) {
        if (status) {
            tvLoading.setText(message);
            ibSync.setEnabled(false);
            showDashboardAnim(false);
            rvLoading.setVisibility(View.VISIBLE);
            ((MainActivity)getActivity()).setDrawerState(false);
        } else {
            ibSync.setEnabled(true);
            showDashboardAnim(true);
            rvLoading.setVisibility(View.GONE);
            ((MainActivity)getActivity()).setDrawerState(true);
        }
    }

    private void showDashboardAnim(boolean show) {
        Slide slide = new Slide();
        slide.setDuration(300);
        slide.addTarget(R.id.svDashboard);
        slide.addTarget(R.id.rvLoading);

        // Starting the transition on the scroll view's parent animates the visibility change below
        // as a 300 ms slide.
        TransitionManager.beginDelayedTransition((ViewGroup) svDashboard.getParent(), slide);
        svDashboard.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        ((MainActivity)getActivity()).setToolbar(null); //send reference to empty.
        super.onDestroyView();
    }

    @Override
    public void onDashboardDownloadResult(boolean status) {
        // status is not checked; success and failure both reload stored data. Example: the user
        // cancels, the loader renders, then the download finishes and only the flag is cleared, so
        // there is no second render.
        if (cancelLoader) {
            cancelLoader = false;
        } else {
            exectueDataLoader();
            toggleWarning();
        }
    }

    @Override
    public void notifyActivity() { }
    @Override
    public void notifyActivity(Events event) { }
    @Override
    public void notifyActivity(Events event, MenuItem menuItem, Object data) { }
    @Override
    public void notifyActivity(Events event, String content) { }
    @Override
    public void notifyActivity(Events event, Object data) { }
}
