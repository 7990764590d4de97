/*
 * Shows a dialog with two text lines and an OK button that dismisses it; a message equal to
 * "Optional" leaves that line's layout text in place.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

public class TwoLineDialog {

    /**
     * The clicked view goes unused; the helper only dismisses the dialog, and the lambda on the OK
     * button calls it.
     */
    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    public void showTwoLines(Activity activity, String msg1, String msg2) {

        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_two_lines, null);
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(dialogView);

        if (!msg1.equals("Optional")) {
            TextView textView = dialogView.findViewById(R.id.twoLinesText1);
            textView.setText(msg1);
        }
        if (!msg2.equals("Optional")) {
            TextView textView = dialogView.findViewById(R.id.twoLinesText2);
            textView.setText(msg2);
        }

        dialogView.findViewById(R.id.twoLinesOkButton).setOnClickListener(v -> dismissDialog(dialog, v));

        dialog.show();
    }
}
