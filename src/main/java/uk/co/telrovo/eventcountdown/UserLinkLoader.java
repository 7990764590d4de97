/*
 * Turns a follow link into a message when MainActivity's single-value read returns. It reads the
 * username, puts it after linkPrefix, stores linkmessage and opens DynamicLink. Example: prefix
 * "P" and username "U" give "P U".
 */
package uk.co.telrovo.eventcountdown;

import android.content.Intent;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class UserLinkLoader implements ValueEventListener
{

    final MainActivity mainActivity;

    UserLinkLoader(MainActivity activity){
        mainActivity = activity;
    }

    @Override
    public void onCancelled(DatabaseError error){}

    @Override
    public void onDataChange(DataSnapshot snapshot) {

        int rowCount=0;
        // The username is read from the snapshot's own username child each pass, and the loop only
        // counts children.
        for (DataSnapshot ds : snapshot.getChildren()) {
            mainActivity.linkTitle = snapshot.child("username").getValue(String.class);
            rowCount++;
        }
        if(rowCount > 0) {
            mainActivity.linkPrefix = mainActivity.linkPrefix + " " + mainActivity.linkTitle;
        }else {
            // No children means no profile record, so the message is the deleted_user string and
            // the prefix is dropped.
            int deletedId = mainActivity.getResources().getIdentifier("deleted_user", "string", mainActivity.getPackageName());
            mainActivity.linkPrefix = mainActivity.getResources().getString(deletedId);
        }
        mainActivity.prefsEditor.putString("linkmessage", mainActivity.linkPrefix);
        mainActivity.prefsEditor.apply();
        mainActivity.startActivity(new Intent(mainActivity, DynamicLink.class));
    }
}
