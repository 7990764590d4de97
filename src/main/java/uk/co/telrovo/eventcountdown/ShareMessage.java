/*
 * Builds the text shared for an event together with the app's display name, resolving three string
 * resources by name in the constructor. Both values are fixed once constructed and are read
 * through the getters.
 */
package uk.co.telrovo.eventcountdown;

import android.content.Context;

public class ShareMessage {

    String appName, message;

    /**
     * Builds share text from string resources looked up by name, e.g. "<userName> <countdown_to2>
     * <eventName> <with_eventcountdown2>\n<link>".
     */
    ShareMessage(String userName, String link, String eventName, Context context){

        // getIdentifier returns 0 for a missing name, and getString then throws
        // Resources.NotFoundException, so each of these string names must exist in the package.
        int resId  = context.getResources().getIdentifier("countdown_to2", "string", context.getPackageName());

        String countdownTo  = context.getResources().getString(resId);

        resId  = context.getResources().getIdentifier("with_eventcountdown2", "string", context.getPackageName());

        String withEventcountdown  = context.getResources().getString(resId);

        resId  = context.getResources().getIdentifier("app_name", "string", context.getPackageName());

        appName  = context.getResources().getString(resId);

        message = userName + " " + countdownTo + " " + eventName + " " + withEventcountdown + "\n" + link;

    }

    public String getAppName(){

        return appName;

    }

    public String getMessage(){

        return message;

    }
}
