/*
 * Answers CameraX calls with Robolectric shadows. Provider.getInstance gives a future that is
 * already done, so a listener added to it runs straight away. bindToLifecycle ignores the selector
 * and the use cases and returns a proxy Camera. Capture.takePicture writes the JPEG on the calling
 * thread and sends only the saved callback through the given executor.
 */
package com.zalvolia.sfelite.activities.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.lifecycle.LifecycleCameraProviderImpl;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.util.Random;
import java.util.concurrent.Executor;

/**
 * The device's camera for CameraActivity under Robolectric, where no CameraX camera opens: the
 * camera provider binds to a camera without zoom, and a capture writes a JPEG photo to the file
 * CameraActivity names and reports it saved, as CameraX does on a device. Everything from the
 * saved photo on is the app's own code. Use with
 * {@code @Config(shadows = {CameraStandIn.Provider.class, CameraStandIn.Capture.class})}.
 */
public final class CameraStandIn {

    /**
     * Size of the photo the camera takes.
     */
    public static final int WIDTH = 1920;
    /**
     * At 1920 by 1440 (4:3), the takePicture pixel array holds 2,764,800 ints.
     */
    public static final int HEIGHT = 1440;

    private CameraStandIn() {
    }

    @Implements(ProcessCameraProvider.class)
    public static class Provider {

        @Implementation
        protected static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
            // ProcessCameraProvider is built by reflection with null as its
            // LifecycleCameraProviderImpl. The app's unbindAll and bindToLifecycle calls are
            // answered by this shadow.
            return Futures.immediateFuture(ReflectionHelpers.callConstructor(ProcessCameraProvider.class,
                    ClassParameter.from(LifecycleCameraProviderImpl.class, null)));
        }

        /**
         * Nothing is ever bound, so there is nothing to release.
         */
        @Implementation
        protected void unbindAll() {
        }

        @Implementation
        protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
            // Control methods that return a ListenableFuture, such as a zoom request, complete at
            // once with null. Any other control method returns null.
            CameraControl control = stub(CameraControl.class, null);
            // Every non-future CameraInfo method returns the same MutableLiveData, which holds no
            // value. An observer of it, for example of the zoom state, is never called.
            CameraInfo info = stub(CameraInfo.class, new MutableLiveData<>());
            // getCameraControl returns the control stub. Every other Camera method, getCameraInfo
            // included, returns the info stub.
            return (Camera) Proxy.newProxyInstance(Camera.class.getClassLoader(), new Class<?>[]{Camera.class},
                    (proxy, method, args) -> method.getName().equals("getCameraControl") ? control : info);
        }

        /**
         * An interface whose methods answer a done future (the controls) or the given value.
         */
        private static <T> T stub(Class<T> type, Object value) {
            // The return type is compared exactly with ListenableFuture.class. A method declared
            // to return a subtype falls through and gets the plain value.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                    (proxy, method, args) -> method.getReturnType() == ListenableFuture.class
                            ? Futures.immediateFuture(null) : value));
        }
    }

    @Implements(ImageCapture.class)
    public static class Capture {

        @Implementation
        protected void takePicture(ImageCapture.OutputFileOptions options, Executor executor,
                                   ImageCapture.OnImageSavedCallback callback) {
            // This is the file named in the OutputFileOptions the activity built. The photo is
            // written straight to it.
            File file = options.getFile();
            // A scene with grain, so its JPEG is as large as a camera's (well over the 200 KB the
            // app compresses attachments to).
            int[] pixels = new int[WIDTH * HEIGHT];
            // The fixed seed makes every capture write the same bytes. Two photos differ only in
            // their file names.
            Random grain = new Random(1);
            for (int i = 0; i < pixels.length; i++) {
                int x = i % WIDTH;
                int y = i / WIDTH;
                // Red rises across the width from 0 to 199, green rises down the height the same
                // way, and grain adds 0 to 55 to each, so the largest is 199 + 55 = 254. Blue is
                // pure noise. For example, at i = 1921: x = 1, y = 1, and 1 * 200 / 1920 = 0, so
                // red and green are grain alone.
                pixels[i] = Color.rgb(x * 200 / WIDTH + grain.nextInt(56), y * 200 / HEIGHT + grain.nextInt(56), grain.nextInt(256));
            }
            Bitmap photo = Bitmap.createBitmap(pixels, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 95 keeps the grain, so the JPEG stays large.
                photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                // takePicture cannot declare IOException, so a failed write surfaces as an
                // unchecked exception in the test.
                throw new UncheckedIOException(e);
            }
            // The file is complete before the callback is queued. The result carries the file's
            // Uri, the only thing the app is given.
            executor.execute(() -> callback.onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(file))));
        }
    }
}
