package com.dradelix.lock.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public class DialogUtil {

    public interface OnNameListener {
        void onName(String name);
    }

    /**
     * A dialog with one text field holding initialText. OK hands the field's text to the listener;
     * Cancel only closes the dialog.
     */
    public static void showNameDialog(Activity activity, String initialText, final OnNameListener listener) {
        final EditText editText = new EditText(activity);
        editText.setText(initialText);

        new AlertDialog.Builder(activity)
                .setView(editText)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onName(editText.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
