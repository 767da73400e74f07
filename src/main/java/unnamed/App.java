/*
 * Application subclass that installs MultiDex in attachBaseContext, before the app's other classes
 * load, and declares a static Picasso slot.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.squareup.picasso.Picasso;

public class App extends Application {
    public static Picasso imageCache;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }
}
