/*
 * Fills a list of promoted apps from a list of ExitAppItem. Each row shows the name, size, rating,
 * download count and a Picasso-loaded icon, all in one custom font. Tapping a row logs an
 * analytics event and opens the app's store page through the market: scheme. If nothing handles
 * that scheme, it falls back to the web store URL.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

class ExitAppListAdapter extends BaseAdapter {

  Context context;
  /**
   * Static, so all instances share one inflater, and each constructor overwrites it with one built
   * from its own context.
   */
  private static LayoutInflater inflater = null;

  ArrayList<ExitAppItem> apps;
  Typeface typeface;

  public ExitAppListAdapter(Context context, ArrayList<ExitAppItem> apps) {
    this.context = context;
    this.apps = apps;

    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Created once per adapter from the bundled asset and applied to every row.
    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/TitilliumWeb-Regular.ttf");
  }

  @Override
  public int getCount() {
    return apps.size();
  }

  @Override
  public Object getItem(int position) {
    // Hands back the position rather than the ExitAppItem, and getItemId likewise returns the
    // position.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  public class ListAppViewHolder {

    TextView name;
    ImageView icon;
    TextView rating;
    TextView size;
    TextView downloadCount;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // Every call inflates a fresh row and a fresh holder. convertView is ignored, and the holder
    // is never attached to the row.
    ListAppViewHolder holder = new ListAppViewHolder();
    View rowView;

    rowView = inflater.inflate(R.layout.lib_exit_item_list, null);

    holder.name = (TextView) rowView.findViewById(R.id.app_name);
    holder.rating = (TextView) rowView.findViewById(R.id.app_rating);
    holder.size = (TextView) rowView.findViewById(R.id.app_size);
    holder.downloadCount = (TextView) rowView.findViewById(R.id.app_download_num);
    holder.icon = (ImageView) rowView.findViewById(R.id.app_icon);

    ((TextView) rowView.findViewById(R.id.app_name)).setTypeface(typeface);
    ((TextView) rowView.findViewById(R.id.app_download)).setTypeface(typeface);
    ((TextView) rowView.findViewById(R.id.app_rating)).setTypeface(typeface);
    ((TextView) rowView.findViewById(R.id.app_size)).setTypeface(typeface);

    holder.name.setText(apps.get(position).getAppName());
    holder.size.setText(apps.get(position).getSize());
    holder.rating.setText(apps.get(position).getRating());
    // downloadCount fills app_download_num, while app_download only gets the font.
    holder.downloadCount.setText(apps.get(position).getDownloadCount());

    // Not wrapped in a try, so an exception from starting the load propagates out of getView.
    Picasso.with(context)
        .load(apps.get(position).getIconUrl())
        .placeholder(R.drawable.lib_exit_app_default_icon)
        .into(holder.icon);
    rowView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The same text, ExitActivity Click followed by the app name, is used as category, action
        // and label.
        Analytics.getInstance().logEvent(
            new EventBuilder().setCategory("ExitActivity Click " + apps.get(position).getAppName())
                .setAction("ExitActivity Click " + apps.get(position).getAppName())
                .setLabel("ExitActivity Click " + apps.get(position).getAppName())
        );

        try {
          context.startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("market://details?id=" + apps.get(position).getPackageName())));
        } catch (ActivityNotFoundException anfe) {
          context.startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("https://play.google.com/store/apps/details?id="
                  + apps.get(position).getPackageName())));
        }
      }
    });

    return rowView;
  }
}
