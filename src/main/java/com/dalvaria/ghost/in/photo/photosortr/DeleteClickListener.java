/*
 * Yes-button handler for the delete dialog: removes the item under the view's last recorded touch
 * point from the view's item list, then redraws.
 */
package com.dalvaria.ghost.in.photo.photosortr;

import android.content.DialogInterface;

import com.dalvaria.ghost.in.photo.touch.PhotoItem;

class DeleteClickListener
implements DialogInterface.OnClickListener
{
	final PhotoSortrView view;
	
	DeleteClickListener(PhotoSortrView view) {
		this.view = view;
	}
	public void onClick(DialogInterface dialog, int which)
	{
	  PhotoItem item = view.findItemAt(view.touchPoint);
	  view.items.remove(item);
    view.invalidate();
	}

}
