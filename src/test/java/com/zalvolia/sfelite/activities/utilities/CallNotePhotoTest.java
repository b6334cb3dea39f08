/*
 * Follows a camera photo from a call note to its upload. The test opens the ACP detail for call 1,
 * goes through the note, photo and camera-or-gallery dialogs, then builds CameraActivity and
 * ViewImageActivity by hand and hands each result back to the activity that asked for it. It
 * checks the stored note and attachment, confirms that the saved image was compressed to 200 KB or
 * less yet still decodes, and then signs and sends the call. Finally it checks that the host's S3
 * endpoint holds the same bytes and that no image is left unsent. NATIVE graphics mode gives
 * bitmaps real pixels to encode and decode.
 */
package com.zalvolia.sfelite.activities.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.zalvolia.sfelite.HostTestSupport;
import com.zalvolia.sfelite.R;
import com.zalvolia.sfelite.activities.main.dialog.PhotoDialog;
import com.zalvolia.sfelite.activities.main.dialog.SignatureDialog;
import com.zalvolia.sfelite.activities.main.dialog.note.NoteDialog;
import com.zalvolia.sfelite.activities.main.fragment.acp.detail.ACPDetailActivity;
import com.zalvolia.sfelite.constants.Enums;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.CallNote;
import com.zalvolia.sfelite.object.CallNoteAttachment;
import com.zalvolia.sfelite.stubs.host.HostServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * A photo taken with the camera for a call's note, from the ACP detail of today's first call to
 * the upload of the note image to the S3 replacement when the call is sent. The camera is
 * {@link CameraStandIn}; the rest is the app's own code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraStandIn.Provider.class, CameraStandIn.Capture.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallNotePhotoTest {
    private HostServer server;

    @Before
    public void setUp() throws Exception {
        server = HostTestSupport.start();
    }

    @After
    public void tearDown() {
        HostTestSupport.stop();
    }

    @Test
    public void aPhotoForACallNoteIsShownCompressedAttachedAndUploadedToS3WhenTheCallIsSent() throws Exception {
        // Logs in first, so the call and its data are synced before the detail screen opens.
        HostTestSupport.login(HostTestSupport.openLogin(), "jdelacruz", "Field2024");
        // What the ACP list hands the detail screen for Ana Cruz's call of today.
        ACPDetailActivity acp = Robolectric.buildActivity(ACPDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ACPDetailActivity.class)
                        .putExtra("3M01", 1L).putExtra("3M02", 2).putExtra("3C04", 1038L)
                        .putExtra("CATEGORY_MODE", Enums.CategoryMode.Contact).putExtra("CALL_ID", 1L)).setup().get();
        acp.findViewById(R.id.mbAddNote).performClick();
        idle();
        NoteDialog note = find(acp.getSupportFragmentManager(), NoteDialog.class);
        // PhotoDialog opens as a child of the note dialog, so it is looked up in the note's child
        // fragment manager.
        note.getDialog().findViewById(R.id.mbAttachment).performClick();
        idle();
        PhotoDialog photo = find(note.getChildFragmentManager(), PhotoDialog.class);
        photo.getDialog().findViewById(R.id.ibPhoto).performClick();
        idle();
        // Camera, not gallery.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        idle();

        // Robolectric records activities started for a result instead of running them, so each
        // request is taken from the shadow and its target is built from the intent.
        ShadowActivity.IntentForResult cameraRequest = shadowOf(acp).getNextStartedActivityForResult();
        // The camera permission must be granted before CameraActivity is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraRequest.intent).setup().get();
        camera.findViewById(R.id.ibTakePhoto).performClick();
        idle();

        ShadowActivity.IntentForResult viewerRequest = shadowOf(camera).getNextStartedActivityForResult();
        File taken = new File(viewerRequest.intent.getStringExtra(ViewImageActivity.PARAM_PATH));
        // The photo taken is saved under cacheimages in the cache directory.
        assertEquals(new File(camera.getCacheDir(), "cacheimages"), taken.getParentFile());
        // The size before compression is kept to compare with the attachment.
        long takenSize = taken.length();
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, viewerRequest.intent).setup().get();
        ImageView shown = viewer.findViewById(R.id.ivResultImage);
        // The image loads asynchronously, so the test waits for the drawable.
        HostTestSupport.runUntil(() -> shown.getDrawable() != null);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.llViewImageControls).getVisibility());
        viewer.findViewById(R.id.tvViewImageOk).performClick();
        // The viewer's OK result goes back to the camera, which then finishes with the file path
        // as RESULT_FILENAME; that result is passed on to the detail activity.
        shadowOf(camera).receiveResult(viewerRequest.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertTrue(camera.isFinishing());
        assertEquals(taken.getPath(), shadowOf(camera).getResultIntent().getStringExtra(CameraActivity.RESULT_FILENAME));
        shadowOf(acp).receiveResult(cameraRequest.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();

        // Saving the photo dialog and then the note dialog with remarks stores both the note and
        // its attachment.
        photo.getDialog().findViewById(R.id.mbSave).performClick();
        ((TextInputLayout) note.getDialog().findViewById(R.id.tilRemarks)).getEditText().setText("Asked for samples");
        note.getDialog().findViewById(R.id.mbSave).performClick();
        idle();

        List<CallNote> notes = DataLayer.callNote.getByCall(1L);
        assertEquals("Asked for samples", notes.get(0).getNotes());
        CallNoteAttachment attachment = DataLayer.callNoteAttachment.getAttachmentByCallNoteId(notes.get(0).getId());
        File attached = new File(attachment.getLocalPath());
        // The S3 key ends in callnote_ followed by a 14-digit number and .jpg, under a path that
        // includes the user in upper case.
        assertTrue(attachment.getPath(), attachment.getPath().matches("SFE/UNDEFINED/CALL-NOTE/JDELACRUZ/callnote_\\d{14}\\.jpg"));
        // Compressed to the 200 KB the note attachments take, and still a picture.
        assertTrue(attached.length() + " of " + takenSize, attached.length() <= 200 * 1024 && takenSize > 200 * 1024);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(attached.getPath(), bounds);
        // inJustDecodeBounds reads only the dimensions. A positive width shows the file is still
        // an image, and a width below CameraStandIn.WIDTH shows it was also scaled down.
        assertTrue(bounds.outWidth > 0 && bounds.outWidth < CameraStandIn.WIDTH);

        signAndSend(acp);

        // Reads back the object stored under the attachment's key on the host's S3 endpoint.
        byte[] uploaded = server.s3().object("sfe-lite-local", attachment.getPath());
        assertNotNull(uploaded);
        assertArrayEquals(Files.readAllBytes(attached.toPath()), uploaded);
        // Once the call is sent, call 1 has no unsent images left.
        assertEquals(0, DataLayer.callNoteAttachment.getUnsentImages(1L).size());
    }

    /**
     * Starts the call, finalizes it with a signature and sends it, until the app says it was sent.
     */
    private static void signAndSend(ACPDetailActivity acp) {
        acp.findViewById(R.id.fabStart).performClick();
        // Starting the call makes the finalize button appear, which the test waits for.
        HostTestSupport.runUntil(() -> acp.findViewById(R.id.fabFinalize).getVisibility() == View.VISIBLE);
        acp.findViewById(R.id.fabFinalize).performClick();
        idle();
        SignatureDialog signature = find(acp.getSupportFragmentManager(), SignatureDialog.class);
        View pad = signature.getDialog().findViewById(R.id.spSignature);
        // Draws a stroke of eleven events on the pad: down at (20,20), nine moves stepping 15 px
        // right with y cycling through 30, 40 and 20, and up at (170,30), spaced 20 ms apart, so
        // the pad has a signature to save.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int k = 1; k < 10; k++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, 20 + k * 15, 20 + (k % 3) * 10, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 170, 30, 0));
        signature.getDialog().findViewById(R.id.bSave).performClick();
        // Idling shows the confirmation that follows the save, and accepting it lets the send
        // button appear.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostTestSupport.runUntil(() -> acp.findViewById(R.id.fabSend).getVisibility() == View.VISIBLE);
        acp.findViewById(R.id.fabSend).performClick();
        HostTestSupport.runUntil(() -> HostTestSupport.shownMessage() != null);
        // Sending counts as done only when the shown message matches the single-call success
        // string.
        assertEquals(acp.getString(R.string.send_call_single_success), HostTestSupport.shownMessage());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Returns the first attached fragment of the type, or fails the test if none is attached.
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }
}
