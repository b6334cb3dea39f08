/*
 * Drives CameraActivity under Robolectric, with the CameraStandIn shadows in place of CameraX and
 * the camera permission granted. It takes a photo, cancels the viewer that opens for it, and takes
 * a second photo. The checks are that the activity does not finish and that both captures leave
 * separate files on disk.
 */
package com.zalvolia.sfelite.activities.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.zalvolia.sfelite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraStandIn.Provider.class, CameraStandIn.Capture.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    @Test
    public void aPhotoCancelledInTheViewerKeepsTheCameraOpenForAnotherShot() {
        // The permission is granted before the activity is built, so it is already in place when
        // onCreate runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity camera = controller.get();
        camera.findViewById(R.id.ibTakePhoto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This consumes the recorded start, so the later null check sees only launches made after
        // this point.
        ShadowActivity.IntentForResult first = shadowOf(camera).getNextStartedActivityForResult();
        // A second tap while the viewer is open takes no photo.
        camera.findViewById(R.id.ibTakePhoto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(camera).getNextStartedActivityForResult());

        // The cancel result arrives while the activity is stopped, as when the viewer covers it.
        // The activity then comes back through restart, start and resume.
        controller.pause().stop();
        shadowOf(camera).receiveResult(first.intent, Activity.RESULT_CANCELED, null);
        controller.restart().start().resume();
        assertFalse(camera.isFinishing());
        camera.findViewById(R.id.ibTakePhoto).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String firstPath = first.intent.getStringExtra(ViewImageActivity.PARAM_PATH);
        String secondPath = shadowOf(camera).getNextStartedActivityForResult().intent.getStringExtra(ViewImageActivity.PARAM_PATH);
        // Each capture must name its own file, and cancelling the first must not delete it.
        assertNotEquals(firstPath, secondPath);
        assertTrue(new File(firstPath).exists() && new File(secondPath).exists());
    }
}
