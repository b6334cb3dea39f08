package com.zalvolia.sfelite.activities.utilities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.utilities.UxUtils;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.List;
import java.util.UUID;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * This activity holds the logic of taking a photo.
 *
 * It handles the saving of `ImageCacheDirectory` & `taking photo`
 */

public class CameraActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Codes
     */
    private static final int REQUEST_PERMISSION_CODE = 0x00;
    /**
     * Request code for the ViewImageActivity round trip. onActivityResult acts only on this code.
     */
    private static final int REQUEST_CONFIRM_IMAGE = 0X01;

    /**
     * Constants
     */
    public static final String RESULT_FILENAME = "resultFilename";

    /**
     * UIs
     */
    private PreviewView viewFinder;
    private AppCompatSeekBar seekbarCamera;
    private AppCompatImageButton ibTakePhoto;
    private AppCompatImageButton ibChangeCamera;
    private AppCompatImageButton ibClose;

    /**
     * CameraX
     */
    private ImageCapture imageCapture = null;
    private Camera camera = null;
    private Preview preview;
    /**
     * Starts on the back camera. changeCamera compares by reference against the two DEFAULT_
     * constants, so only those values should be assigned here.
     */
    private CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
    private File imageCacheDirectory;

    /**
     * Event Listeners
     */
    private OrientationEventListener orientationEventListener;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setSystemUiListener();
        setContentView(R.layout.activity_camera);

        initializeUI();
        initializeCacheDirectory();
        // Without camera permission, the camera starts later from onPermissionsGranted.
        if(hasPermission()) {
            startCamera();
        } else {
            EasyPermissions.requestPermissions(this, "Enable camera permission", REQUEST_PERMISSION_CODE, Manifest.permission.CAMERA);
        }

        // Set the listener for camera button rotation
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {

                CameraActivity.this.onDeviceRotated(orientation);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();

        orientationEventListener.enable();
    }

    @Override
    protected void onResume() {
        super.onResume();

        enableClickListener(true);
        orientationEventListener.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();

        orientationEventListener.disable();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Re-apply immersive mode each time the window regains focus, e.g. after the permission
        // dialog or on return from the viewer.
        if(hasFocus) {
            hideSystemUI();
        }
    }

    /**
     * Registers a system UI visibility listener; visibility changes are ignored.
     */
    private void setSystemUiListener() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
        });
    }

    /**
     * Hides virtual buttons
     */
    final void hideSystemUI() {
        // Package-private so HideSystemUiRunnable can call it.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    /**
     * Initializes the UIs
     */
    private void initializeUI() {
        viewFinder = findViewById(R.id.viewFinder);
        seekbarCamera = findViewById(R.id.seekbarCamera);
        ibTakePhoto = findViewById(R.id.ibTakePhoto);
        ibChangeCamera = findViewById(R.id.ibChangeCamera);
        ibClose = findViewById(R.id.ibClose);
    }

    /**
     * Creates the cache directory would container captured photos
     */
    private void initializeCacheDirectory() {
        this.imageCacheDirectory = new File(getCacheDir(), "cacheimages");
        if(!imageCacheDirectory.exists()) imageCacheDirectory.mkdirs();
    }

    /**
     * Starts the camera for capturing of photos. Uses CAMERAX.
     */
    private void startCamera() {
        try {
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
            // The provider arrives asynchronously, and setupCamera runs on the main thread once it
            // is ready. Every call, including from changeCamera, binds the camera anew.
            cameraProviderFuture.addListener(() -> setupCamera(cameraProviderFuture), ContextCompat.getMainExecutor(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unbinds the currently bound camera lifecycles, creates a new `preview` Object,
     * `imageCapture` Object, binds the said Objects to the camera, and the lifecycle
     * thereafter.
     * @param cameraProviderFuture contains the camera instance.
     */
    private void setupCamera(ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        try {
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            // Unbind first so a restart after changeCamera replaces the use cases bound to the
            // previous camera instead of adding to them.
            cameraProvider.unbindAll();
            preview = new Preview.Builder().build();
            // Each rebind builds a fresh ImageCapture without the target rotation set by
            // onDeviceRotated. It gets one again on the next handled orientation event.
            imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build();

            camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
            // Zoom is wired to this camera instance, so the seekbar listener is replaced on every
            // rebind.
            setZoomControl(camera);
            preview.setSurfaceProvider(viewFinder.getSurfaceProvider());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Enables or disables the UI buttons of this activity
     * @param enable indicated whether the buttons should be enabled or disabled
     */
    private void enableClickListener(boolean enable) {
        if(enable) {
            ibTakePhoto.setOnClickListener(view -> takePhoto());
            ibChangeCamera.setOnClickListener(view -> changeCamera());
            ibClose.setOnClickListener(view -> finish());
        } else {
            ibTakePhoto.setOnClickListener(null);
            ibChangeCamera.setOnClickListener(null);
            ibClose.setOnClickListener(null);
        }
    }

    /**
     * Takes a photo, displays it for the user, so that the user can accept or decline
     * it. The photo is saved in the cache directory.
     */
    private void takePhoto() {
        // Buttons stay disabled until capture fails or onResume runs after the viewer closes. This
        // blocks double captures and camera switches during a capture.
        enableClickListener(false);
        // Null until setupCamera has bound the camera. A tap before that does nothing, and the
        // buttons stay disabled until the next onResume.
        if(imageCapture != null) {
            final File photoFile = getImageFile();
            ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).build();
            imageCapture.takePicture(outputFileOptions, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
                @Override
                public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
                    Intent ivImageViewerIntent = new Intent(CameraActivity.this, ViewImageActivity.class);
                    ivImageViewerIntent.putExtra(ViewImageActivity.PARAM_PATH, photoFile.getAbsolutePath());
                    ivImageViewerIntent.putExtra(ViewImageActivity.PARAM_SHOW_CONTROLS, true);
                    ivImageViewerIntent.putExtra(ViewImageActivity.PARAM_IS_CACHE, true);
                    // When the user accepts, the viewer returns the path in
                    // ViewImageActivity.RESULT_FILENAME.
                    startActivityForResult(ivImageViewerIntent, REQUEST_CONFIRM_IMAGE);
                }

                @Override
                public void onError(@NonNull ImageCaptureException exception) {
                    UxUtils.toast(CameraActivity.this, getString(R.string.something_went_wrong));
                    enableClickListener(true);
                }
            });
        }
    }

    /**
     * Gets the filepath for saving the temporary photo in the app's cache directory.
     * @return File which points to the a filepath in the said app's cache folder, to store a temporary photo.
     */
    private File getImageFile() {
        // With dashes removed the name is 32 hex characters plus ".jpg". Each shot gets a random
        // name, so earlier photos are not overwritten.
        String fileName = UUID.randomUUID().toString().replaceAll("-", "");
        return new File (imageCacheDirectory + File.separator + fileName + ".jpg");
    }

    /**
     * Changes the camera mode from front to back and vice versa.
     */
    private void changeCamera() {
        // Compared by reference: any selector other than DEFAULT_BACK_CAMERA switches to the back
        // camera.
        if(cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
        } else {
            cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
        }
        // We are inferring that there was indeed a change in camera.
        startCamera();
    }

    /**
     * Sets the minimum and maximum zoom control values of this camera.
     * @param camera contains the default implementation of camera
     */
    private void setZoomControl(Camera camera) {
        // Both ratios are 0 when no zoom state is available yet, which makes them equal and hides
        // the seekbar.
        final float minZoom = getMinZoomRatio(camera);
        float maxZoom = getMaxZoomRatio(camera);
        if(minZoom == maxZoom) {
            seekbarCamera.setVisibility(View.GONE);
        } else {
            seekbarCamera.setVisibility(View.VISIBLE);
        }
        // apply the zoom of the current seekbar position
        camera.getCameraControl().setZoomRatio((seekbarCamera.getProgress() + 25) / 25f);
        // Progress p maps to ratio (p + 25) / 25, so 0 gives 1.0x and 25 gives 2.0x. Max is
        // (round(maxZoom) - 1) * 25: maxZoom 8.0 gives 175, i.e. 8.0x, while 2.4 rounds to 2 and
        // stops at 2.0x. Ratios below 1.0x are never requested. The previous position is applied
        // before setMax, so the zoom carries over after a camera switch.
        seekbarCamera.setMax((Math.round(maxZoom) - 1) * 25);
        seekbarCamera.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    camera.getCameraControl().setZoomRatio((progress + 25) / 25f);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    private float getMinZoomRatio(Camera camera) {
        ZoomState zoomState = getZoomState(camera);
        return zoomState == null ? 0 : zoomState.getMinZoomRatio();
    }

    private float getMaxZoomRatio(Camera camera) {
        ZoomState zoomState = getZoomState(camera);
        return zoomState == null ? 0 : zoomState.getMaxZoomRatio();
    }

    /**
     * Current LiveData value, which can be null before the camera has published a zoom state.
     */
    private ZoomState getZoomState(Camera camera) {
        return camera.getCameraInfo().getZoomState().getValue();
    }

    // When the device is rotated, rotate the camera buttons
    private void onDeviceRotated(int orientation) {
        // Only multiples of 10 are handled, which limits updates. ORIENTATION_UNKNOWN (-1) is
        // dropped too, since -1 % 10 is -1.
        if(orientation % 10 != 0) return;
        // 45–134 turns the buttons -90°, 225–324 turns them +90°, and below 45 or above 325 resets
        // them. 135–224 matches neither inner branch, so buttons and capture rotation keep their
        // last values.
        if(orientation >= 45 && orientation <= 325) {
            if(orientation >= 45 && orientation <= 134) {
                UxUtils.rotate(ibTakePhoto,-90f);
                UxUtils.rotate(ibChangeCamera, -90f);
            } else if(orientation >= 225 && orientation <= 324) {
                UxUtils.rotate(ibTakePhoto,90f);
                UxUtils.rotate(ibChangeCamera, 90f);
            }
        } else {
            UxUtils.rotate(ibTakePhoto,0f);
            UxUtils.rotate(ibChangeCamera, 0f);
        }
        // Set the camera image rotation
        if(orientation >= 45 && orientation <= 325) {
            if(orientation >= 45 && orientation <= 134) {
                setImageRotation(Surface.ROTATION_270);
            } else if(orientation >= 225 && orientation <= 324) {
                setImageRotation(Surface.ROTATION_90);
            }
        } else {
            setImageRotation(Surface.ROTATION_0);
        }
    }

    /**
     * Set the rotation of the captured photo
     * @param rotation constant value of ROTATION_
     */
    private void setImageRotation(int rotation) {
        // Ignored until the camera is bound.
        if(imageCapture != null) imageCapture.setTargetRotation(rotation);
    }

    private boolean hasPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA);
    }

    /**
     * Called when the user denied this app's the request for camera permission
     * @param requestCode contains app specific codes
     * @param perms contains a list of permission IDs
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the settings dialog. Otherwise the activity stays open
        // without a preview.
        if(EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Called when the this app has successfully been granted with camera permission.
     * @param requestCode contains app specific codes
     * @param perms contains a list of permissions
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only CAMERA is requested, so a full grant lists exactly one permission.
        if(perms.size() == 1) {
            startCamera();
        } else {
            UxUtils.toast(this, "Permissions not granted");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded so EasyPermissions can call onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancel from the viewer leaves the camera open, and onResume re-enables the buttons.
        if(requestCode == REQUEST_CONFIRM_IMAGE) {
            if(resultCode == RESULT_OK) {
                // The forwarded RESULT_FILENAME holds the absolute photo path, not a bare name.
                setResult(RESULT_OK, new Intent().putExtra(RESULT_FILENAME, data.getStringExtra(ViewImageActivity.RESULT_FILENAME)));
                finish();
            }
        }
    }
}
