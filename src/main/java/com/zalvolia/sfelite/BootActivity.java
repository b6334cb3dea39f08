/*
 * Shows a boot screen, asks for runtime permissions and, once they are granted, prepares the app's
 * folders and local database before opening the login screen. Everything after the permission
 * prompt runs in init: it reads PreferencesManager, writes storage paths into it, creates those
 * folders, moves a database folder off external storage, then seeds DataLayer tables. On API 23
 * and above, init waits for onRequestPermissionsResult; below that it runs straight from onCreate.
 * Leaving the login screen out of the back stack and ignoring Back keep the user from returning
 * here.
 */
package com.zalvolia.sfelite;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.zalvolia.sfelite.activities.login.LoginActivity;
import com.zalvolia.sfelite.constants.Strings;
import com.zalvolia.sfelite.database.tables.DayTypes;
import com.zalvolia.sfelite.database.tables.Versions;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.host.request.utilities.manager.Serializable;
import com.zalvolia.sfelite.object.DayType;
import com.zalvolia.sfelite.object.utility.MockDayTypeTable;
import com.zalvolia.sfelite.utilities.CustomerDescription;
import com.zalvolia.sfelite.utilities.FileUtils;
import com.zalvolia.sfelite.utilities.preferences.PreferencesManager;

import java.io.File;
import java.io.IOException;

/**
 * Boot screen: requests permissions, prepares storage and database,
 * then opens the login screen.
 */
public class BootActivity extends FragmentActivity
{
    /**
     * Set at the start of init; the storage methods read it, so they must not run before init.
     */
    private PreferencesManager prefs;
    private static final int PERMISSION_REQUEST_CODE = 1230;
    private static final String[] permissions =
            {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO};
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_boot);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Runtime permissions exist only from API 23, so here init is deferred to the
            // permission callback; older versions grant them at install and continue at once.
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
        else
        {
            init();
        }
    }

    /**
     * Storage goes before the database because migrateDataFromSDCard moves files into the database
     * path before DataLayer.initialize opens it.
     */
    private void init() {
        prefs = PreferencesManager.getInstance(this);
        initializeStorageLocation();
        initializeDatabase();
        proceedLogin();
    }

    /**
     * put thread delay to give splash screen effect
     * and proceed login Screen
     */
    private void proceedLogin( ) {
        // A Handler built without a looper binds to the current thread's looper, the main thread
        // here, so the Runnable runs on the UI thread after 1000 ms.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent=new Intent(BootActivity.this,LoginActivity.class);

                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from login cannot
                // reopen it.
                finish();
            }
        },1000);
    }

    /**
     * Disable Back Button Press Function
     */
    @Override
    public void onBackPressed() {

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode)
        {
            case PERMISSION_REQUEST_CODE:
            {
                // Only the first result, CAMERA, decides: denying any of the others still
                // continues. An empty array, as from an interrupted request, counts as denial and
                // closes the app's boot screen.
                boolean accept = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if(accept)
                {
                    init();
                }
                else{
                    finish();
                }
            }
            break;
        }
    }

    private void initializeStorageLocation() {
        // This entry holds only the database name, not a path, unlike the four folder entries
        // below.
        prefs.putString("DATABASE_STORAGE_OPTION",Strings.DATABASE_NAME);
        // Each path is built as <filesDir>/<DATABASE_NAME>/<folder>, for example
        // <filesDir>/<DATABASE_NAME>/signatures, in the app's internal storage.
        prefs.putString("SIGNATURE_STORAGE_OPTION",getApplicationContext().getFilesDir().getAbsolutePath()+ File.separator+Strings.DATABASE_NAME+File.separator+"signatures");
        prefs.putString("ATTENDANCE_IMAGE_STORAGE_OPTION",getApplicationContext().getFilesDir().getAbsolutePath()+ File.separator+Strings.DATABASE_NAME+File.separator+"attendanceimages");
        prefs.putString("CALLNOTE_IMAGE_STORAGE_OPTION",getApplicationContext().getFilesDir().getAbsolutePath()+ File.separator+Strings.DATABASE_NAME+File.separator+"callnoteimages");
        prefs.putString("ACTIVITYNOTE_IMAGE_STORAGE_OPTION",getApplicationContext().getFilesDir().getAbsolutePath()+ File.separator+Strings.DATABASE_NAME+File.separator+"activitynoteimages");
        initializeStorageDirectories();
        // Runs after the folders exist; a migration failure is caught inside and does not stop
        // boot.
        migrateDataFromSDCard();
    }

    private void initializeStorageDirectories() {

        // An empty stored path is skipped, so no folder is created relative to the working
        // directory; mkdirs also creates missing parents and its result is ignored.
        if(prefs.getString("SIGNATURE_STORAGE_OPTION").length() > 0)
        {
            File file = new File(prefs.getString("SIGNATURE_STORAGE_OPTION"));
            if(!file.exists())
            {
                file.mkdirs();
            }
        }
        if(prefs.getString("ATTENDANCE_IMAGE_STORAGE_OPTION").length() > 0)
        {
            File file = new File(prefs.getString("ATTENDANCE_IMAGE_STORAGE_OPTION"));
            if(!file.exists())
            {
                file.mkdirs();
            }
        }
        if(prefs.getString("CALLNOTE_IMAGE_STORAGE_OPTION").length() > 0)
        {
            File file = new File(prefs.getString("CALLNOTE_IMAGE_STORAGE_OPTION"));
            if(!file.exists())
            {
                file.mkdirs();
            }
        }
        if(prefs.getString("ACTIVITYNOTE_IMAGE_STORAGE_OPTION").length() > 0)
        {
            File file = new File(prefs.getString("ACTIVITYNOTE_IMAGE_STORAGE_OPTION"));
            if(!file.exists())
            {
                file.mkdirs();
            }
        }
    }

    private void initializeDatabase() {
        // Must come first, because the row counts and table accessors below use DataLayer.
        DataLayer.initialize(this);

        // Creating customer description to display customer details in all the screens if user logged in
        CustomerDescription.getInstance(this);

        // Check for Day Types Table empty or not
        if (DataLayer.getRowCount(DayTypes.class.getSimpleName()) == 0) {
            // Load Day Types getting from mock class MockDayTypeTable
            for (Serializable day : MockDayTypeTable.getAll()) {
                DataLayer.dayType.add((DayType) day);
            }
        }
        // Check for Versions Table empty or not
        if (DataLayer.getRowCount(Versions.class.getSimpleName()) == 0) {
            // Insert application versions
            DataLayer.version.initializeVersions();
        }

        // Runs on every boot, after seeding, so freshly inserted rows are included.
        DataLayer.checkForArrayDelimiterUpgrade();
    }

    private void migrateDataFromSDCard() {
        try {
            // The source is the folder <external storage>/<DATABASE_NAME>/database; when it is
            // absent nothing is moved.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Strings.DATABASE_NAME + File.separator + "database" + File.separator);
            if (file.exists())
            {
                if (moveFile(file, getDatabasePath(Strings.DATABASE_NAME)))
                {
                    Log.d(BootActivity.this.getClass().getSimpleName(), "Database File moved to SD Card Successfully");
                }
                else
                {
                    Log.d(BootActivity.this.getClass().getSimpleName(), "Database File could not be moved to SD Card");
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including an IOException from moveFile, is printed and boot carries on.
            e.printStackTrace();
        }
    }

    /**
     * Tries a plain rename first; when that fails, a folder is rebuilt at dst and each child moved
     * recursively, and a file is copied then deleted. Example: folder with a and b, rename fails,
     * dst is created, a and b move to dst/a and dst/b, then the empty source is deleted. The first
     * failure returns false and leaves any already moved children at dst.
     */
    private static boolean moveFile(File src, File dst) throws IOException {
        if (src.renameTo(dst)) {
            return true;
        }
        if (src.isDirectory()) {
            if (!dst.exists() && !dst.mkdirs()) {
                return false;
            }
            File[] children = src.listFiles();
            if (children == null) {
                return false;
            }
            for (File child : children) {
                if (!moveFile(child, new File(dst, child.getName()))) {
                    return false;
                }
            }
            return src.delete();
        }
        FileUtils.copy(src, dst);
        return src.delete();
    }
}
