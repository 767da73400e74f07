package unnamed;

import java.util.ArrayList;

/**
 * The reminder's config: whether it is on, how many a day, and the hours it goes out at.
 */
public class ReminderConfig {
    private final boolean serviceEnabled;
    private final int totalInDay;
    private final ArrayList<String> rolloutTimes;

    public ReminderConfig(boolean serviceEnabled, int totalInDay, ArrayList<String> rolloutTimes) {
        this.serviceEnabled = serviceEnabled;
        this.totalInDay = totalInDay;
        this.rolloutTimes = rolloutTimes;
    }

    public boolean isServiceEnabled() {
        return serviceEnabled;
    }

    public int getTotalInDay() {
        return totalInDay;
    }

    public ArrayList<String> getRolloutTimes() {
        return rolloutTimes;
    }
}
