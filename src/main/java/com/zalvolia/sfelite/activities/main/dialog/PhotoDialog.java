/*
 * Lets the user pick one photo, either from the in-app camera screen or from the system gallery,
 * then shows a rounded-corner preview and hands the compressed file to a listener on Save. Tapping
 * the image area opens a camera/gallery chooser when both sources are enabled, or goes straight to
 * whichever single source is enabled; the chooser answers through notifyActivity. onActivityResult
 * compresses the returned image into the file field, and Save does nothing until that field is
 * set. The image cache directory is created with the view and deleted on Save, and the back key is
 * disabled, so the dialog closes only through Cancel or Save.
 */
package com.zalvolia.sfelite.activities.main.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.utilities.CameraActivity;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.utilities.DialogHelper;
import com.zalvolia.sfelite.utilities.FileUtils;
import com.zalvolia.sfelite.utilities.ImageUtility;
import com.zalvolia.sfelite.utilities.Notifier;
import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Implements Notifier so that the DialogHelper chooser can report the picked option back through
 * notifyActivity(Events, Object).
 */
public class PhotoDialog extends DialogFragment implements View.OnClickListener, Notifier {

    private String title;
    /**
     * Optional preview image shown when the dialog opens; it is only displayed, never delivered on
     * Save.
     */
    private Bitmap bitmap;
    private boolean cameraEnabled;
    private boolean galleryEnabled;

    // variables
    private final int CAPTURE_IMAGE = 1001;
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private final int SHOW_GALLERY = 1002;
    /**
     * file holds the compressed image chosen in this dialog and is the only value passed to the
     * listener; tempImageFile is the capture target built by showNativeCamera inside
     * imageCacheDirectory.
     */
    private File tempImageFile, imageCacheDirectory, file;
    /**
     * Index of the last chooser option (0 camera, 1 gallery), passed to the chooser as its
     * preselection; -1 means none and is restored when a pick is cancelled.
     */
    private int selectedIndex = -1;

    // user interface
    private ImageView ivPhoto;
    private LinearLayout llImageContainer;
    private AppCompatImageButton ibPhoto;
    private TextView tvHint, tvTitle;
    private MaterialButton mbSave, mbCancel;

    // dependencies
    private View view;
    private DialogHelper mDialogHelper;
    private PhotoDialogListener mListener;

    /**
     * Needed so the framework can recreate the fragment; fields then keep their defaults and the
     * listener is null, which is why Save falls back to the parent fragment or activity.
     */
    public PhotoDialog() {

    }

    public PhotoDialog(String title, boolean cameraEnabled, boolean galleryEnabled,
                       PhotoDialogListener listener) {
        this.title = title;
        this.bitmap = null;
        this.cameraEnabled = cameraEnabled;
        this.galleryEnabled = galleryEnabled;
        this.mListener = listener;
    }

    public PhotoDialog(String title, Bitmap bitmap, boolean cameraEnabled, boolean galleryEnabled,
                       PhotoDialogListener listener) {
        this.title = title;
        this.bitmap = bitmap;
        this.cameraEnabled = cameraEnabled;
        this.galleryEnabled = galleryEnabled;
        this.mListener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // request a window without the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The title feature must be requested before content is added to the window, so it runs
        // here, ahead of the inflate.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragment_photo_dialog, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overriding onBackPressed with an empty body keeps the back key from closing the dialog.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                //do nothing on back press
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
            // match the parent width and wrap the content height
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;

        // Views are bound first because setupDefaultImage uses them, and the cache directory
        // exists before any capture can start.
        initializeUserInterface();
        initCacheDirectory();
        setupDefaultImage();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Created here rather than in a constructor because it needs a Context; the click and
        // result handlers that use it only run later.
        mDialogHelper = new DialogHelper(getContext());
    }


    /**
     * Function to initialize the user interface
     */
    private void initializeUserInterface() {
        llImageContainer = view.findViewById(R.id.llImageContainer);
        ibPhoto = view.findViewById(R.id.ibPhoto);
        ivPhoto = view.findViewById(R.id.ivPhoto);
        tvHint = view.findViewById(R.id.tvHint);
        mbSave = view.findViewById(R.id.mbSave);
        mbCancel = view.findViewById(R.id.mbCancel);
        tvTitle = view.findViewById(R.id.tvTitle);

        mbSave.setOnClickListener(this);
        ibPhoto.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
        llImageContainer.setOnClickListener(this);
        mbCancel.setOnClickListener(this);

        tvTitle.setText(title);
    }

    /**
     * Function to init image cacheing directory
     */
    private void initCacheDirectory() {
        // A private subfolder of the app cache, so deleteImageCache can remove every temporary
        // image at once.
        imageCacheDirectory = new File(getContext().getCacheDir(), "cacheimages");
        if (!imageCacheDirectory.exists()) {
            imageCacheDirectory.mkdirs();
        }
    }

    /**
     * Function to delete the cached images.
     */
    private void deleteImageCache() {
        // The null check covers Save being pressed before the view set up the directory.
        if (imageCacheDirectory != null && imageCacheDirectory.exists()) {
            FileUtils.delete(imageCacheDirectory);
        }
    }

    /**
     * Function to setup the default image
     */
    private void setupDefaultImage() {
        // With no bitmap the views keep the visibility they were inflated with.
        if (bitmap != null) {
            ivPhoto.setVisibility(View.VISIBLE);
            ibPhoto.setVisibility(View.GONE);
            tvHint.setVisibility(View.VISIBLE);

            // Corner radius is 16dp converted to pixels for the current screen density before it
            // is passed to RoundedCorners.
            Glide.with(ivPhoto)
                    .load(bitmap)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(ImageUtility.convertDpToPixels(getContext(), 16))))
                    .into(ivPhoto);
        }
    }

    /**
     * Function to show the native camera if device supports it.
     */
    private void showNativeCamera() {
        // Builds a unique name from a UUID with its dashes removed, giving 32 hex characters plus
        // ".jpg" inside the cache folder.
        tempImageFile = new File(imageCacheDirectory + File.separator + UUID.randomUUID().toString().replaceAll("-", "") + ".jpg");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImageFile));
        } else {
            File filePath = new File(Uri.fromFile(tempImageFile).getPath());
            Uri photoUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider",
                    filePath);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no app can handle the capture intent, nothing is launched and the dialog stays as it
        // is.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivityForResult(intent, CAPTURE_IMAGE);
        }
    }

    /**
     * Function to show the custom camera
     */
    private void showCameraActivity() {
        Intent intent = new Intent(getContext(), CameraActivity.class);
        // The result arrives under CAPTURE_IMAGE, and onActivityResult reads the image path from
        // the "resultFilename" extra.
        startActivityForResult(intent, CAPTURE_IMAGE);
    }

    /**
     * Function to show the gallery if the device supports it.
     */
    private void showGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");

        // When no gallery app resolves the pick intent, the tap has no effect.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, SHOW_GALLERY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result listener
        super.onActivityResult(requestCode, resultCode, data);

        // listener for result
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAPTURE_IMAGE:
                    File file = new File(data.getStringExtra("resultFilename"));
                    try {
                        // On IOException this.file keeps its earlier value, so a failed capture
                        // does not discard an image picked before.
                        this.file = ImageUtility.compressImage(getContext(), file, 200);
                    } catch (IOException e) {
                        mDialogHelper.customMessage(getString(R.string.zm_alert_invalid_image));
                    }
                    break;
                case SHOW_GALLERY:
                    // A null path, meaning the content URI could not be mapped to a file, is
                    // reported with the same invalid-image message.
                    String filePath = FileUtils.getFilePathFromURI(getContext(), data.getData());

                    if (filePath != null) {
                        File imageFile = new File(filePath);
                        try {
                            this.file = ImageUtility.compressImage(getContext(), imageFile, 200);
                        } catch (IOException e) {
                            mDialogHelper.customMessage(getString(R.string.zm_alert_invalid_image));
                        }
                    } else {
                        mDialogHelper.customMessage(getString(R.string.zm_alert_invalid_image));
                    }
                    break;
            }

            // update image state
            if (this.file != null) {
                tvHint.setVisibility(View.VISIBLE);
                ibPhoto.setVisibility(View.GONE);
                ivPhoto.setVisibility(View.VISIBLE);

                Glide.with(ivPhoto)
                        .load(file)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(ImageUtility.convertDpToPixels(getContext(), 16))))
                        .into(ivPhoto);
            }
        } else {
            selectedIndex = -1;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mbCancel:
                dismiss();
                break;
            case R.id.mbSave:
                // Save requires an image picked in this dialog: opening with only a preview bitmap
                // and pressing Save does nothing.
                if (file != null) {
                    // The listener is resolved before dismiss, while the dialog is still attached
                    // and getParentFragment and getActivity can still be queried.
                    PhotoDialogListener listener = mListener;
                    if (listener == null && getParentFragment() instanceof PhotoDialogListener) {
                        listener = (PhotoDialogListener) getParentFragment();
                    } else if (listener == null && getActivity() instanceof PhotoDialogListener) {
                        listener = (PhotoDialogListener) getActivity();
                    }
                    // hide dialogbox and notify listener
                    dismiss();
                    // The cache folder is removed before the listener is called.
                    deleteImageCache();
                    if (listener != null) {
                        listener.onPhotoDialogResult(file);
                    }
                }
                break;
            case R.id.ibPhoto:
            case R.id.llImageContainer:
            case R.id.ivPhoto:
                // With both sources enabled the user chooses first; the answer comes back in
                // notifyActivity, and with neither enabled a tap does nothing.
                if (galleryEnabled && cameraEnabled) {
                    mDialogHelper.singleChoiceDialogByIndex(this, getString(R.string.capture_image), new String[]{
                            getString(R.string.lbl_camera), getString(R.string.gallery)
                    }, selectedIndex, true);
                } else {
                    if (cameraEnabled) {
                        showCameraActivity();
                    } else if (galleryEnabled) {
                        showGallery();
                    }
                }
                break;
        }
    }

    @Override
    public void notifyActivity(Events events, Object payload) {
        switch (events) {
            case SINGLE_CHOICE:
                // The payload is the chosen index, matching the option order built in onClick: 0
                // opens the camera and 1 the gallery; any other value is stored but launches
                // nothing.
                selectedIndex = (int) payload;
                switch (selectedIndex) {
                    case 0:
                        showCameraActivity();
                        break;
                    case 1:
                        showGallery();
                        break;
                }
                break;
        }
    }

    @Override
    public void notifyActivity() {

    }

    @Override
    public void notifyActivity(Events events, MenuItem menuItem, Object payload) {

    }

    @Override
    public void notifyActivity(Events events) {

    }

    @Override
    public void notifyActivity(Events events, String payload) {

    }

    /**
     * interface to notify the result
     */
    public interface PhotoDialogListener {
        /**
         * Function to notify the selected photo.
         *
         * @param file the compressed image file
         */
        void onPhotoDialogResult(File file);
    }
}
