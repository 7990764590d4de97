/*
 * Click listener that closes the AlertDialog passed to it; ResetEmailActivity attaches it to the
 * OK button of its success dialog.
 */
package uk.co.telrovo.eventcountdown;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {

    private final AlertDialog dialog;
    private final ResetEmailActivity owner;

    DismissDialogListener(ResetEmailActivity owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        dialog.dismiss();
    }

}
