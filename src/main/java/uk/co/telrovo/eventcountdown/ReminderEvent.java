package uk.co.telrovo.eventcountdown;

/**
 * One reminder to schedule: the notification text, its id in the reminder list, the time in epoch
 * milliseconds and the notification title.
 */
public class ReminderEvent {
    /**
     * time and id have no getters; other classes in this package can only read the fields
     * directly.
     */
    long time;
    int id;
    private String text;
    private String title;

    ReminderEvent(String text, int id, long time, String title) {
        this.text = text;
        this.id = id;
        this.time = time;
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }
}
