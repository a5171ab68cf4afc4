/*
 * Dialog button handler that only dismisses the dialog; the view given to its constructor is not
 * kept.
 */
package com.dalvaria.ghost.in.photo.photosortr;

import android.content.DialogInterface;

class CancelClickListener
  implements DialogInterface.OnClickListener
{
  CancelClickListener(PhotoSortrView view) {}

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
