package uk.co.telrovo.eventcountdown;

import java.util.HashMap;
import java.util.Map;

/**
 * One category: its id, its name and the event count shown beside it. Only the name is stored,
 * under "title".
 */
public class ExamItem {
    private String id;
    private String name;
    private String count;

    ExamItem(String id, String name, String count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * getCategory returns the event count, not a category id.
     */
    public String getCategory() {
        return count;
    }

    /**
     * id and count are left out; only "title" is put in the map.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("title", name);
        return result;
    }
}
