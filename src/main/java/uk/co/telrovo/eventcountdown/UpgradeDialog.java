/*
 * Shows an upgrade prompt with two messages over the given activity, and either one passed as
 * "Optional" keeps the layout's text. Go premium starts the GoPremium activity and then dismisses
 * the dialog, while not now only dismisses it.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

public class UpgradeDialog {

    public void show(Activity activity, String msg1, String msg2) {

        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_upgrade, null);
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(dialogView);

        // Both messages must be non-null, since equals is called on each of them.
        if (!msg1.equals("Optional")) {
            TextView textView = dialogView.findViewById(R.id.message1);
            textView.setText(msg1);
        }
        if (!msg2.equals("Optional")) {
            TextView textView = dialogView.findViewById(R.id.message2);
            textView.setText(msg2);
        }

        dialogView.findViewById(R.id.goPremiumButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* launch GoPremium activity */
                Intent intent = new Intent(activity, GoPremium.class);
                // The new activity starts before the dialog is dismissed, and nothing here
                // finishes the calling activity, so it stays underneath.
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.notNowButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
