package uk.co.telrovo.eventcountdown;

/**
 * One event as the widget and the reminders see it. A list of these is kept as Gson JSON in the
 * "dataEvents" preference, so the field names are the stored keys.
 */
public class EventItem {
    /**
     * Renaming a field renames its stored key; lists already saved would then leave that field
     * null when read back.
     */
    private String id;
    private String name;
    private String colour;
    private String icon;
    private String date;
    private String alerts;

    EventItem(String id, String name, String colour, String icon, String date, String alerts) {
        this.id = id;
        this.name = name;
        this.colour = colour;
        this.icon = icon;
        this.date = date;
        this.alerts = alerts;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * getTitle returns the name and getImage returns the icon, as aliases of getName and getIcon.
     */
    public String getTitle() {
        return name;
    }

    public String getColour() {
        return colour;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return icon;
    }

    public String getDate() {
        return date;
    }

    public String getAlerts() {
        return alerts;
    }
}
