/*
 * Holds one event's fields and turns them into the map that is written for that event, renaming
 * each field to its stored "event…" key or to "catid". Callers build it with the constructor, read
 * it through the getters, and write toMap's result at the record's path.
 */
package uk.co.telrovo.eventcountdown;

import java.util.HashMap;
import java.util.Map;

/**
 * One event record. The keys in toMap are the stored field names under userevents/<user>/<id>;
 * "puid" (the owner of a followed event) is written only when it is set.
 */
public class ExamRecord {
    /**
     * Each field may be null. The id is not put in toMap's map because it is the record's node key
     * in the path, not a stored field.
     */
    private String id, title, subtitle, colour, icon, date, initialDate, notes, repeat,
            dynLink, alerts, publisherUserId, categoryId;

    /**
     * Copies the arguments into the fields as given, with no checks, so null or empty values pass
     * straight through to toMap.
     */
    ExamRecord(String id, String type, String title, String subtitle, String colour, String icon,
               String date, String initialDate, String notes, String repeat, String dynLink,
               String alerts, String publisherUserId, String categoryId) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.colour = colour;
        this.icon = icon;
        this.date = date;
        this.initialDate = initialDate;
        this.notes = notes;
        this.repeat = repeat;
        this.dynLink = dynLink;
        this.alerts = alerts;
        this.publisherUserId = publisherUserId;
        this.categoryId = categoryId;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Same value as getTitle.
     */
    public String getName() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Same value as getSubtitle.
     */
    public String getSubName() {
        return subtitle;
    }

    public String getColour() {
        return colour;
    }

    public String getIcon() {
        return icon;
    }

    public String getDate() {
        return date;
    }

    public String getInitialDate() {
        return initialDate;
    }

    public String getNotes() {
        return notes;
    }

    public String getRepeat() {
        return repeat;
    }

    public String getDynLink() {
        return dynLink;
    }

    public String getAlerts() {
        return alerts;
    }

    public String getPublisherUserId() {
        return publisherUserId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Builds a new HashMap on each call. A null field still goes in as a null value under its key,
     * except for puid, which is left out.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("eventtitle", title);
        result.put("eventsubtitle", subtitle);
        result.put("eventcolour", colour);
        result.put("eventicon", icon);
        result.put("eventdate", date);
        // For a repeating event this holds the date the user typed, while eventdate holds the next
        // occurrence; AddExamTest checks this with a yearly event.
        result.put("eventorigdate", initialDate);
        result.put("eventnotes", notes);
        result.put("eventrepeat", repeat);
        result.put("eventdynlink", dynLink);
        result.put("eventalerts", alerts);
        result.put("catid", categoryId);
        // An empty string counts the same as null. For example, "" gives no puid key, and "u9"
        // gives puid "u9".
        if (publisherUserId != null && publisherUserId.length() > 0) {
            result.put("puid", publisherUserId);
        }
        return result;
    }
}
