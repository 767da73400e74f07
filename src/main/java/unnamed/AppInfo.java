package unnamed;

/**
 * One promoted app of the stored JSON, as the reminder notification shows it.
 */
public class AppInfo {
    private final String name, iconUrl, bannerUrl, packageName, description;

    /**
     * The last four (category, subcategory and their values) are not kept: nothing reads them.
     */
    public AppInfo(String name, String iconUrl, String bannerUrl, String packageName, String description,
                   String category, String subcategory, String categoryValue, String subcategoryValue) {
        this.name = name;
        this.iconUrl = iconUrl;
        this.bannerUrl = bannerUrl;
        this.packageName = packageName;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }
}
