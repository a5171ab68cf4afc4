/*
 * Edits the cropped photo. The path passed as ImageUri is decoded into the main image view, ghost
 * pictures chosen in GridLayoutActivity are added as items to a PhotoSortrView laid over it, and
 * the seek bar sets that overlay's alpha. Saving snapshots the square layout that holds both
 * views, writes the JPEG over the working file, then copies those bytes to a numbered Ghost_N.jpg
 * under the app's external folder and asks the media scanner to index it. savedFile is shared
 * between the save and share buttons, so sharing works only after a save in the same activity
 * instance. onDestroy deletes the working file if it exists and clears the overlay item list.
 */
package com.dalvaria.ghost.in.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.dalvaria.ghost.in.photo.touch.BitmapPhotoItem;
import com.dalvaria.ghost.in.photo.touch.PhotoItem;
import com.dalvaria.ghost.in.photo.photosortr.PhotoSortrView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class EditPhoto extends Activity implements OnClickListener, OnSeekBarChangeListener {
    /**
     * Working file. On mounted storage it ends up as the picked image path, which save overwrites
     * and onDestroy deletes. Otherwise it is a file in internal storage.
     */
    public File tempFile;
    private Bitmap mainBitmap = null;
    PhotoSortrView photoSorter;
    private SeekBar seekBar;
    private RelativeLayout mainPhotoLayout;
    private ImageView mainImageView;
    private Display display;
    private Point screenSize;
    private int screenWidth;
    /**
     * Stays null until the first save, and btn_share checks it before sharing.
     */
    public File savedFile = null;
    /**
     * Owned here and handed in full to photoSorter after every add, so the list grows with each
     * chosen ghost.
     */
    public ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();
    SharedPreferences prefs;
    Editor prefsEditor;
    /**
     * Mirrors the preference key Help1, which counts how often the help dialog has been shown.
     */
    private int helpCount = 0;
    /**
     * The grid position returned by GridLayoutActivity indexes this array directly. A position
     * past 25 throws, and onActivityResult swallows it. GridImageAdapter shows them in this order.
     */
    static Integer[] gostImages = {R.drawable.gost_1, R.drawable.gost_2,
            R.drawable.gost_3, R.drawable.gost_4, R.drawable.gost_5,
            R.drawable.gost_6, R.drawable.gost_7, R.drawable.gost_8,
            R.drawable.gost_9, R.drawable.gost_10, R.drawable.gost_11,
            R.drawable.gost_12, R.drawable.gost_13, R.drawable.gost_14,
            R.drawable.gost_15, R.drawable.gost_16, R.drawable.gost_17,
            R.drawable.gost_18, R.drawable.gost_19, R.drawable.gost_20,
            R.drawable.gost_21, R.drawable.gost_22, R.drawable.gost_23,
            R.drawable.gost_24, R.drawable.gost_25, R.drawable.gost_26};


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_editphoto);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        helpCount = prefs.getInt("Help1", 0);

        // The dialog appears on the first two creations of this activity. The count is committed
        // right away, and a recreation after a configuration change also counts.
        if (helpCount < 2) {

            Dialog dialog = new HelpDialog(EditPhoto.this);
            dialog.setCancelable(true);
            dialog.show();
            helpCount++;
            prefsEditor.putInt("Help1", helpCount);
            prefsEditor.commit();

        }

        WindowManager wm = (WindowManager) getBaseContext().getSystemService(
                Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        // Only the width is kept, because onStart and save size the photo layout as a screenWidth
        // by screenWidth square.
        screenWidth = screenSize.x;

        mainPhotoLayout = (RelativeLayout) findViewById(R.id.mainPhoto);
        mainImageView = (ImageView) findViewById(R.id.mainImgview);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_body).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        photoSorter = (PhotoSortrView) findViewById(R.id.photoSorter);
        photoSorter.setVisibility(View.VISIBLE);

        // Define content temp image file path
        String ExternalStorage_Dir = Environment.getExternalStorageDirectory()
                .toString()
                + "/"
                + getString(R.string.app_name)
                + "/temp";
        File temp_Storage_Dir = new File(ExternalStorage_Dir);
        temp_Storage_Dir.mkdirs();
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            tempFile = new File(
                    Environment.getExternalStorageDirectory().toString() + "/"
                            + getString(R.string.app_name) + "/temp/",
                    "TEMP_PHOTO_FILE_NAME1");
            // create temp file first
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(tempFile);
                fos.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
            // the picked image itself becomes the working file
            tempFile = new File(getIntent().getExtras().getString("ImageUri"));
            // decodeFile returns null for an unreadable path, which leaves the image view empty.
            mainBitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
            mainImageView.setImageBitmap(mainBitmap);

        } else {
            // With storage not mounted, no image is loaded and save writes its snapshot into this
            // internal file.
            tempFile = new File(getFilesDir(), "Ghost_in_photo_1.jpg");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the one btn_body uses to start GridLayoutActivity.
        if (resultCode == RESULT_OK && requestCode == 2) {
            int selectedImage;
            try {
                // A missing result extra reads as 0, the first ghost. Missing data or extras
                // throws, and the catch swallows it.
                selectedImage = data.getExtras().getInt("result");
                Bitmap gost = BitmapFactory.decodeResource(getResources(),
                        gostImages[selectedImage]);
                // Each pick adds a new item. setItems receives the whole list again, and
                // invalidate redraws the overlay with it.
                photoItems.add(new BitmapPhotoItem(gost));
                photoSorter.setItems(this, photoItems);
                photoSorter.invalidate();
            } catch (Exception e) {
                return;
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:

                finish();
                break;

            case R.id.btn_body:
                Intent intent = new Intent(getBaseContext(),
                        GridLayoutActivity.class);
                // Code 2 makes GridLayoutActivity install its image adapter, since only the value
                // 1 skips it.
                intent.putExtra("SelectObjectCode", 2);
                startActivityForResult(intent, 2);

                break;
            case R.id.btn_save:
                // save image in sdcard

                mainPhotoLayout.setDrawingCacheEnabled(false);
                // Turning the cache off and on discards any old cache, so getDrawingCache builds a
                // fresh one that shows the current overlay and alpha.
                mainPhotoLayout.setDrawingCacheEnabled(true);

                int width = mainPhotoLayout.getMeasuredWidth();
                int height = mainPhotoLayout.getMeasuredHeight();
                // Places the layout at the origin with its measured size so the captured bitmap
                // has those bounds. The centered layout params are put back further down.
                mainPhotoLayout.layout(0, 0, width, height);
                Bitmap snapshot = mainPhotoLayout.getDrawingCache(true);

                FileOutputStream outputStream;
                boolean saved = false;
                try {
                    outputStream = new FileOutputStream(tempFile);
                    // Saved as JPEG at quality 90. The copy below is byte for byte, so the saved
                    // file is named .jpg.
                    saved = snapshot.compress(CompressFormat.JPEG, 90, outputStream);
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                SharedPreferences share = PreferenceManager
                        .getDefaultSharedPreferences(EditPhoto.this);

                int count = share.getInt("count", 0);

                Editor edit = share.edit();
                // The count is committed before the name is built, so the first save is
                // Ghost_1.jpg. Every press uses a new number, even if writing fails.
                edit.putInt("count", ++count);
                edit.commit();

                String ExternalStorage_Dir = Environment
                        .getExternalStorageDirectory().toString();
                // create folder
                File myDir = new File(ExternalStorage_Dir + "/"
                        + getString(R.string.app_name));
                // mkdir creates only the app folder itself, directly under the storage root.
                myDir.mkdir();

                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // With count already incremented, a stored count of 4 gives Ghost_5.jpg here.
                    savedFile = new File(ExternalStorage_Dir + "/"
                            + getString(R.string.app_name) + "/" + "Ghost_"
                            + count + ".jpg");
                    try {
                        // Creates or truncates the target so it exists before the copy.
                        new FileOutputStream(savedFile).close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    // With storage not mounted, the target is an internal file named Ghost_, with
                    // no number or extension, so each save overwrites it.
                    savedFile = new File(getFilesDir(), "Ghost_");
                }

                // A snapshot that was not written leaves nothing new to copy.
                if (saved) {
                    try (InputStream in = new FileInputStream(tempFile);
                         OutputStream out = new FileOutputStream(savedFile)) {

                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        // Copies 1 KB at a time until read returns -1 at end of file.
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    } catch (IOException e) {
                        // A failed copy switches the final toast to the not-saved message and
                        // suppresses the path toast.
                        saved = false;
                        e.printStackTrace();
                    }
                }
                // Restores the centered screenWidth square that onStart applies, replacing the
                // bounds set by the layout call above.
                LayoutParams params = new RelativeLayout.LayoutParams(
                        screenWidth, screenWidth);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mainPhotoLayout.setLayoutParams(params);
                mainPhotoLayout.setDrawingCacheEnabled(false);

                // notify on successfull save of image
                if (saved) {
                    // Shows the storage root only, not the file name.
                    Toast.makeText(this, "Save to : " + ExternalStorage_Dir,
                            Toast.LENGTH_SHORT).show();
                }

                try {
                    // The scan is requested even when saving failed. The listener receives this
                    // activity, and any exception from starting the scan is only logged.
                    MediaScannerConnection.scanFile(getApplicationContext(),
                            new String[]{savedFile.getAbsolutePath()}, null,
                            new ScanCompletionListener(EditPhoto.this));
                } catch (Exception e) {
                    Log.i("inCathc Block", "Hello welcome in catch blocke");
                    System.out.println("error is==" + e);
                }

                Toast.makeText(getApplicationContext(), saved ? "changes are saved successfully"
                                : "changes are not saved",
                        Toast.LENGTH_SHORT).show();

                break;

            case R.id.btn_share:
                if (savedFile != null) {

                    // Shares a file Uri of the most recently saved file with any app that accepts
                    // images.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            Uri.fromFile(savedFile));
                    EditPhoto.this.startActivity(Intent.createChooser(
                            shareIntent, "Share image using"));

                } else {
                    Toast.makeText(this, "Save image first", Toast.LENGTH_SHORT)
                            .show();
                }
                break;

        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        try {

            // On mounted storage tempFile is the cropped working copy, so it is removed when the
            // editor closes. Any exception here is ignored.
            if (tempFile.exists())
                tempFile.delete();

            photoItems.clear();
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // The D-pad center key switches the overlay's mode and is consumed. Other keys get the
            // default handling.
            photoSorter.cycleMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    @SuppressLint("NewApi")
    public void onProgressChanged(SeekBar seekbar, int progress,
                                  boolean fromUser) {

        float value = progress;
        // Progress is divided by 1000, so 250 gives alpha 0.25. The bar's maximum therefore sets
        // the highest alpha reachable.
        value = value / 1000.0f;

        try {
            // Alpha applies to the whole overlay view, so all ghosts fade together. Any exception
            // is ignored.
            photoSorter.setAlpha(value);

        } catch (Exception e) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from the grid or the share chooser re-applies the
        // centered square of screen width.
        LayoutParams params = new RelativeLayout.LayoutParams(screenWidth,
                screenWidth);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mainPhotoLayout.setLayoutParams(params);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {

    }

}
