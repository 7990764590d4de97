/*
 * Shows the activity_hello layout without a title bar and closes when its one button is tapped;
 * the resume and stop overrides only call through to the framework.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class HelloPremium extends Activity {
    Button closeButton;
    Resources resources;

    private SharedPreferences.Editor prefsEditor;

    /**
     * Disabling the button first means a second tap while the finish is in progress does nothing.
     */
    private void onCloseClicked(View view) {
        closeButton.setEnabled(false);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hello);

        // get views
        closeButton = findViewById(R.id.justbutton);

        // Get resources to set new view values
        resources = getResources();

        prefsEditor = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();

        // on close button clicked
        closeButton.setOnClickListener(
                (view) -> onCloseClicked(view) );
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
