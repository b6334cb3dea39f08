/*
 * Runs the main screen as a navigation drawer around one content area, nav_host_fragment, whose
 * fragment is swapped as drawer items are picked. onCreate sets the layout, creates MainService
 * (which clears old posts at once), shows the dashboard, renames drawer items from the stored
 * module list, fills the drawer header from preferences and then opens the attendance dialog.
 * Drawer picks either replace the fragment, open the attendance dialog, start a sync or finish the
 * activity. setToolbar and setDrawerState let other code attach a drawer toggle or lock the
 * drawer, and the drawerLocked flag they share also decides what the back button does.
 */
package com.zalvolia.sfelite.activities.main;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.BaseActivity;
import com.zalvolia.sfelite.activities.main.fragment.acp.ACPFragment;
import com.zalvolia.sfelite.activities.main.fragment.attendance.AttendanceDialog;
import com.zalvolia.sfelite.activities.main.fragment.contactinfo.ContactInfoFragment;
import com.zalvolia.sfelite.activities.main.fragment.dashboard.DashboardFragment;
import com.zalvolia.sfelite.activities.main.fragment.mcp.MCPFragment;
import com.zalvolia.sfelite.activities.main.fragment.utilities.UtilityFragment;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.object.Module;
import com.zalvolia.sfelite.utilities.DateUtils;
import com.zalvolia.sfelite.utilities.DeviceManager;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.SynchronizeUtility;
import com.zalvolia.sfelite.utilities.locations.LocationUtility;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;
import com.google.android.material.navigation.NavigationView;

import java.util.List;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        Notifier {

    /**
     * Created in onCreate before processModuleNames, which reads the module list through it.
     */
    private MainService mainService;

    private FrameLayout frameLayout;
    private DrawerLayout drawer;
    /**
     * Kept in step with the lock mode set by setDrawerState so onBackPressed can honour a locked
     * drawer.
     */
    private boolean drawerLocked = false;

    /**
     * This overload only forwards to the superclass; all screen setup happens in the single-Bundle
     * onCreate.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstances, @Nullable PersistableBundle persistableBundle) {
        super.onCreate(savedInstances, persistableBundle);

    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_main);

        // Called only for what getting the instance sets up; the returned object is not kept.
        LocationUtility.getInstance();

        // The MainService constructor runs the post cleanup right away, and it must exist before
        // processModuleNames.
        mainService = new MainService(this);

        frameLayout = findViewById(R.id.nav_host_fragment);
        drawer = findViewById(R.id.drawer_layout);

        setupInitialFragment();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // setChecked only marks the item; it does not call onNavigationItemSelected, so the
        // fragment shown by setupInitialFragment stays in place.
        navigationView.getMenu().getItem(0).setChecked(true);

        processModuleNames(navigationView);
        processDrawerDetails(navigationView);

        // Shown on every run of onCreate, so a recreated activity shows it again.
        AttendanceDialog attendanceDialog = new AttendanceDialog();
        attendanceDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Returning false keeps the options menu from being shown, so the menu inflated in
        // onCreateOptionsMenu never appears.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never leaves the screen: unlocked it opens or closes the
        // drawer, locked it does nothing; leaving goes through the logout item.
        if (!drawerLocked) {
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            } else {
                drawer.openDrawer(Gravity.START);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Item ids not listed here change nothing except closing the drawer; returning true shows
        // the picked item as selected.
        switch (menuItem.getItemId()) {
            case R.id.nav_acp:
                replaceFragment(new ACPFragment());
                break;
            case R.id.nav_attendance:
                new AttendanceDialog().show(getSupportFragmentManager(), null);
                break;
            case R.id.nav_contact_info:
                replaceFragment(new ContactInfoFragment());
                break;
            case R.id.nav_dashboard:
                replaceFragment(new DashboardFragment());
                break;
            case R.id.nav_logout:
                // Logout only finishes this activity; no stored preferences are cleared here.
                finish();
                break;
            case R.id.nav_mcp:
                replaceFragment(new MCPFragment());
                break;
            case R.id.nav_sync:
                // This activity is passed as both context and notifier, so sync results arrive at
                // the notifyActivity overloads below, which take no action.
                new SynchronizeUtility(this, this).syncAll();
                break;
            case R.id.nav_utilities:
                replaceFragment(new UtilityFragment());
                break;
        }
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    private void setupInitialFragment() {
        replaceFragment(new DashboardFragment());
    }

    /**
     * replace removes the current fragment and nothing goes on the back stack, so there is no
     * fragment history; commit throws if called after the activity state is saved.
     */
    protected void replaceFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.nav_host_fragment, fragment).commit();
    }

    /**
     * Retitles drawer items by each module's code, e.g. a module with code "MCP" and name "Visits"
     * retitles nav_mcp to "Visits". Codes not listed are skipped, a null or empty list keeps the
     * default titles, and with duplicate codes the last module wins.
     */
    private void processModuleNames(NavigationView navigationView) {
        Menu nav_Menu = navigationView.getMenu();
        List<Module> modules = mainService.getModules();
        if (modules != null && modules.size() > 0) {
            for (Module module: modules) {
                String code = module.getCode();
                switch (code) {
                    case "ACP":
                        nav_Menu.findItem(R.id.nav_acp).setTitle(module.getName());
                        break;
                    case "MCP":
                        nav_Menu.findItem(R.id.nav_mcp).setTitle(module.getName());
                        break;
                    case "STATUS_SUMMARY":
                        nav_Menu.findItem(R.id.nav_dashboard).setTitle(module.getName());
                        break;
                    case "DOCTOR_INFO":
                        nav_Menu.findItem(R.id.nav_contact_info).setTitle(module.getName());
                        break;
                    case "TOOL":
                        nav_Menu.findItem(R.id.nav_utilities).setTitle(module.getName());
                        break;
                }
            }
        }
    }

    /**
     * Fills the header's three text views: "PMRNAME (USERNAME)" from preferences, the app name
     * with its version, and the last sync date.
     */
    private void processDrawerDetails(NavigationView nav_view) {
        View headerView;
        headerView = nav_view.getHeaderView(0);

        PreferencesManager prefs = PreferencesManager.getInstance(this);

        TextView tvTitle = headerView.findViewById(R.id.tvTitle);
        tvTitle.setText(prefs.getString("PMRNAME") + " (" + prefs.getString("USERNAME") + ")");
        TextView tvDetail = headerView.findViewById(R.id.tvDetail);
        tvDetail.setText(getString(R.string.app_name) + " " + DeviceManager.getAppVersion(this));
        TextView tvLastSyncDate = headerView.findViewById(R.id.tvLastSyncDate);

        // The stored LAST_SYNC_DATE is handed to DateUtils.convertToString with both patterns, and
        // the result follows the last_sync_date label.
        tvLastSyncDate.setText(getString(R.string.last_sync_date) + " " +
                DateUtils.convertToString(prefs.getString("LAST_SYNC_DATE"),
                        "MMMM dd, yyyy HH:mm:ss",
                        "MMM d, yyyy (h:mm a)"));
    }

    /**
     * Attaches a drawer toggle to the given toolbar; syncState sets its indicator to the drawer's
     * current open or closed state.
     */
    public void setToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
        } else {
            drawer.addDrawerListener(null);
        }
    }

    /**
     * Locking closed stops swipes from opening the drawer, and drawerLocked also makes back do
     * nothing.
     */
    public void setDrawerState(boolean isEnabled) {
        if (isEnabled) {
            drawerLocked = false;
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLocked = true;
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void notifyActivity(Events events, String pushData) {

    }

    @Override
    public void notifyActivity() {

    }

    @Override
    public void notifyActivity(Events events, MenuItem item, Object pushData) {

    }

    @Override
    public void notifyActivity(Events events, Object pushData) {

    }

    @Override
    public void notifyActivity(Events events) {

    }
}
