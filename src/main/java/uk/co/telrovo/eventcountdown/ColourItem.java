package uk.co.telrovo.eventcountdown;

/**
 * One cell of the colour and icon pickers: the drawable name and its flag, "f" for free and "p"
 * for premium.
 */
public class ColourItem {
    private String iconName;
    private String flag;

    /**
     * The flag is stored as given; nothing here limits it to "f" or "p".
     */
    ColourItem(String iconName, String flag) {
        this.iconName = iconName;
        this.flag = flag;
    }

    public String getIconName() {
        return iconName;
    }

    public String getFlag() {
        return flag;
    }
}
