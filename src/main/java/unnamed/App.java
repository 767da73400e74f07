package unnamed;

import android.app.Application;
import android.content.Context;

public class App extends Application {
    public static ImageCache imageCache;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before Application.onCreate and before any activity, service or receiver is
        // created.
        AppConfig.install(base);
    }
}
