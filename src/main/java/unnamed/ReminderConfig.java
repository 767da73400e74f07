package unnamed;

import java.util.ArrayList;

/**
 * The reminder's config: whether it is on, how many a day, and the hours it goes out at. Only the
 * hours are read.
 */
public class ReminderConfig {
    private final ArrayList<String> rolloutTimes;

    public ReminderConfig(boolean serviceEnabled, int totalInDay, ArrayList<String> rolloutTimes) {
        this.rolloutTimes = rolloutTimes;
    }

    public ArrayList<String> getRolloutTimes() {
        return rolloutTimes;
    }
}
