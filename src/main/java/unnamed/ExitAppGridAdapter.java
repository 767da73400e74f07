/*
 * Fills a grid of promoted apps from a list of ExitAppItem. Each cell shows the name, size, rating
 * and a Picasso-loaded icon in one custom font. Tapping a cell logs an analytics event, then opens
 * the app's store page through the market: scheme. If no app handles that scheme, it opens the web
 * store URL instead.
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

class ExitAppGridAdapter extends BaseAdapter {

  Context context;
  /**
   * Static, so every instance shares it, and each constructor replaces it with an inflater from
   * its own context.
   */
  private static LayoutInflater inflater = null;

  ArrayList<ExitAppItem> apps;
  Typeface typeface;

  public ExitAppGridAdapter(Context context, ArrayList<ExitAppItem> apps) {
    this.context = context;
    this.apps = apps;

    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Loaded from assets once per adapter and reused for every cell.
    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/TitilliumWeb-Regular.ttf");
  }

  @Override
  public int getCount() {
    return apps.size();
  }

  @Override
  public Object getItem(int position) {
    // Returns the position itself, not the ExitAppItem, and getItemId does the same.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  public class GridAppViewHolder {

    TextView name;
    ImageView icon;
    TextView rating;
    TextView size;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // Each call inflates a new cell and fills a new holder. convertView is not reused, and the
    // holder is not stored on the view.
    GridAppViewHolder holder = new GridAppViewHolder();
    View rowView;

    rowView = inflater.inflate(R.layout.lib_exit_item_grid, null);

    holder.name = (TextView) rowView.findViewById(R.id.app_name);
    holder.icon = (ImageView) rowView.findViewById(R.id.app_icon);
    holder.rating = (TextView) rowView.findViewById(R.id.app_rating);
    holder.size = (TextView) rowView.findViewById(R.id.app_size);

    ((TextView) rowView.findViewById(R.id.app_name)).setTypeface(typeface);
    ((TextView) rowView.findViewById(R.id.app_download)).setTypeface(typeface);
    ((TextView) rowView.findViewById(R.id.app_rating)).setTypeface(typeface);
    ((TextView) rowView.findViewById(R.id.app_size)).setTypeface(typeface);

    // Text comes straight from the item's getters. The four labels above, including the fixed
    // download label that has no holder field, all use the shared font.
    holder.name.setText(apps.get(position).getAppName());
    holder.size.setText(apps.get(position).getSize());
    holder.rating.setText(apps.get(position).getRating());

    // Any exception thrown while starting the icon load is dropped, so the cell is still returned
    // with its text filled in.
    try {
      Picasso.with(context)
          .load(apps.get(position).getIconUrl())
          .placeholder(R.drawable.lib_exit_app_default_icon)
          .into(holder.icon);
    } catch (Exception ignore) {}

    rowView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Category, action and label all carry the same text. For example, an app named Foo gives
        // ExitActivity Click Foo for each of the three.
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
