/*
 * Shows two buttons, one to take a photo and one to record a video, and hands each capture to an
 * external camera app through an implicit intent. The intent carries a file Uri in app-specific
 * storage. The target path is held in outputPath and saved across recreation, so the result still
 * arrives after the camera app returns. onActivityResult then turns it into the documented result
 * codes and extras.
 */
package com.valdezo.app.view;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo or records a short video through the system camera apps. Results: 102 with extra
 * "path" (the jpg); 101 with "path" (a jpg thumbnail) and "video" (the mp4); 103 at once when the
 * CAMERA permission is not granted. Backing out returns RESULT_CANCELED.
 */
public class CameraActivity extends Activity {

    /**
     * These codes are passed to setResult for the caller. They are separate from the request codes
     * below.
     */
    private static final int RESULT_VIDEO = 101;
    private static final int RESULT_PICTURE = 102;
    private static final int RESULT_NO_PERMISSION = 103;

    /**
     * Request codes tell onActivityResult which capture the returned result belongs to.
     */
    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_VIDEO = 2;
    /** The longest video the camera app is asked to record, in seconds. */
    private static final int VIDEO_DURATION_LIMIT = 15;

    private static final String STATE_OUTPUT = "output";

    /** The file the camera app was asked to write, kept across recreation. */
    private String outputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission is checked before any UI is built. Without it, the activity finishes at
        // once with result 103.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            setResult(RESULT_NO_PERMISSION);
            finish();
            return;
        }
        // The activity may be destroyed while the camera app runs. Restoring the path keeps
        // onActivityResult from seeing null and dropping the result.
        if (savedInstanceState != null) {
            outputPath = savedInstanceState.getString(STATE_OUTPUT);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);
        // Each button gets a tag ("photo" or "video") so the two can be found by tag.
        root.addView(makeButton("拍照", "photo", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        }));
        root.addView(makeButton("录像", "video", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordVideo();
            }
        }));
        setContentView(root);
    }

    private Button makeButton(String text, String tag, View.OnClickListener onClick) {
        Button button = new Button(this);
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(onClick);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp, so the gap changes with screen density.
        params.topMargin = params.bottomMargin = 20;
        button.setLayoutParams(params);
        return button;
    }

    private void takePhoto() {
        // The file name is the prefix, the current time in milliseconds and the suffix, for
        // example IMG_<millis>.jpg.
        File file = newFile("IMG_", ".jpg");
        launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO, file);
    }

    private void recordVideo() {
        File file = newFile("VID_", ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Asks the camera app to stop recording at VIDEO_DURATION_LIMIT seconds.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, VIDEO_DURATION_LIMIT);
        launch(intent, REQUEST_VIDEO, file);
    }

    /**
     * Starts the camera app writing to output. The ClipData is set here so that Intent does not
     * try to turn the file Uri into a MediaStore one itself.
     */
    private void launch(Intent intent, int requestCode, File output) {
        Uri uri = Uri.fromFile(output);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.setClipData(ClipData.newRawUri("", uri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The path is recorded before the camera app starts, so onSaveInstanceState can save it if
        // this activity is recreated meanwhile.
        outputPath = output.getAbsolutePath();
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // Clearing the path on failure makes a later stray result return early instead of
            // reporting a file that was never requested.
            outputPath = null;
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a cancel, or when no path is known, the method returns without finishing. The buttons
        // stay on screen and the result stays RESULT_CANCELED.
        if (resultCode != RESULT_OK || outputPath == null) {
            return;
        }
        // For a photo, the requested path is returned as it is. The code does not check that the
        // camera app wrote the file.
        if (requestCode == REQUEST_PHOTO) {
            Intent result = new Intent();
            result.putExtra("path", outputPath);
            setResult(RESULT_PICTURE, result);
            finish();
        } else if (requestCode == REQUEST_VIDEO) {
            File video = new File(outputPath);
            // Some camera apps ignore EXTRA_OUTPUT and return the recording's Uri instead.
            if (video.length() == 0 && data != null && data.getData() != null) {
                copy(data.getData(), video);
            }
            Intent result = new Intent();
            // A thumbnail is written even if the video is still empty. In that case writeThumbnail
            // falls back to a blank frame.
            result.putExtra("path", writeThumbnail(video));
            result.putExtra("video", video.getAbsolutePath());
            setResult(RESULT_VIDEO, result);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending path, including null, so onCreate can restore it.
        outState.putString(STATE_OUTPUT, outputPath);
    }

    /** Writes the video's first-frame thumbnail (or a blank frame) next to it as a jpg. */
    private String writeThumbnail(File video) {
        Bitmap bitmap;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(video.getAbsolutePath(),
                    MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (RuntimeException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            // The fallback is a 320x240 black bitmap, so callers always get a jpg path back.
            bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLACK);
        }
        String name = video.getName();
        // The extension is dropped only when a dot follows the first character. "VID_5.mp4"
        // becomes "VID_5_thumb.jpg", while ".mp4" keeps its whole name and becomes
        // ".mp4_thumb.jpg".
        int dot = name.lastIndexOf('.');
        File thumb = new File(video.getParentFile(),
                (dot > 0 ? name.substring(0, dot) : name) + "_thumb.jpg");
        try (OutputStream out = new FileOutputStream(thumb)) {
            // Writes JPEG at quality 90. An IOException is only printed, and the path is still
            // returned whether or not the file was written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return thumb.getAbsolutePath();
    }

    private void copy(Uri from, File to) {
        try (InputStream in = getContentResolver().openInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            // openInputStream can return null. The output file has already been opened and
            // truncated by then, so it stays empty.
            if (in == null) {
                return;
            }
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, and the loop also stops on a read of 0.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File newFile(String prefix, String suffix) {
        // getExternalFilesDir returns null when shared storage is unavailable, and the app's
        // internal files directory is used instead. The result of mkdirs is not checked.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + suffix);
    }
}
