/*
 * Hosts a single UtilityFragment in a frame container and lets a toolbar supplied from outside
 * become the action bar. onCreate inflates the layout, looks up the container, then adds the
 * fragment. setToolbar is public and does nothing until it is called with a toolbar.
 */
package com.zalvolia.sfelite.activities.utilities;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.BaseActivity;
import com.zalvolia.sfelite.activities.main.fragment.utilities.UtilityFragment;

public class UtilityActivity extends BaseActivity {
    private FrameLayout flUtilityFragmentContainer;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_utility);
        initUserInterface();
        setupUtilityFragment();
    }

    private void initUserInterface() {
        flUtilityFragmentContainer = findViewById(R.id.flUtilityFragmentContainer);
    }

    /**
     * Uses add rather than replace, so the fragment goes into the container alongside anything
     * already there; commit schedules the transaction rather than running it at once.
     */
    private void setupUtilityFragment() {
        getSupportFragmentManager().beginTransaction().add(R.id.flUtilityFragmentContainer, new UtilityFragment()).commit();
    }

    /**
     * A null toolbar is ignored; otherwise it must become the support action bar first, so the
     * following getSupportActionBar calls act on it, and its navigation click finishes the
     * activity.
     */
    public void setToolbar(Toolbar toolbar) {
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.utilities));
            toolbar.setNavigationOnClickListener(view -> finish());
        }
    }
}
