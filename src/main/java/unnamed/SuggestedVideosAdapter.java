/*
 * Binds suggested videos to RecyclerView rows with a title and a thumbnail. A downloaded item's
 * thumbnail comes from its file in Downloads through the app image cache. Other items load their
 * encoded remote thumbUrl with Picasso at low priority. Tapping a row stores the item in
 * SelectedVideoHolder, opens Video_Show and finishes the current activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbetia.videosongstatus.R;
import com.squareup.picasso.Picasso;
import com.belbetia.videosongtatus.Video_Show;

import java.io.File;
import java.util.ArrayList;

public class SuggestedVideosAdapter extends RecyclerView.Adapter<SuggestedVideosAdapter.SuggestionViewHolder> {

  private final ArrayList<VideoItem> videos;
  private final Activity activity;

  public SuggestedVideosAdapter(final Activity activity, final ArrayList<VideoItem> videos) {
    this.activity = activity;
    this.videos = videos;
  }

  @Override
  public SuggestionViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
    return new SuggestionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_sugg, parent, false));
  }

  @Override
  public void onBindViewHolder(final SuggestionViewHolder holder, final int position) {
    holder.title.setText(videos.get(position).name);
    // downloaded picks the thumbnail source: the local path built from the Downloads folder and
    // fileName, or the remote thumbUrl.
    if (videos.get(position).downloaded) {
      App.imageCache.load(VideoThumbnailLoader.videoScheme + ":" + new File(
          Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
              + "/" + videos.get(position).fileName).getAbsolutePath())
          .into(holder.thumbnail);
    } else {
      // With a null activity no load starts, so the recycled thumbnail keeps whatever image it
      // already had.
      if (activity != null) {
        Picasso.with(activity)
            .load(HttpUtils.encodeUrl(videos.get(position).thumbUrl).toString())
            .priority(Picasso.Priority.LOW)
            .into(holder.thumbnail);
      }
    }
    holder.mainLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Set before startActivity, so the selection is in place before Video_Show is created.
        SelectedVideoHolder.video = videos.get(position);
        activity.startActivity(new Intent(activity, Video_Show.class));
        // Finishing after the start takes this screen off the back stack, so pressing Back from
        // the new video does not return here.
        activity.finish();
      }
    });
  }

  @Override
  public int getItemCount() {
    return videos.size();
  }

  public class SuggestionViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public ImageView thumbnail;
    public LinearLayout mainLayout;

    /**
     * Finds the title, thumbnail and clickable row layout by id in the inflated list_row_sugg
     * view.
     */
    public SuggestionViewHolder(View parent) {
      super(parent);
      title = (TextView) parent.findViewById(R.id.txt);
      thumbnail = (ImageView) parent.findViewById(R.id.img);
      mainLayout = (LinearLayout) parent.findViewById(R.id.mainview);
    }
  }
}
