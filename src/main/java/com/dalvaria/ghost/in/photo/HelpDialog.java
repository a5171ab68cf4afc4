package com.dalvaria.ghost.in.photo;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * Tells how the editor is used. EditPhoto shows it on the first two launches.
 */
public class HelpDialog extends Dialog {

    public HelpDialog(Context context) {
        super(context);
        setTitle(R.string.help_title);
        TextView text = new TextView(context);
        text.setText(R.string.help_text);
        text.setPadding(32, 32, 32, 32);
        setContentView(text);
        setCanceledOnTouchOutside(true);
    }
}
