/*
 * Takes one screenshot with MediaProjection and saves it as a JPEG. onCreate asks the user for
 * capture permission, and onActivityResult turns a granted result into a projection and calls
 * startCapture. Its RxJava chain mirrors the screen into an ImageReader, takes the first frame,
 * converts it to a Bitmap, pairs it with a timestamped path, writes the file and has the media
 * scanner index it. The projection, virtual display, reader and listeners live in fields so
 * releaseProjection can free them from doFinally once the chain ends. The activity finishes on
 * success, on denial and on any other request code.
 */
package com.melsator.screenrecorder.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.melsator.screenrecorder2.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CaptureScreenActivity extends AppCompatActivity {
    /**
     * Resolved once when the class loads, from the external storage root; createFileNameObservable
     * creates the folder when it is missing.
     */
    private static final File screenshotDir = new File(Environment.getExternalStorageDirectory().getPath(), "iScreenRecorder/screenshot");
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    /**
     * Kept only so releaseProjection can drop the reference; the listener also unregisters itself
     * from the reader after its first callback.
     */
    private ImageReader.OnImageAvailableListener imageListener;
    private MediaScannerConnection.OnScanCompletedListener scanListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_capture_screen);
        ActivityHelper.setStatusBarColor(this, R.color.translucent);
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // The request code 2415 must match the check in onActivityResult, where the user's answer
        // to the permission dialog arrives.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), 2415);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for any other request code finishes the activity without capturing.
        if (requestCode == 2415) {
            if (resultCode == RESULT_OK) {
                // The projection comes from the granted result and must exist before startCapture
                // creates the virtual display.
                mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                if (mediaProjection != null) startCapture();
            } else {
                ActivityHelper.logMessage("3");
                Toast.makeText(this, "User denied screen capture screen permission", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else finish();
    }

    /**
     * The virtual display is released before the reader closes because it renders into the
     * reader's surface, and the projection is stopped last. The null checks let this run even if
     * capture never started.
     */
    private void releaseProjection() {
        if (virtualDisplay != null) virtualDisplay.release();
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (imageListener != null) {
            imageListener = null;
        }
        if (scanListener != null) {
            scanListener = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    private void startCapture() {
        try {
            // subscribeOn(mainThread) creates the reader and virtual display on the main thread,
            // and conversion then moves to the io scheduler. zipWith waits until both the bitmap
            // and the file path have arrived; each source emits once. The save runs there, and its
            // path goes on to scanFile. doFinally releases the projection on an io thread after
            // completion, error or cancellation. The last observeOn brings the terminal calls back
            // to the main thread so they can show toasts and finish.
            createImageObservable()
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
                    .map(new Function<Image, Bitmap>() {
                        @NonNull
                        @Override
                        public Bitmap apply(@NonNull Image image) {
                            return convertImageToBitmap(image);
                        }
                    })
                    .zipWith(createFileNameObservable(), new BiFunction<Bitmap, String, String>() {
                        @NonNull
                        @Override
                        public String apply(@NonNull Bitmap bitmap, @NonNull String filepath) {
                            CaptureScreenActivity.this.saveBitmap(bitmap, filepath);
                            // The path is passed on rather than the bitmap, which saveBitmap has
                            // already recycled.
                            return filepath;
                        }
                    })
                    .flatMap(new Function<String, Publisher<String>>() {
                        @Override
                        public Publisher<String> apply(@NonNull String filepath) {
                            return scanFile(filepath);
                        }
                    })
                    .observeOn(Schedulers.io())
                    .doFinally(new Action() {
                        @Override
                        public void run() {
                            Log.d("myLog", "check do finally: " + Thread.currentThread().toString());
                            CaptureScreenActivity.this.releaseProjection();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onSubscribe(Subscription subscription) {
                            // Unbounded demand is enough because the chain emits at most one path.
                            subscription.request(Long.MAX_VALUE);
                        }

                        @Override
                        public void onNext(String scannedPath) {
                            Log.d("myLog", "onNext: " + scannedPath);
                        }

                        @Override
                        public void onError(Throwable t) {
                            Log.w("myLog", "onError: ", t);
                            Toast.makeText(CaptureScreenActivity.this, "Error: " + t, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            Log.d("myLog", "onComplete");
                            Toast.makeText(CaptureScreenActivity.this, "Capture screen success!", Toast.LENGTH_SHORT).show();
                            CaptureScreenActivity.this.finish();
                        }
                    });
        } catch (Exception e) {
            ActivityHelper.logMessage(e.getMessage());
            e.printStackTrace();
        }
    }

    private Flowable<Image> createImageObservable() {
        try {
            final Point size = new Point();
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            // getRealSize gives the full display size, including system bar areas, so the reader
            // and virtual display match the physical screen.
            getWindowManager().getDefaultDisplay().getRealSize(size);

            return Flowable.create(new FlowableOnSubscribe<Image>() {
                @Override
                public void subscribe(@NonNull final FlowableEmitter<Image> emitter) {
                    // RGBA_8888 gives the 4-byte pixels that convertImageToBitmap copies into an
                    // ARGB_8888 bitmap. A maxImages of 2 is the least at which acquireLatestImage
                    // can skip an older frame.
                    imageReader = ImageReader.newInstance(size.x, size.y, PixelFormat.RGBA_8888, 2);
                    // AUTO_MIRROR lets the virtual display mirror the default screen's content
                    // into the reader surface.
                    virtualDisplay = mediaProjection.createVirtualDisplay("cap", size.x, size.y, metrics.densityDpi,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
                    imageListener = new ImageReader.OnImageAvailableListener() {
                        Image latestImage = null;

                        @Override
                        public void onImageAvailable(ImageReader reader) {
                            try {
                                // The image is passed on unclosed; convertImageToBitmap closes it
                                // after copying the pixels.
                                latestImage = reader.acquireLatestImage();
                                if (latestImage != null) {
                                    emitter.onNext(latestImage);
                                    emitter.onComplete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                emitter.onError(new Throwable("ImageReader error"));
                            }
                            // Runs after every callback, successful or not, so only the first
                            // frame event is ever handled.
                            imageReader.setOnImageAvailableListener(null, null);
                        }
                    };
                    // A null handler delivers the callback on the calling thread's looper, which
                    // here is the main thread because of subscribeOn.
                    imageReader.setOnImageAvailableListener(imageListener, null);
                }
            }, BackpressureStrategy.DROP);
        } catch (Exception e) {
            ActivityHelper.logMessage(e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    private Flowable<String> scanFile(final String filepath) {
        try {
            return Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(@NonNull final FlowableEmitter<String> emitter) {
                    // With a null MIME type array, the scanner infers the type from the file
                    // extension, here .jpg.
                    String[] paths = {filepath};
                    scanListener = new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d("myLog", "check scan file: " + Thread.currentThread().toString());
                            // A null Uri means the scan failed, so the stream ends in an error
                            // instead of emitting the path.
                            if (uri == null) {
                                emitter.onError(new Throwable("Scan fail" + path));
                                return;
                            }
                            emitter.onNext(path);
                            emitter.onComplete();
                        }
                    };
                    MediaScannerConnection.scanFile(CaptureScreenActivity.this, paths, null, scanListener);
                }
            }, BackpressureStrategy.DROP);
        } catch (Exception e) {
            ActivityHelper.logMessage(e.getMessage());
            e.printStackTrace();
            return null;
        }
    }


    private Flowable<String> createFileNameObservable() {
        try {
            return Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(@NonNull FlowableEmitter<String> emitter) {
                    Log.d("myLog", "check create filename: " + Thread.currentThread().toString());
                    String filepath;
                    File storageDir;
                    if (screenshotDir != null) {
                        filepath = screenshotDir.getPath();
                        Log.d("myLog", filepath);
                        storageDir = new File(filepath);
                        // mkdirs returns false when the directory already exists, so existence is
                        // checked first to keep an existing folder from counting as a failure.
                        if (!storageDir.exists()) {
                            if (!storageDir.mkdirs()) {
                                emitter.onError(new Throwable("failed to create file storage directory."));
                                return;
                            }
                        }
                    } else {
                        emitter.onError(new Throwable("failed to create file storage directory, getExternalFilesDir is null."));
                        return;
                    }
                    // The name has one-second resolution, so two captures in the same second share
                    // a path, and the later FileOutputStream overwrites the earlier file.
                    String timestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(System.currentTimeMillis()));
                    // Only the path is built here, as the prefix string resource plus timestamp
                    // plus .jpg; saveBitmap writes the file later.
                    File outFile = new File(filepath, getString(R.string.recorder_screenshot_file_prefix) + timestamp + ".jpg");
                    emitter.onNext(outFile.getPath());
                    emitter.onComplete();
                }
            }, BackpressureStrategy.DROP).subscribeOn(Schedulers.io());
        } catch (Exception e) {
            ActivityHelper.logMessage(e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies plane 0 of the RGBA frame into a bitmap, crops it to the frame and closes the image.
     */
    private Bitmap convertImageToBitmap(Image image) {
        // Stays null if any step throws, and RxJava's map then turns the null result into a
        // NullPointerException error downstream.
        Bitmap bitmap = null;
        try {
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Rows may be padded past width times pixelStride. Example: width 1080, pixelStride 4
            // and rowStride 4352 give 32 padding bytes. The bitmap is then 1088 pixels wide, and
            // the 8 extra columns are cropped off after the copy.
            int rowPadding = rowStride - pixelStride * image.getWidth();
            bitmap = Bitmap.createBitmap(
                    image.getWidth() + rowPadding / pixelStride,
                    image.getHeight(),
                    Bitmap.Config.ARGB_8888
            );
            bitmap.copyPixelsFromBuffer(buffer);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, image.getWidth(), image.getHeight());
            image.close();
        } catch (Exception e) {
            ActivityHelper.logMessage(e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes a JPEG at quality 100 and then recycles the bitmap, so callers must not use the
     * bitmap after a successful call; try-with-resources closes the stream either way.
     */
    private void saveBitmap(final Bitmap bitmap, final String filepath) {
        try (FileOutputStream fos = new FileOutputStream(filepath)) {
            Log.d("myLog", "check write file: " + Thread.currentThread().toString());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            bitmap.recycle();
        } catch (Exception e) {
            ActivityHelper.logMessage(e.getMessage());
            e.printStackTrace();
            // A file that was not written is not handed on as saved.
            throw new RuntimeException(e);
        }
    }
}
