/*
 * Turns a shared event link into a message when MainActivity's single-value read returns. It reads
 * the event title, appends linkPrefix, stores the text as linkmessage and opens DynamicLink.
 * Example: title "T" and prefix "P" give "T P".
 */
package uk.co.telrovo.eventcountdown;

import android.content.Intent;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class EventLinkLoader implements ValueEventListener {

    final MainActivity mainActivity;

    EventLinkLoader(MainActivity activity){
        mainActivity = activity;
    }

    @Override
    public void onCancelled(DatabaseError error){}

    @Override
    public void onDataChange(DataSnapshot snapshot) {

        int rowCount=0;
        // The title is read from the snapshot's own eventtitle child on every pass, and the loop
        // only counts children.
        for (DataSnapshot ds : snapshot.getChildren()) {
            mainActivity.linkTitle = snapshot.child("eventtitle").getValue(String.class);
            rowCount++;
        }
        if(rowCount > 0) {
            mainActivity.linkTitle = mainActivity.linkTitle + " " + mainActivity.linkPrefix;
        }else {
            // No children means no event record, so the message is the deleted_exam string alone,
            // without the prefix.
            int deletedId = mainActivity.getResources().getIdentifier("deleted_exam", "string", mainActivity.getPackageName());
            mainActivity.linkTitle = mainActivity.getResources().getString(deletedId);
        }
        mainActivity.prefsEditor.putString("linkmessage", mainActivity.linkTitle);
        mainActivity.prefsEditor.apply();
        mainActivity.startActivity(new Intent(mainActivity, DynamicLink.class));
    }
}
