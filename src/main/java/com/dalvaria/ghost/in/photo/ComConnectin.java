package com.dalvaria.ghost.in.photo;

import android.app.Activity;

public class ComConnectin  extends Activity{

	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(requestCode == 100)
		{
			// Request code 100 is assumed to carry at least two results; a shorter array throws.
			int PermResult1 = grantResults[ 0];
			int PermResult2 = grantResults[1];
		}
	}
}
