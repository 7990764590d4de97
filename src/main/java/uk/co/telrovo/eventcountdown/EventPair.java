/*
 * Holds two strings as a pair: first is fixed at construction, while second can be replaced
 * through setSecond.
 */
package uk.co.telrovo.eventcountdown;

public class EventPair {
    private String first;
    private String second;

    EventPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
