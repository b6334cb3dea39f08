/*
 * Shows one image full screen and, when asked, lets the user confirm or cancel it. Callers launch
 * it through getActivityIntent with either a file path, internal directory and title, or a Uri.
 * onCreate reads those extras and wires the OK and Cancel buttons, then loadImage picks the
 * source, trying the Uri first. On OK the launch values are echoed back under the RESULT_ keys, so
 * the caller learns which image was accepted.
 */
package com.zalvolia.sfelite.activities.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.zalvolia.sfelite.R;

import java.io.File;

/**
 * This activity views an image either from its internal or external directory.
 */
public class ViewImageActivity extends AppCompatActivity {
    /**
     * Constants
     */
    public static final String PARAM_PATH = "path";
    /**
     * The getActivityIntent overloads never put PARAM_IS_CACHE or PARAM_SHOW_CONTROLS, so both
     * read as false unless a caller adds them to the intent itself.
     */
    public static final String PARAM_INTERNAL_DIRECTORY = "paramInternalDirectory";
    public static final String PARAM_IS_CACHE = "paramIsCache";
    public static final String PARAM_SHOW_CONTROLS = "paramShowControls";
    public static final String PARAM_TITLE =  "title";
    public static final String PARAM_URI = "paramUri";

    /**
     * Result keys sent on OK, each mirroring one launch extra; a value never supplied comes back
     * null, except RESULT_IS_CACHE, which falls back to false.
     */
    public static final String RESULT_FILENAME = "resultFilename";
    public static final String RESULT_DIRECTORY = "resultDirectory";
    public static final String RESULT_IS_CACHE = "resultIsCache";
    public static final String RESULT_URI = "resultUri";

    /**
     * UI
     */
    private ImageView ivResultImage;

    public static Intent getActivityIntent(Context context, String path, String internalDirectory) {
        return getActivityIntent(context, path, internalDirectory, null);
    }

    /**
     * The path is what loadImage later opens as a File; internalDirectory is never read here
     * except to be passed back in the result.
     */
    public static Intent getActivityIntent(Context context, String path, String internalDirectory, String title) {
        return new Intent(context, ViewImageActivity.class)
                .putExtra(PARAM_PATH, path)
                .putExtra(PARAM_INTERNAL_DIRECTORY, internalDirectory)
                .putExtra(PARAM_TITLE, title);
    }

    /**
     * When this Uri is present, loadImage uses it and ignores any path.
     */
    public static Intent getActivityIntent(Context context, Uri uri) {
        return new Intent(context, ViewImageActivity.class)
                .putExtra(PARAM_URI, uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_view);
        setSystemUiListener();
        // Set before the getSupportActionBar check so that the call returns this toolbar's bar.
        setSupportActionBar(findViewById(R.id.toolbarViewImage));
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // PARAM_TITLE is only filled by the four-argument getActivityIntent; otherwise the extra
        // is null.
        setTitle(getIntent().getStringExtra(PARAM_TITLE));
        ivResultImage = findViewById(R.id.ivResultImage);

        // The controls are only made visible when the launch asks for them; otherwise they keep
        // the visibility the layout gives them.
        LinearLayout llViewImageControls = findViewById(R.id.llViewImageControls);
        // Check if we are to show controls
        if(getIntent().getBooleanExtra(PARAM_SHOW_CONTROLS, false)) {
            llViewImageControls.setVisibility(View.VISIBLE);
        }
        TextView tvCancel = findViewById(R.id.tvViewImageCancel);
        TextView tvOk = findViewById(R.id.tvViewImageOk);
        tvCancel.setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        // CameraActivity reads RESULT_FILENAME from this result, and it holds the full path passed
        // in, not a bare file name.
        tvOk.setOnClickListener(view -> {
            setResult(RESULT_OK, new Intent()
                .putExtra(RESULT_FILENAME, getPath())
                .putExtra(RESULT_DIRECTORY, getInternalDirectory())
                .putExtra(RESULT_IS_CACHE, getIsCache())
                .putExtra(RESULT_URI, getUri())
            );
            finish();
        });

        loadImage();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus) {
            hideSystemUi();
        }
    }

    private void setSystemUiListener() {
        View decorView = getWindow().getDecorView();
        if(decorView == null) return;
        // When the bars become visible, hide them again after a short delay.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                // Only the fullscreen flag is checked: when it is clear the bars are showing, and
                // hideSystemUi runs again 500 ms later on this thread's looper.
                new Handler().postDelayed(this::hideSystemUi, 500);
            }
        });
    }

    /**
     * IMMERSIVE_STICKY lets a swipe show the bars for a while; the listener above and each regain
     * of focus then apply these flags again.
     */
    private void hideSystemUi() {
        Window window = getWindow();
        if(window == null) return;
        View decorView = window.getDecorView();
        if(decorView == null) return;
        decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    /**
     * A Uri extra wins; without one, the path extra must name an existing file, or the activity
     * finishes without loading anything.
     */
    private void loadImage() {
        Uri uri = getUri();
        if(uri != null) {
            if(uri.getScheme() == null) {
                String newPath = "file://" + uri.toString();
                Glide.with(ivResultImage).load(newPath).into(ivResultImage);
            } else {
                Glide.with(ivResultImage).load(uri).into(ivResultImage);
            }
            return;
        }
        String path = getPath();
        if(path == null) {
            kill();
            return;
        }
        if(path != null) {
            File imgFile = new File(path);
            if (!imgFile.exists()) {
                kill();
                finish();
            } else {
                Glide.with(ivResultImage).load(imgFile).into(ivResultImage);
            }
        }
    }

    /**
     * Each call reads the intent again, so loadImage and the OK handler see the same launch value.
     */
    private String getPath() {
        return getIntent().getStringExtra(PARAM_PATH);
    }

    private String getInternalDirectory() {
        return getIntent().getStringExtra(PARAM_INTERNAL_DIRECTORY);
    }

    private Boolean getIsCache() {
        return getIntent().getBooleanExtra(PARAM_IS_CACHE, false);
    }

    /**
     * Any exception while unparcelling is turned into null, which makes loadImage fall back to the
     * path.
     */
    private Uri getUri() {
        if(getIntent().hasExtra(PARAM_URI)) {
            try {
                return getIntent().getParcelableExtra(PARAM_URI);
            } catch(Exception ignored) {
                return null;
            }
        }
        return null;
    }

    private void kill() {
        finish();
    }

    /**
     * The up arrow acts like the back button, so the activity closes with whatever result has been
     * set, or RESULT_CANCELED if none has.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
