// Stand-in for com.google.android.ump.FormError of Google's User Messaging Platform
// (user-messaging-platform), the consent service, which no registry serves here.
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
