/*
 * Runs a short pick-and-crop flow. Once the storage permission dialog returns, a gallery picker
 * opens and the chosen image is decoded into the ImageView. Pressing the crop button rasterizes
 * that view, cuts out a centered rectangle sized by two dimension resources, writes it as a JPEG
 * under the app's external temp folder and opens EditPhoto on that file. The picker starts only
 * from the permission callback, so the view stays empty until then.
 */
package com.dalvaria.ghost.in.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The launcher: asks for storage, lets the user pick a photo, and hands the square under the
 * CropOverlay to EditPhoto as a working copy.
 */
public class ComConnectin  extends Activity{

	private static final int PICK_IMAGE = 1;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_layout);
		imageView = (ImageView) findViewById(R.id.crop_image);
		findViewById(R.id.btn_crop).setOnClickListener(v -> crop());
		// Request code 100 is the only one onRequestPermissionsResult reacts to, and it opens the
		// picker whether or not the user granted anything.
		requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(requestCode == 100)
		{
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_IMAGE) {
			return;
		}
		// A cancelled or failed pick closes the launcher instead of leaving an empty view with a
		// live crop button.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		try (InputStream in = getContentResolver().openInputStream(data.getData())) {
			imageView.setImageBitmap(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			finish();
		}
	}

	/**
	 * Cuts the square that CropOverlay outlines out of the picture as the ImageView shows it.
	 */
	private void crop() {
		// Drawing the view rather than the decoded bitmap captures the picture as scaled on
		// screen, so the crop rectangle is measured in view pixels.
		Bitmap shown = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(),
				Bitmap.Config.ARGB_8888);
		imageView.draw(new Canvas(shown));
		Resources resources = getResources();
		float cropWidth = resources.getDimension(R.dimen.crop_width);
		float cropHeight = resources.getDimension(R.dimen.crop_height);
		// Centers the rectangle. A 1080 by 1080 view with an 800 by 800 crop gives left and top
		// round(540 - 400) = 140. The rectangle must fit inside the view, or createBitmap throws.
		Bitmap square = Bitmap.createBitmap(shown,
				Math.round(shown.getWidth() / 2.0F - cropWidth / 2.0F),
				Math.round(shown.getHeight() / 2.0F - cropHeight / 2.0F),
				Math.round(cropWidth), Math.round(cropHeight));
		File dir = new File(Environment.getExternalStorageDirectory(),
				getString(R.string.app_name) + "/temp");
		dir.mkdirs();
		// The name is fixed, so each crop overwrites the previous one.
		File file = new File(dir, "CROPPED_PHOTO.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			// Without a written file the editor is not opened.
			return;
		}
		// The extra named ImageUri carries a plain absolute file path, which EditPhoto wraps in a
		// File.
		startActivity(new Intent(this, EditPhoto.class).putExtra("ImageUri", file.getAbsolutePath()));
	}
}
