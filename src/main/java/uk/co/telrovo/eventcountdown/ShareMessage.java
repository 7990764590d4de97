package uk.co.telrovo.eventcountdown;

import android.content.Context;

public class ShareMessage {

    String appName, message;

    /**
     * Builds share text from string resources looked up by name, e.g. "Party <countdown_to2>
     * <date> <with_eventcountdown2>\n<details>".
     */
    ShareMessage(String title, String details, String date, Context context){

        int resId  = context.getResources().getIdentifier("countdown_to2", "string", context.getPackageName());

        String countdownTo  = context.getResources().getString(resId);

        resId  = context.getResources().getIdentifier("with_eventcountdown2", "string", context.getPackageName());

        String withEventcountdown  = context.getResources().getString(resId);

        resId  = context.getResources().getIdentifier("app_name", "string", context.getPackageName());

        appName  = context.getResources().getString(resId);

        message = title + " " + countdownTo + " " + date + " " + withEventcountdown + "\n" + details;

    }

    public String getAppName(){

        return appName;

    }

    public String getMessage(){

        return message;

    }
}
