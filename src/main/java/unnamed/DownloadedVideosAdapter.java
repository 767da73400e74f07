/*
 * Shows videos saved in the public Downloads folder as RecyclerView rows, each with a title, a
 * thumbnail drawn from the local file, a share icon and a delete icon. Each row action rebuilds
 * the path as the Downloads folder plus the item's fileName, and checks it with isInsideDownloads
 * before using it. Sharing sends the file to one fixed target package. Deleting asks for
 * confirmation, removes the file, resets the saved download id and drops the row from the list.
 * Tapping the thumbnail stores the item in SelectedVideoHolder and opens Video_Show.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbetia.videosongstatus.R;
import com.belbetia.videosongtatus.Video_Show;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DownloadedVideosAdapter extends RecyclerView.Adapter<DownloadedVideosAdapter.DownloadedViewHolder> {

  /**
   * Kept by reference, not copied, so a delete removes the entry from the caller's list as well.
   */
  private final ArrayList<VideoItem> videos;
  private final Activity activity;

  public DownloadedVideosAdapter(final Activity activity, final ArrayList<VideoItem> videos) {
    this.activity = activity;
    this.videos = videos;
  }

  /**
   * Returns true only when the file's canonical path lies strictly below the canonical Downloads
   * path. Because the check appends a separator, the Downloads folder itself fails, as does a
   * sibling folder whose name only starts with the same text. A fileName such as ../x.mp4, which
   * resolves above Downloads, also fails. Any IOException while resolving a path counts as
   * outside.
   */
  private static boolean isInsideDownloads(File file) {
    try {
      String base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
          .getCanonicalPath();
      return file.getCanonicalPath().startsWith(base + File.separator);
    } catch (IOException e) {
      return false;
    }
  }

  @Override
  public DownloadedViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
    return new DownloadedViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_downloaded, parent, false));
  }

  @Override
  public void onBindViewHolder(final DownloadedViewHolder holder, final int position) {
    holder.title.setText(videos.get(position).name);

    // The cache key is the thumbnail scheme, a colon and the absolute file path, so the image is
    // taken from the downloaded video file and not from a URL.
    App.imageCache.load(VideoThumbnailLoader.videoScheme + ":" + new File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
            + "/" +  videos.get(position).fileName).getAbsolutePath())
        .into(holder.thumbnail);

    holder.statusIcon.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        File file = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
                + "/" + videos.get(position).fileName);
        // A missing file, or one that resolves outside Downloads, gets the not-found toast instead
        // of a share.
        if (file.exists() && isInsideDownloads(file)) {
          // Sends a file URI with the display name as text, and the read-grant flag lets the
          // receiving app open the stream.
          Uri uri = Uri.fromFile(file);
          Intent shareIntent = new Intent();
          shareIntent.setAction(Intent.ACTION_SEND);
          shareIntent.setPackage("com.whatsapp");
          shareIntent.putExtra(Intent.EXTRA_TEXT, videos.get(position).name);
          shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
          shareIntent.setType("video/*");
          shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          // If the target package is not installed, startActivity throws ActivityNotFoundException
          // and the user only sees a toast.
          try {
            activity.startActivity(shareIntent);
          } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "WhatsApp not Installed on your Phone", Toast.LENGTH_SHORT)
                .show();
          }
        } else {
          Toast.makeText(activity, "Video Not found Please download...", Toast.LENGTH_LONG).show();
        }
      }
    });
    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        final File file = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
                + "/" + videos.get(position).fileName);
        // If this check fails, the tap does nothing: no dialog and no toast.
        if (file.exists() && isInsideDownloads(file)) {
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setTitle("Confirm");
          builder.setMessage("Are you sure want to delete this video on SDCard?");
          builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              // A file that can't be deleted keeps its row.
              if (!file.delete())
                return;
              Toast.makeText(activity, "Video deleted on SDCard...", Toast.LENGTH_SHORT).show();
              // The download id is keyed by the display name, not fileName, and is reset to 0
              // once the file is gone.
              HttpUtils.saveDownloadId(videos.get(position).name, 0L, activity);
              dialog.dismiss();
              // Removes the entry by the position captured at bind time, then notifyDataSetChanged
              // rebinds every row, so later rows get listeners with their new positions.
              DownloadedVideosAdapter.this.videos.remove(position);
              DownloadedVideosAdapter.this.notifyDataSetChanged();
            }
          });

          builder.setNegativeButton("NO", new CancelDialogListener());
          builder.create().show();
        }
      }

      // Only closes the dialog; the file and the list are left as they were.
      class CancelDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      }
    });
    holder.thumbnail.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Set before startActivity, which returns before the new screen is created, so the
        // selection is already in place when Video_Show starts.
        SelectedVideoHolder.video = videos.get(position);
        activity.startActivity(new Intent(activity, Video_Show.class));
      }
    });
  }

  @Override
  public int getItemCount() {
    return videos.size();
  }


  public class DownloadedViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public ImageView statusIcon;
    public ImageView deleteButton;
    public LinearLayout mainView;
    public ImageView thumbnail;

    /**
     * Looks up the row's views by id in the list_row_downloaded layout that onCreateViewHolder
     * inflates.
     */
    public DownloadedViewHolder(View parent) {
      super(parent);
      title = (TextView) parent.findViewById(R.id.txt);
      thumbnail = (ImageView) parent.findViewById(R.id.img);
      deleteButton = (ImageView) parent.findViewById(R.id.delete);
      statusIcon = (ImageView) parent.findViewById(R.id.status);
      mainView = (LinearLayout) parent.findViewById(R.id.mainview);
    }
  }
}
