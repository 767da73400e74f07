package unnamed;

/**
 * One promoted app on the exit screen, with the rating, size and download count it shows.
 */
public class ExitAppItem {
    private final AppInfo app;
    private final String rating, size, downloadCount;

    public ExitAppItem(AppInfo app, String rating, String size, String downloadCount) {
        this.app = app;
        this.rating = rating;
        this.size = size;
        this.downloadCount = downloadCount;
    }

    public String getAppName() {
        return app.getName();
    }

    public String getIconUrl() {
        return app.getIconUrl();
    }

    public String getPackageName() {
        return app.getPackageName();
    }

    public String getRating() {
        return rating;
    }

    public String getSize() {
        return size;
    }

    public String getDownloadCount() {
        return downloadCount;
    }
}
