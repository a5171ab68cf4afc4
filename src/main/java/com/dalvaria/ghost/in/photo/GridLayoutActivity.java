/*
 * Shows a grid of choices, returns the tapped position to the caller as the integer extra result
 * with RESULT_OK, and closes. EditPhoto uses that position as an index into its ghost image array.
 */
package com.dalvaria.ghost.in.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class GridLayoutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_layout);
		GridView gridview = (GridView) findViewById(R.id.grid_view);
		
		// Only code 1 leaves the grid without an adapter. Any other value, including EditPhoto's
		// 2, installs it.
		if (getIntent().getExtras().getInt("SelectObjectCode") != 1) {
			gridview.setAdapter(new GridImageAdapter(this));
		}
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
				Intent data = new Intent();
				data.putExtra("result", position);
				// Activity finished ok, return the data
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

}
