/*
 * Shows one doctor in a tabbed pager, using the doctor id, mapping id and editable flag from the
 * launching intent. ContactInfoDetailService loads the doctor and the mapping before the layout is
 * set, so the toolbar and fragments can read them. The detail tab is always added; the timeline
 * tab is added only when editable, otherwise the tab strip is hidden. Edits reported by the detail
 * fragment through onContactInfoUpdated are passed on to the timeline as a refresh event.
 */
package com.zalvolia.sfelite.activities.main.fragment.contactinfo.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.main.fragment.contactinfo.detail.tabs.contactdetail.ContactDetailFragment;
import com.zalvolia.sfelite.activities.main.fragment.contactinfo.detail.tabs.timeline.TimelineFragment;
import com.zalvolia.sfelite.constants.Events;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoDetailActivity extends AppCompatActivity implements ContactDetailFragment.ContactDetailFragmentListener {

    private ContactDetailFragment contactDetailFragment;
    private TimelineFragment timelineFragment;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ContactInfoDetailService mContactInfoDetailService;
    private boolean mEditable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get data
        Intent i = getIntent();
        // Missing extras fall back to 0 ids and false, and false leaves out the timeline tab.
        long doctorId = i.getLongExtra("3T05", 0);
        long instDocId = i.getLongExtra("3J34", 0);
        mEditable = i.getBooleanExtra("EDITABLE", false);
        // init data
        mContactInfoDetailService = new ContactInfoDetailService(doctorId, instDocId);
        // init UI
        setContentView(R.layout.activity_contact_info_detail);
        // init title
        setupToolbar();
        // init viewpager
        setupViewPager();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title, the subtitle and the back navigation are set only when an action bar exists;
        // the subtitle is the specialization name the service copied onto the doctor.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(mContactInfoDetailService.getDoctor().getName());
            getSupportActionBar().setSubtitle(mContactInfoDetailService.getDoctor().getSpecialization());
            toolbar.setNavigationOnClickListener(view -> finish());
        }
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        // The tabs take their labels from the adapter's getPageTitle once the adapter is set.
        tabLayout.setupWithViewPager(viewPager);

        // init fragments
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The activity passes itself as the listener, so edits come back through
        // onContactInfoUpdated.
        contactDetailFragment = new ContactDetailFragment(
                mContactInfoDetailService.getDoctor(),
                mContactInfoDetailService.getInstitutionDoctorMap(),
                mEditable,
                this);
        adapter.addFragment(contactDetailFragment, getResources().getString(R.string.detail_title));

        if(mEditable){
            timelineFragment = new TimelineFragment(mContactInfoDetailService.getDoctor());
            adapter.addFragment(timelineFragment, getResources().getString(R.string.timeline_title));
        }else {
            // With only the detail page there is nothing to switch between, so the tab strip is
            // hidden.
            tabLayout.setVisibility(View.GONE);
        }
        // set view adapter
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    /**
     * CONTACT DETAIL LISTENERS
     **/
    @Override
    public void onContactInfoUpdated() {
        //notify timeline
        if(timelineFragment!=null){
            // timelineFragment exists only in editable mode, so in read-only mode update events
            // stop here.
            timelineFragment.notifyActivity(Events.REFRESH,null);
        }

    }

    /**
     * Keeps pages and titles in two parallel lists; addFragment appends to both, so a position
     * gives a matching page and title, and all pages are added before setAdapter.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
