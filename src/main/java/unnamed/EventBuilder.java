package unnamed;

/**
 * One analytics event: its category, action and label, set in a chain.
 */
public class EventBuilder {
    String category = "";
    String action = "";
    String label = "";

    public EventBuilder setCategory(String category) {
        this.category = category;
        return this;
    }

    public EventBuilder setAction(String action) {
        this.action = action;
        return this;
    }

    public EventBuilder setLabel(String label) {
        this.label = label;
        return this;
    }
}
