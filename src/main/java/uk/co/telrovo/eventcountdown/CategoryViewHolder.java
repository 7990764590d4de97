/*
 * Binds one row of the category list and handles a tap on it. The constructor reads user type,
 * premium state, list type and the currently chosen id from "MyPreferences". onClick takes the
 * row's id from nameView and its name from titleView, saves them under the keys for the current
 * list type, and closes the hosting CategoryList. For list type 3 it also writes the chosen id
 * onto the event in the database. Free users at premium level 3 get an upgrade dialog instead for
 * every row but the "XXX" all row.
 */
package uk.co.telrovo.eventcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private DatabaseReference userEventsRef;
    public String premiumDate, showPaywall, userType, selectedId;
    /**
     * Both values are fixed when the holder is created, so a row reflects the settings read at
     * that moment.
     */
    public Integer premiumLevel, catListType;
    public TextView nameView, titleView, subtitleView, detailView;
    SharedPreferences prefs;
    private FirebaseDatabase database;

    public CategoryViewHolder(View itemView, List categoryDetails) {
        super(itemView);

        itemView.setOnClickListener(this);

        nameView = itemView.findViewById(R.id.name);
        titleView = itemView.findViewById(R.id.list_title);
        subtitleView = itemView.findViewById(R.id.subtitle);
        detailView = itemView.findViewById(R.id.detail);

        prefs = itemView.getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        userType = prefs.getString("usertype", "");
        premiumDate = prefs.getString("premiumdate", "");
        showPaywall = prefs.getString("showpaywall", "");

        premiumLevel = (new EventSchedule(premiumDate, showPaywall, userType, 1)).getMode();

        catListType = prefs.getInt("catlisttype", 1);

        // List type 1 reads the chosen id from "catid", any other type from "examcatid", the same
        // split onClick uses when writing.
        if (catListType == 1) {
            selectedId = prefs.getString("catid", "");
        } else {
            selectedId = prefs.getString("examcatid", "");
        }
    }

    // Save the selected category and close the list
    @Override
    public void onClick(View v) {

        String catId = "", catName = "";

        Context context = v.getContext();
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();

        // nameView holds the row's id rather than its display name, which is in titleView.
        catId = nameView.getText().toString();

        // Free User trying to access a Category?
        if (userType.equals("free") && !catId.equals("XXX") && premiumLevel == 3) {
            String labelName = "upgrade_categories";
            int labelId = context.getResources().getIdentifier(labelName, "string", context.getPackageName());
            String labelText = context.getResources().getString(labelId);
            UpgradeDialog upgradeDialog = new UpgradeDialog();
            upgradeDialog.show((Activity) context, "Optional", labelText);
        } else {

            catName = titleView.getText().toString();

            if (catListType == 1) {
                prefsEditor.putString("catid", catId);
                prefsEditor.putString("catname", catName);
            } else {
                prefsEditor.putString("examcatid", catId);
                prefsEditor.putString("examcatname", catName);
            }

            // List type 3 updates only the catid child of "userevents/<userId>/<examid>"; "XXX" is
            // stored as an empty string, so choosing the all row clears the event's category.
            if (catListType == 3) {
                String userId = prefs.getString("userid", "");
                String eventId = prefs.getString("examid", "");

                database = DatabaseProvider.getDatabase();
                userEventsRef = database.getReference("userevents/" + userId + "/" + eventId);

                if (catId.equals("XXX")) {
                    catId = "";
                }

                Map updates = new HashMap();
                updates.put("catid", catId);
                userEventsRef.updateChildren(updates);
            }

            // apply runs after every put and before finish, so the chosen values are saved
            // whichever list type is active.
            prefsEditor.apply();

            CategoryList activity;
            // The row's context must be the CategoryList activity; any other host would make this
            // cast throw ClassCastException.
            activity = (CategoryList) context;

            activity.finish();

        }

    }

}
