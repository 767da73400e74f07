package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.belbetia.videosongtatus.ReminderReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * The exit screen, reached by leaving the home screen. It shows the stored promoted apps in a grid
 * and in a list, with a rating, size and download count as the reminder notification gives them.
 * Its exit button leaves the app; back returns home.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_screen);
        ArrayList<ExitAppItem> apps = new ArrayList<>();
        List<String> stored = new DataStorage(this).getValues();
        if (!stored.isEmpty()) {
            ReminderReceiver reminder = new ReminderReceiver();
            for (AppInfo app : reminder.removeDuplicateApps(reminder.parseApps(stored.get(0)))) {
                apps.add(new ExitAppItem(app, reminder.randomRating(), reminder.randomSize(), reminder.randomDownloads()));
            }
        }
        ((GridView) findViewById(R.id.grid)).setAdapter(new ExitAppGridAdapter(this, apps));
        ((ListView) findViewById(R.id.list)).setAdapter(new ExitAppListAdapter(this, apps));
        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        });
    }
}
