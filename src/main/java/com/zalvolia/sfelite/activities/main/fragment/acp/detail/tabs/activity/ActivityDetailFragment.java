/*
 * Shows the remarks and photo of one off-territory activity call, and lets the user edit them.
 * Views are bound in onViewCreated. onActivityCreated then builds an ActivityDetailService, which
 * loads the activity definition and any stored photo, sets visibility and click handlers, and
 * fills in the values. What is visible depends on two things: whether the activity requires a
 * picture, and whether the service reports the call as editable. A captured image path goes to
 * savePhoto, and a delete goes to deletePhoto; either way loadPhoto then redraws the photo area
 * from the service's current photo record.
 */
package com.zalvolia.sfelite.activities.main.fragment.acp.detail.tabs.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.utilities.CameraActivity;
import com.zalvolia.sfelite.activities.utilities.ViewImageActivity;
import com.zalvolia.sfelite.object.OffTerritoryCall;
import com.zalvolia.sfelite.utilities.DialogHelper;
import com.zalvolia.sfelite.utilities.ImageUtility;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;

public class ActivityDetailFragment extends Fragment implements View.OnClickListener ,View.OnLongClickListener{

    private OffTerritoryCall mActivityCall;
    private View view;

    /////////////////////////////////////////////////////////////////////////////////////////////////////

    private ActivityDetailService activityDetailService;
    private DialogHelper mDialogHelper;
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // User interfaces
    private CardView cvImageContainer;
    private AppCompatImageButton ibPhoto;
    private ImageView ivPhoto;
    private MaterialButton mbDelete;

    private TextInputLayout tilRemarks;

    /////////////////////////////////////////////////////////////////////////////////////////////////////

    private final int CAPTURE_IMAGE = 1001;

    /////////////////////////////////////////////////////////////////////////////////////////////////////

    public ActivityDetailFragment(){

    }

    /**
     * Supplies the call this screen works on. The no-argument constructor leaves it null, and in
     * that case onActivityCreated skips all setup.
     */
    public ActivityDetailFragment(OffTerritoryCall activityCall) {
        this.mActivityCall = activityCall;
    }

    public ActivityDetailService getActivityDetailService() {
        return activityDetailService;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_activity_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;

        initUserInterface();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no call, no service is built and the views keep their layout defaults.
        // setActivityCall, the click handlers and the photo methods all depend on that service.
        if (mActivityCall == null) {
            return;
        }

        initVariables();
        initUserInterfaceBehavior();

        setupValues();
    }

    /**
     * Swaps the call held by the service and re-applies editability and visibility. The activity
     * definition and photo are not reloaded, because the service reads those only in its
     * constructor. The remarks text is not refreshed either.
     */
    public void setActivityCall(OffTerritoryCall activityCall){
        activityDetailService.setActivityCall(activityCall);

        initUserInterfaceBehavior();
    }

    /**
     * Returns the text currently in the remarks field. A host can collect edits this way, since
     * this fragment never writes remarks back itself.
     */
    public String getRemarksValue(){
        return tilRemarks.getEditText().getText().toString();
    }

    /**
     * Initialize user interfaces
     */
    private void initUserInterface() {
        // Runs from onViewCreated, so these views exist before onActivityCreated and
        // setActivityCall configure them.
        cvImageContainer = view.findViewById(R.id.cvImageContainer);
        ibPhoto = view.findViewById(R.id.ibPhoto);
        ivPhoto = view.findViewById(R.id.ivPhoto);
        mbDelete = view.findViewById(R.id.mbDelete);
        tilRemarks = view.findViewById(R.id.tilRemarks);
    }

    /**
     * Initialize variables
     */
    private void initVariables(){
        activityDetailService = new ActivityDetailService(getContext(),mActivityCall);
        mDialogHelper = new DialogHelper(getContext());
    }

    private void initUserInterfaceBehavior(){

        if(activityDetailService.getActivity().isPictureRequired()){
            cvImageContainer.setVisibility(View.GONE);
            mbDelete.setVisibility(View.GONE);
        }else{
            cvImageContainer.setVisibility(View.VISIBLE);
        }

        // Editable means status 15 in the service. Only then is the remarks field enabled and are
        // the camera and delete buttons wired. Otherwise their listeners are cleared and delete is
        // hidden.
        if(activityDetailService.isEditable()){
            tilRemarks.setEnabled(true);
            ibPhoto.setOnClickListener(this);
            mbDelete.setOnClickListener(this);
        }else{
            tilRemarks.setEnabled(false);
            mbDelete.setVisibility(View.GONE);
            ibPhoto.setOnClickListener(null);
            mbDelete.setOnClickListener(null);
        }

        // The thumbnail stays clickable in both modes, so a read-only call can still open its
        // photo.
        ivPhoto.setOnClickListener(this);

        // This check runs last, so here the container ends up visible exactly when the activity
        // requires a picture. Whatever the earlier branch set is overridden.
        if(activityDetailService.getActivity().isPictureRequired()){
            cvImageContainer.setVisibility(View.VISIBLE);
        }else{
            cvImageContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the remarks from the stored call, then draws the photo area.
     */
    private void setupValues() {
        tilRemarks.getEditText().setText(activityDetailService.getActivityCall().getRemarks());

        loadPhoto();
    }

    /**
     * A photo counts as present only when a record exists and its path is non-empty. In that case
     * the container is shown even if no picture is required, the camera button gives way to the
     * thumbnail, and delete appears only when editable. With no photo, the camera button is
     * offered only when a picture is required.
     */
    private void loadPhoto(){
        if(activityDetailService.getActivityPhoto() != null &&
                activityDetailService.getActivityPhoto().getPath().length() > 0){
            cvImageContainer.setVisibility(View.VISIBLE);
            ivPhoto.setVisibility(View.VISIBLE);
            ibPhoto.setVisibility(View.GONE);

            if(activityDetailService.isEditable()){
                mbDelete.setVisibility(View.VISIBLE);
            }else{
                mbDelete.setVisibility(View.GONE);
            }



            // Loads the image file from the stored path and rounds its corners. The radius is
            // 16dp, converted to pixels for this device.
            Glide.with(ivPhoto)
                    .load(new File(activityDetailService.getActivityPhoto().getPath()))
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(ImageUtility.convertDpToPixels(getContext(), 16)))) // set image rounded edge
                    .into(ivPhoto);
        }else{
            mbDelete.setVisibility(View.GONE);
            ivPhoto.setVisibility(View.GONE);

            // When no photo exists and none is required, the container is hidden.
            if(!activityDetailService.getActivity().isPictureRequired()){
                cvImageContainer.setVisibility(View.GONE);
                return;
            }

            ibPhoto.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Show native camera app
     */
    private void showNativeCamera(){
        File file = new File(getContext().getFilesDir()+ File.separator+"image.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Below API 24 the camera gets a plain file URI. From 24 on it gets a content URI from the
        // FileProvider registered under the package name plus ".provider".
        if (Build.VERSION.SDK_INT < 24) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }else{
            File newFile = new File(Uri.fromFile(file).getPath());
            Uri contentUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName()+".provider", newFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);

        }

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if(intent.resolveActivity(getContext().getPackageManager()) != null){
            startActivityForResult(intent,CAPTURE_IMAGE);
        }
    }

    /**
     * Show custom camera activity
     */
    private void showCameraActivity(){
        // The result comes back through onActivityResult under the same request code.
        startActivityForResult(new Intent(getContext(), CameraActivity.class),CAPTURE_IMAGE);
    }

    /**
     * View photo taken
     */
    void viewImageTaken() {

        // Passes the stored photo path to the viewer. The thumbnail is visible only when loadPhoto
        // found a photo, so a path exists whenever it is tapped.
        startActivity(new Intent(getContext(), ViewImageActivity.class)
                .putExtra("path", activityDetailService.getActivityPhoto().getPath()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result is handled as a capture, whatever its request code. The image path is read
        // from the "resultFilename" extra.
        if(resultCode == Activity.RESULT_OK){
            String signedFilePath = data.getStringExtra("resultFilename");

            // If the save succeeds, the photo area is redrawn with the new image. If it fails, the
            // invalid-image alert is shown and nothing changes.
            if(activityDetailService.savePhoto(signedFilePath)){
                loadPhoto();
            }else{
                mDialogHelper.customMessage(getString(R.string.zm_alert_invalid_image));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibPhoto:
                showCameraActivity();
                break;
            case R.id.ivPhoto:
                viewImageTaken();
                break;
            case R.id.mbDelete:
                // Removes the record and the file, then redraws. The service's photo is now null,
                // so loadPhoto falls back to the camera button or hides the container.
                activityDetailService.deletePhoto();
                loadPhoto();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false, so a long press is not consumed.
        return false;
    }
}
