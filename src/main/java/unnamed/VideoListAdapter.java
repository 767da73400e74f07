/*
 * Binds the main video list to RecyclerView rows with a title and a thumbnail. Downloaded items
 * take their thumbnail from the local file in Downloads through the app image cache. Other items
 * fetch their encoded thumbUrl with Picasso at high priority. Tapping a row stores the item in
 * SelectedVideoHolder and opens Video_Show, leaving this activity open underneath.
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

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

  private final ArrayList<VideoItem> videos;
  private final Activity activity;

  public VideoListAdapter(final Activity activity, final ArrayList<VideoItem> videos) {
    this.activity = activity;
    this.videos = videos;
  }

  @Override
  public VideoViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
    return new VideoViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false));
  }

  @Override
  public void onBindViewHolder(VideoViewHolder holder, final int position) {
    holder.title.setText(videos.get(position).name);
    // A downloaded item uses the Downloads folder plus fileName, keyed with the thumbnail scheme.
    // Other items go to the network.
    if (videos.get(position).downloaded) {
      App.imageCache.load(VideoThumbnailLoader.videoScheme + ":" + new File(
          Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
              + "/" + videos.get(position).fileName).getAbsolutePath())
          .into(holder.thumbnail);
    } else {
      // Both conditions must hold for a load. A null thumbUrl skips the load, so encodeUrl is
      // never handed null from here.
      if (activity != null && videos.get(position).thumbUrl != null) {
        Picasso.with(activity)
            .load(HttpUtils.encodeUrl(videos.get(position).thumbUrl).toString())
            .priority(Picasso.Priority.HIGH)
            .into(holder.thumbnail);
      }
    }
    holder.mainLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // With a null activity the tap does nothing, not even setting the selection.
        if (activity != null) {
          SelectedVideoHolder.video = videos.get(position);
          // The selection is stored first so it is set before Video_Show is created.
          activity.startActivity(new Intent(activity, Video_Show.class));
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return videos.size();
  }

  public class VideoViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public TextView title;
    public LinearLayout mainLayout;

    /**
     * Looks up the title, thumbnail and main_layout row by id in the list_row layout that
     * onCreateViewHolder inflates.
     */
    public VideoViewHolder(View itemView) {
      super(itemView);
      title = (TextView) itemView.findViewById(R.id.txt);
      thumbnail = (ImageView) itemView.findViewById(R.id.img);
      mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
    }
  }
}
