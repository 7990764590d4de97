/*
 * Shows a one-message dialog inflated from layout_dialog over the given activity, and the text
 * "Optional" keeps the layout's own title. The close button finishes the activity as well as
 * dismissing the dialog, while OK only dismisses it.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

public class MessageDialog {

    public void showMessage(Activity activity, String msg) {

        View dialogView = activity.getLayoutInflater().inflate(R.layout.layout_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(activity).create();

        // msg must not be null, as equals is called on it.
        if (!msg.equals("Optional")) {
            TextView textView = dialogView.findViewById(R.id.title);
            textView.setText(msg);
        }
        dialog.setView(dialogView);

        dialogView.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
