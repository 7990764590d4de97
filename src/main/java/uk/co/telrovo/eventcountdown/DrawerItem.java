package uk.co.telrovo.eventcountdown;

/**
 * One row of the navigation drawer: a title, which starts with a section prefix such as "f_" or
 * "p_", and the drawable id of its icon.
 */
public class DrawerItem {
    private String title;
    private int iconResId;

    DrawerItem(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * getItemName repeats getTitle, and getIconResourceId repeats getIconResId; each pair reads
     * one field.
     */
    public String getItemName() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getIconResourceId() {
        return iconResId;
    }
}
