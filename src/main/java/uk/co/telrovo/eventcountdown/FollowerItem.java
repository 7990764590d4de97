package uk.co.telrovo.eventcountdown;

/**
 * One follower row: the id as title, the name as subtitle (its first letter is the avatar
 * initial) and the colour code.
 */
public class FollowerItem {
    private String id;
    private String name;
    private String colour;

    FollowerItem(String id, String name, String colour) {
        this.id = id;
        this.name = name;
        this.colour = colour;
    }

    /**
     * getTitle gives the id and getSubtitle the name, so code wanting the name uses getSubtitle.
     */
    public String getTitle() {
        return id;
    }

    public String getSubtitle() {
        return name;
    }

    public String getColour() {
        return colour;
    }
}
