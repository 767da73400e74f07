/*
 * Shows one video, taken from SelectedVideoHolder.video: its thumbnail, title, like and dislike
 * counts, download and share controls, and a horizontal row of related videos. onCreate works out
 * where the file lives in the public Downloads folder and stores it in the static videoFile, which
 * the play, share and delete methods all read. It also restores any download id saved for the
 * video name and wires the listeners. Downloads go through the system DownloadManager, and a
 * worker thread polls the download to update the progress views. Likes and dislikes change local
 * flags and counts at once, then send a request on an AsyncTask. Leaving the screen may first show
 * an interstitial ad.
 */
package com.belbetia.videosongtatus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belbetia.videosongstatus.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.App;
import unnamed.HttpUtils;
import unnamed.SelectedVideoHolder;
import unnamed.SuggestedVideosAdapter;
import unnamed.VideoItem;
import unnamed.VideoThumbnailLoader;
import unnamed.VideoXmlParser;

public class Video_Show extends Activity {
    TextView progressText;
    ProgressBar roundProgress;
    ImageView cancelDownloadButton;
    /**
     * DownloadManager id of this video's download. A value of 0 means none is known or it was
     * cancelled. The polling thread in showDownloadProgress reads this field on every pass and
     * stops when it sees 0.
     */
    long downloadId = 0;
    /**
     * Static, and set in onCreate only after the null check on the selected video. shareVideoFile,
     * shareToApp, confirmDelete and playVideo all dereference it.
     */
    public static File videoFile;
    ImageView backButton, shareButton, menuButton, facebookShareButton, twitterShareButton, instagramShareButton, hikeShareButton,
            whatsappShareButton, downloadButton, thumbView, fullscreenButton, likeButton, dislikeButton;
    /**
     * Static; onPause switches its icon back to play when it pauses videoView.
     */
    public static ImageView playPauseButton;
    DownloadManager downloadManager;
    LinearLayout shareAllLayout;
    TextView downloadText;
    TextView titleText;
    RelativeLayout topLayout, bottomLayout;
    RecyclerView relatedRecycler;
    SuggestedVideosAdapter relatedAdapter;
    ArrayList<VideoItem> relatedVideos;
    public static ProgressBar playProgress;
    /**
     * Set to true in RelatedVideosTask.onPreExecute; onCreate checks it before starting a search.
     */
    boolean relatedLoading = false;
    /**
     * The trimmed video name, sent as the search text for related videos.
     */
    String searchTitle = "";
    VideoView videoView;
    TextView likesCount, unlikeCount;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video__show);
        // Creates interstitialAd first, so the field is non-null when the back listener or
        // onBackPressed reads it.
        loadInterstitialAd();

        thumbView = (ImageView) findViewById(R.id.thumb);

        likeButton = (ImageView) findViewById(R.id.like_click);
        dislikeButton = (ImageView) findViewById(R.id.dislike_click);
        likesCount = (TextView) findViewById(R.id.likes);
        unlikeCount = (TextView) findViewById(R.id.unlike);

        Log.d("DWM", " in oncreate");

        playProgress = (ProgressBar) findViewById(R.id.play_progress);
        videoView = (VideoView) findViewById(R.id.videoview);

        backButton = (ImageView) findViewById(R.id.back);
        menuButton = (ImageView) findViewById(R.id.menu);
        fullscreenButton = (ImageView) findViewById(R.id.fullscreen);
        shareAllLayout = (LinearLayout) findViewById(R.id.shareall_layout);
        // Needs backButton and menuButton, which are looked up just above. It runs even when the
        // activity is about to finish below.
        setupClickListeners();
        playPauseButton = (ImageView) findViewById(R.id.play_pause);

        // With no selected video the activity finishes, and every lookup and listener below is
        // skipped, so fields such as topLayout and downloadButton stay null.
        if (SelectedVideoHolder.video == null)
            finish();
        else {
            topLayout = (RelativeLayout) findViewById(R.id.top);
            bottomLayout = (RelativeLayout) findViewById(R.id.mBottomLayout);
            titleText = (TextView) findViewById(R.id.text);
            progressText = (TextView) findViewById(R.id.progress_text);
            roundProgress = (ProgressBar) findViewById(R.id.round_progress);
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            cancelDownloadButton = (ImageView) findViewById(R.id.cancel_download);
            relatedRecycler = (RecyclerView) findViewById(R.id.recycler_view);
            downloadButton = (ImageView) findViewById(R.id.download);
            downloadText = (TextView) findViewById(R.id.download_text);

            shareButton = (ImageView) findViewById(R.id.share);
            whatsappShareButton = (ImageView) findViewById(R.id.whats_share);
            facebookShareButton = (ImageView) findViewById(R.id.fb_share);
            twitterShareButton = (ImageView) findViewById(R.id.twiter_share);
            instagramShareButton = (ImageView) findViewById(R.id.insta_share);
            hikeShareButton = (ImageView) findViewById(R.id.hike_share);
            titleText.setText(SelectedVideoHolder.video.name);
            likesCount.setText(SelectedVideoHolder.video.likes);
            unlikeCount.setText(SelectedVideoHolder.video.dislikes);
            // Both candidate files sit in the public Downloads directory: one under the video's
            // fileName, the other under its downloadFileName.
            String downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            File videoFile1 = new File(downloadsPath + "/" + SelectedVideoHolder.video.fileName);
            File videoFile2 = new File(downloadsPath + "/" + SelectedVideoHolder.video.downloadFileName);
            File downloadsFolder = new File(downloadsPath);
            if (!isInsideFolder(downloadsFolder, videoFile2)) {
                // Only the last path component of the download file name is kept, so
                // "sub/../../a.mp4" ends up as Downloads/a.mp4.
                videoFile2 = new File(downloadsFolder, videoFile2.getName());
            }
            // The file named by fileName wins only when it already exists inside Downloads.
            // Otherwise videoFile points at the download file name, which is where startDownload
            // writes.
            if (videoFile1.exists() && isInsideFolder(downloadsFolder, videoFile1)) {
                videoFile = videoFile1;
            } else {
                videoFile = videoFile2;
            }

            // A video marked downloaded gets its thumbnail from the local file, through the image
            // cache with a video-scheme URL. Its like, dislike and download controls are hidden.
            // Otherwise the remote thumbUrl is encoded and loaded with Picasso at high priority.
            if (SelectedVideoHolder.video.downloaded) {
                if (videoFile.exists()) {
                    String url = VideoThumbnailLoader.videoScheme + ":" + videoFile.getAbsolutePath();
                    App.imageCache.load(url).into(thumbView);
                }

                likeButton.setVisibility(View.GONE);
                dislikeButton.setVisibility(View.GONE);

                downloadButton.setVisibility(View.GONE);

                downloadText.setVisibility(View.GONE);

            } else {
                Picasso.with(this).load(HttpUtils.encodeUrl(SelectedVideoHolder.video.thumbUrl).toString()).priority(Picasso.Priority.HIGH).into(thumbView);
            }
            // Restores the id that startDownload saved under this video name, so reopening the
            // screen during a download picks the progress back up.
            downloadId = HttpUtils.getDownloadId(SelectedVideoHolder.video.name, this);

            topLayout.setOnClickListener(new NoOpClickListener());

            downloadButton.setOnClickListener(new DownloadClickListener());
            whatsappShareButton.setOnClickListener(new WhatsappShareClickListener());
            facebookShareButton.setOnClickListener(new FacebookShareClickListener());
            twitterShareButton.setOnClickListener(new TwitterShareClickListener());
            instagramShareButton.setOnClickListener(new InstagramShareClickListener());
            hikeShareButton.setOnClickListener(new HikeShareClickListener());

            shareButton.setOnClickListener(new ShareAllClickListener());

            // Asks DownloadManager for the saved download's status. SUCCESSFUL with the file
            // present shows the finished icon. RUNNING or PAUSED starts progress polling. Any
            // other status leaves the default download button. An exception, such as reading an
            // empty cursor when the row no longer exists, is swallowed so the screen still opens.
            if (downloadId > 0) {
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(q);
                cursor.moveToFirst();

                try {
                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        if (videoFile.exists()) {
                            downloadButton.setImageResource(R.drawable.ic_downloaded);
                            downloadText.setText("Finished");
                        }
                    } else if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_RUNNING || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_PAUSED) {
                        showDownloadProgress();
                    }
                } catch (Exception e) {
                }
                cursor.close();
            }

            cancelDownloadButton.setOnClickListener(new CancelDownloadClickListener());
            // A search for related videos runs only when the trimmed title is longer than one
            // character.
            searchTitle = SelectedVideoHolder.video.name.trim();
            Log.d("DWM", searchTitle + " searching");

            if (searchTitle.length() > 1 && !relatedLoading)
                new RelatedVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

            // Toggles between portrait and landscape by requesting the other orientation. The
            // layout changes that follow are made in onConfigurationChanged.
            fullscreenButton.setOnClickListener
                    (new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                            else {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                            }


                        }
                    });
            // The play button opens VideoViewAcrivity instead of playing in the embedded
            // videoView.
            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Video_Show.this, VideoViewAcrivity.class);

                    startActivity(intent);

                }
            });
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likeVideo();
                }
            });
            dislikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dislikeVideo();
                }
            });

            // When the screen starts in landscape, fullscreen is cleared and the top area's height
            // is set from the screen width at a 1.78 ratio. For example, a width of 1920 gives
            // 1920 / 1.78 = 1078.65, truncated to 1078 px.
            int currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                params.height = (int) (displaymetrics.widthPixels / 1.78);


            }
        }
    }

    /**
     * Builds a new InterstitialAd each time, with the ad unit id from resources and a request that
     * registers the test device id from resources. It is called at creation and again after each
     * ad closes, so the next back press has a fresh ad.
     */
    public void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.interestial));

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();


        interstitialAd.loadAd(adRequest);
    }

    /**
     * Needs the storage permission. Without it, checkStoragePermission requests it and this
     * returns at once; onRequestPermissionsResult calls this again once both permissions are
     * granted. Any failure, including a rejected file name, ends in the "Unable to download"
     * toast.
     */
    void startDownload() {
        if (checkStoragePermission()) {
            try {

                Log.d("DWM", SelectedVideoHolder.video.videoUrl);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(HttpUtils.encodeUrl(SelectedVideoHolder.video.videoUrl).toString()));
                request.setDescription(SelectedVideoHolder.video.name);
                request.setTitle(SelectedVideoHolder.video.name);
                String downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
                File folder = new File(downloadsPath);
                folder.mkdirs();

                // Resolves the destination against Downloads and rejects a name that escapes it,
                // such as "../x.mp4". onCreate handles this case differently: it falls back to the
                // name's last component.
                if (!isInsideFolder(folder, new File(folder, SelectedVideoHolder.video.downloadFileName))) {
                    throw new IOException("Invalid file name");
                }
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, SelectedVideoHolder.video.downloadFileName);

                request.allowScanningByMediaScanner();

                // After enqueueing, the new id is saved under the video name so onCreate can
                // restore it, and polling starts. MainActivity.pendingRefreshCount is bumped here
                // and again on cancel in handleDownloadAction.
                downloadId = downloadManager.enqueue(request);
                MainActivity.pendingRefreshCount++;
                HttpUtils.saveDownloadId(SelectedVideoHolder.video.name, downloadId, this);
                showDownloadProgress();
                // DOWNLOADED holds names, each followed by "**", newest first. For example, "a.mp4"
                // in front of "b.mp4**" gives "a.mp4**b.mp4**".
                HttpUtils.writePreference("DOWNLOADED", SelectedVideoHolder.video.downloadFileName + "**" + HttpUtils.readPreference("DOWNLOADED", this), this);
            } catch (Exception e) {
                Toast.makeText(this, "Unable to download", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. For
     * example, with folder /sdcard/Download, the file /sdcard/Download/../a.mp4 becomes
     * /sdcard/a.mp4 and fails. The appended separator stops /sdcard/Download2/a.mp4 from matching,
     * and it makes the folder itself fail. An I/O error while resolving counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Switches the controls to the in-progress state (download button and text hidden, progress
     * bar, cancel button and percent text shown), then starts the polling thread.
     */
    void showDownloadProgress() {
        downloadButton.setVisibility(View.GONE);
        downloadText.setVisibility(View.GONE);
        roundProgress.setVisibility(View.VISIBLE);
        cancelDownloadButton.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        // Polls the download until it succeeds, fails, is gone or is cancelled (downloadId reset to 0)
        new Thread
                (
                        new Runnable() {
                            public void run() {
                                boolean down = true;
                                while (down) {


                                    DownloadManager.Query q = new DownloadManager.Query();
                                    q.setFilterById(downloadId);
                                    Cursor cursor = downloadManager.query(q);

                                    if (downloadId == 0) {
                                        if (cursor != null)
                                            cursor.close();
                                        break;
                                    }

                                    if (cursor == null)
                                        break;
                                    // When the row is gone, for example after the download was
                                    // removed, the loop ends after this pass. The column reads
                                    // below then throw, and the exception is swallowed.
                                    if (!cursor.moveToFirst())
                                        down = false;

                                    try {

                                        int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                        int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                        // A SUCCESSFUL or FAILED status ends the loop after this
                                        // pass's UI update.
                                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                                            down = false;
                                        }

                                        // The multiply is done in long to avoid int overflow. For
                                        // example, 45,000,000 bytes × 100 is 4.5 billion, which is
                                        // above the int maximum. With 45,000,000 of 60,000,000
                                        // bytes the result is 75.
                                        final int percent = (int) ((bytes_downloaded * 100L) / bytes_total);
                                        // Views may only be touched on the main thread, so the
                                        // progress and percent text are posted there.
                                        Video_Show.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                roundProgress.setProgress(percent);
                                                progressText.setText(percent + " %");
                                                // Any percent of 99 or more is treated as finished:
                                                // the download button comes back with the finished
                                                // icon and the progress views are hidden.
                                                if (percent >= 99) {
                                                    downloadButton.setImageResource(R.drawable.ic_downloaded);
                                                    downloadButton.setVisibility(View.VISIBLE);
                                                    downloadText.setText("Finished");
                                                    downloadText.setVisibility(View.VISIBLE);
                                                    roundProgress.setVisibility(View.GONE);
                                                    cancelDownloadButton.setVisibility(View.GONE);
                                                    progressText.setVisibility(View.GONE);
                                                }
                                            }
                                        });

                                    } catch (Exception e) {
                                    }
                                    cursor.close();
                                }
                            }
                        }
                ).start();
    }

    /**
     * Plays through playVideo, which prefers the local file when it exists.
     */
    void playDownloaded() {
        playVideo();
    }

    /**
     * Sends a file URI for videoFile with the video name as text, and lets the system choose the
     * receiving app. If no app can receive it, the ActivityNotFoundException is ignored without
     * any message.
     */
    void shareVideoFile() {
        if (videoFile.exists()) {
            Uri uri = Uri.fromFile(videoFile);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, SelectedVideoHolder.video.name);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType("video/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivity(share);
            } catch (ActivityNotFoundException ex) {

            }
        } else {
            Toast.makeText(this, "Please Download Video first...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the same share as shareVideoFile but restricted to one package. Any failure to start
     * it, for example when the package is not installed, shows a toast.
     */
    void shareToApp(String packageName) {
        if (videoFile.exists()) {
            Uri uri = Uri.fromFile(videoFile);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setPackage(packageName);
            share.putExtra(Intent.EXTRA_TEXT, SelectedVideoHolder.video.name);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType("video/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivity(share);
            } catch (Exception ex) {
                Toast.makeText(this, "Sharing App Not Installed", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Please Download Video first...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs from the cancel button. With a saved id, a SUCCESSFUL download is played, while a
     * RUNNING or PAUSED one is cancelled. Any other status only closes the cursor. With no id, it
     * offers to delete the file instead.
     */
    void handleDownloadAction() {
        if (downloadId > 0) {
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(q);
            cursor.moveToFirst();
            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL)
                playDownloaded();
            else if ((cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_RUNNING || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_PAUSED)) {
                // downloadId is cleared before remove() so the polling thread sees 0 and stops;
                // tempId keeps the id the removal needs.
                long tempId = downloadId;
                downloadId = 0;
                HttpUtils.saveDownloadId(SelectedVideoHolder.video.name, 0, this);
                DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                dm.remove(tempId);
                Toast.makeText(this, "Download Canceled", Toast.LENGTH_SHORT).show();
                String downloadedList = HttpUtils.readPreference("DOWNLOADED", this);
                // Removes every "name**" entry from the stored list. For example, "a.mp4**b.mp4**"
                // minus "a.mp4**" leaves "b.mp4**".
                downloadedList = downloadedList.replace(SelectedVideoHolder.video.downloadFileName + "**", "");
                HttpUtils.writePreference("DOWNLOADED", downloadedList, this);
                MainActivity.pendingRefreshCount++;
                downloadButton.setImageResource(R.drawable.ic_download_1);
                downloadText.setText("Download");
                downloadButton.setVisibility(View.VISIBLE);
                downloadText.setVisibility(View.VISIBLE);
                roundProgress.setVisibility(View.GONE);
                cancelDownloadButton.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            }
            cursor.close();
        } else {
            confirmDelete();
        }

    }

    /**
     * Asks before deleting. YES deletes videoFile and resets the saved download id to 0. Only the
     * file and the saved id change here; the DOWNLOADED list and the buttons are not touched.
     */
    void confirmDelete() {
        if (videoFile.exists()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Confirm");
            builder.setMessage("Are you sure want to delete this video on SDCard?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // A file that can't be deleted leaves everything as it was.
                    if (!videoFile.delete())
                        return;
                    Toast.makeText(Video_Show.this, "Video deleted on SDCard...", Toast.LENGTH_SHORT).show();
                    HttpUtils.saveDownloadId(SelectedVideoHolder.video.name, 0, Video_Show.this);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            Dialog deleteDialog = builder.create();
            deleteDialog.show();
        } else {
            Toast.makeText(this, "Video not found on SDCard", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * On API 23 and above, both read and write storage permissions are needed. If either is
     * missing, both are requested with request code 2 and the method returns false. Below API 23,
     * permissions are granted at install, so it returns true.
     */
    boolean checkStoragePermission() {
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED ) {
                String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, perms, 2);
                Toast.makeText(this, "Storage permission required for Download videos", Toast.LENGTH_LONG).show();
                ret = false;
            } else {
                Log.v("DWM", "Already have permission");
            }
        } else {
            Log.v("DWM", "no nee to ask permission");
        }


        return ret;

    }

    /**
     * Counts the granted results and starts the download only when exactly two were granted,
     * matching the two permissions requested. The request code is not checked. For example, one
     * grant and one denial gives 1, and only a toast is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.v("DWM", "received");


        int granted = 0;
        for (int i = 0; i < grantResults.length; i++) {
            Log.v("DWM", "Perm - " + permissions[i] + " is " + grantResults[i]);
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                Log.v("PERMISSION", "Permission: " + permissions[i] + " is " + grantResults[i]);
                granted++;
            }
        }

        if (granted == 2) {

            Toast.makeText(this, "Video is Downloading...", Toast.LENGTH_LONG).show();
            startDownload();
        } else {
            Toast.makeText(this, "Storage permission required for Download videos", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * When an ad is loaded, the back button defers finish() until the ad closes and loads a new ad
     * at that point; otherwise it finishes at once.
     */
    void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                                                     @Override
                                                     public void onAdClosed() {
                                                         super.onAdClosed();
                                                         loadInterstitialAd();
                                                         finish();
                                                     }
                                                 }
                    );
                    interstitialAd.show();
                } else {
                    finish();

                }
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(Video_Show.this, menuButton);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.video_view_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new ReportMenuItemListener());
                popup.show();
            }

            class ReportMenuItemListener implements PopupMenu.OnMenuItemClickListener {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getTitle().equals("Report Video")) {

                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "reports@mail.example", null));
                        String extratxt = "Video Name : " + SelectedVideoHolder.video.name + "\n";
                        String[] vals = SelectedVideoHolder.video.videoUrl.split("/");
                        Log.d("DWM", "leng " + vals.length);
                        Log.d("DWM", "leng " + SelectedVideoHolder.video.videoUrl);
                        extratxt += "\nVideo Category: " + vals[vals.length - 2];

                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "********\n" + extratxt + "\n" + "Video Lang: " + vals[vals.length - 4] + "\n********\n Do not modify the above\n\n");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "Report Video Status");
                        startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    }
                    return true;
                }
            }

        });
    }


    /**
     * With no local file, the remote video URL is streamed. Otherwise a file on API levels above
     * 21 is passed as a FileProvider content URI (authority: package name plus ".fileprovider"),
     * while older levels use a file URI. The read-permission flag lets the player open the content
     * URI. Any failure to start a player shows a toast.
     */
    void playVideo() {
        Uri uri;
        if (!videoFile.exists()) {
            uri = Uri.parse(HttpUtils.encodeUrl(SelectedVideoHolder.video.videoUrl).toString());
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", videoFile);
            } else {
                uri = Uri.fromFile(videoFile);
            }
        }

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "video/*");
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Unable to play no media player found...", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("DWM", "on destory");
        // Releases the embedded player's resources when the activity is destroyed.
        if (videoView != null)
            videoView.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("DWM", "on pause");
        // Pauses only a video that is playing and switches the shared play/pause icon back to
        // play.
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.ic_play);
            }

        }
    }

    @Override
    public void onBackPressed() {

        // Shows a loaded ad and loads a new one once it closes. Whether or not an ad showed, back
        // in landscape only returns to portrait. In portrait it releases the player and leaves.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                                             @Override
                                             public void onAdClosed() {
                                                 super.onAdClosed();
                                                 loadInterstitialAd();

                                             }
                                         }
            );
            interstitialAd.show();
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            videoView.release();
            super.onBackPressed();
        }
    }

    /**
     * Android calls this, instead of recreating the activity, only for changes the activity
     * declares it handles. Portrait leaves fullscreen and sizes the top area to width / 1.78, so a
     * 1080 px width gives 606 px. Landscape goes fullscreen and lets the top area fill the screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
            params.height = (int) (displaymetrics.widthPixels / 1.78);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Loads related videos off the main thread. onPreExecute marks loading, doInBackground fetches
     * and parses into results, and onPostExecute fills the list on the main thread.
     */
    class RelatedVideosTask
            extends AsyncTask {
        List<VideoItem> results;
        String query = "";

        private RelatedVideosTask() {
        }

        protected void onPreExecute() {
            relatedLoading = true;
        }

        protected Object doInBackground(Object[] params) {
            return fetchRelatedVideos((String[]) params);
        }

        protected Void fetchRelatedVideos(String[] params) {
            try {
                // Apostrophes become spaces and runs of spaces are shortened. For example, "Don't
                // stop" becomes "Don t  stop" and then "Don t stop". The query asks for the
                // RELATED_VIDEOS category, MainActivity.pageSize items and the language saved in
                // preferences. Any error is logged and leaves results null.
                String url = MainActivity.searchUrl + "?search=" + searchTitle.trim().replace("'", " ").replace("  ", " ").replace("   ", " ") + "&category=RELATED_VIDEOS&V=" + MainActivity.pageSize + "&language=" + HttpUtils.readPreference("LANGUAGE", Video_Show.this);
                Log.d("DWM", "--" + url);
                InputStream stream = HttpUtils.fetch(HttpUtils.encodeUrl(url).toString());
                results = new VideoXmlParser().parse(stream);
            } catch (Exception e) {
                Log.d("DWM", "" + e);
            }
            return null;
        }

        protected void onPostExecute(Object o) {
            showRelatedVideos((Void) o);
        }


        @SuppressWarnings("unchecked")
        protected void showRelatedVideos(Void result) {
            // A failed or empty result leaves the recycler untouched. Otherwise the videos are
            // copied into a new list and shown in a horizontal row.
            if (results != null && results.size() != 0) {
                relatedVideos = new ArrayList<>();
                relatedVideos.addAll(results);
                Log.d("DWM", relatedVideos.size() + " down size");
                relatedAdapter = new SuggestedVideosAdapter(Video_Show.this, relatedVideos);
                final LinearLayoutManager layoutManager = new LinearLayoutManager(Video_Show.this);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                relatedRecycler.setLayoutManager(layoutManager);
                relatedRecycler.setAdapter(relatedAdapter);
            }
        }
    }

    /**
     * With a saved id: SUCCESSFUL plays the file, or downloads again if the file is gone. RUNNING
     * or PAUSED only shows a wait message, and any other status starts a new download. With no id
     * it downloads. Any exception, such as an empty cursor for a removed download, also falls back
     * to startDownload.
     */
    class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (downloadId != 0) {
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);
                    Cursor cursor = downloadManager.query(q);
                    cursor.moveToFirst();
                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        if (videoFile.exists()) {
                            playVideo();
                        } else {
                            startDownload();
                        }
                    } else if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_RUNNING || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_PAUSED) {
                        Toast.makeText(Video_Show.this, "Downloading Video Please Wait...", Toast.LENGTH_LONG).show();
                    } else {
                        startDownload();
                    }
                    cursor.close();
                } else {
                    startDownload();
                }
            } catch (Exception e) {
                startDownload();
            }
        }
    }

    /**
     * This and the next four listeners each pass one fixed package name to shareToApp.
     */
    class WhatsappShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            shareToApp("com.whatsapp");
        }
    }

    class FacebookShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            shareToApp("com.facebook.katana");
        }
    }

    class TwitterShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            shareToApp("com.twitter.android");
        }
    }

    class InstagramShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            shareToApp("com.instagram.android");
        }
    }

    class HikeShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            shareToApp("com.bsb.hike");
        }
    }

    /**
     * Set on topLayout, which makes it clickable, so taps there are consumed and do nothing.
     */
    class NoOpClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

        }
    }

    class ShareAllClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            shareVideoFile();
        }
    }

    /**
     * Delegates to handleDownloadAction, which cancels only a running or paused download; in other
     * states it plays the file or offers to delete it.
     */
    class CancelDownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            handleDownloadAction();
        }
    }

    /**
     * Uses a per-video flag keyed "<id> LIKE". A second like only shows a message. A new like
     * raises the count, clears an earlier dislike, and sends the like request. For example, with
     * likes "10", dislikes "4" and an earlier dislike, this gives 11 likes and 3 dislikes.
     */
    void likeVideo() {
        if (HttpUtils.hasFlag(SelectedVideoHolder.video.id + " LIKE", this)) {
            Toast.makeText(this, "Already Liked", Toast.LENGTH_SHORT).show();
        } else {
            addLike();
            if (HttpUtils.hasFlag(SelectedVideoHolder.video.id + " DISLIKE", this)) {
                undoDislike();
            }
            new LikeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            Toast.makeText(this, "Like Added", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirrors likeVideo with the "<id> DISLIKE" flag: it raises the dislike count, clears an
     * earlier like, and sends the dislike request.
     */
    void dislikeVideo() {
        if (HttpUtils.hasFlag(SelectedVideoHolder.video.id + " DISLIKE", this)) {
            Toast.makeText(this, "Already UnLiked", Toast.LENGTH_SHORT).show();
        } else {
            addDislike();
            if (HttpUtils.hasFlag(SelectedVideoHolder.video.id + " LIKE", this)) {
                undoLike();
            }
            new DislikeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            Toast.makeText(this, "UnLike Added", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the dislike flag, then lowers the shown and stored dislike count by one. A
     * non-numeric count leaves the numbers as they were.
     */
    void undoDislike() {
        try {
            HttpUtils.saveFlag(SelectedVideoHolder.video.id + " DISLIKE", false, this);
            long cur = Long.parseLong(SelectedVideoHolder.video.dislikes);

            unlikeCount.setText("" + (cur - 1));
            SelectedVideoHolder.video.dislikes = "" + (cur - 1);
        } catch (Exception e) {

        }

    }

    /**
     * Mirrors addLike for the dislike flag and video.dislikes.
     */
    void addDislike() {
        try {
            HttpUtils.saveFlag(SelectedVideoHolder.video.id + " DISLIKE", true, this);
            long cur = Long.parseLong(SelectedVideoHolder.video.dislikes);
            unlikeCount.setText("" + (cur + 1));
            SelectedVideoHolder.video.dislikes = "" + (cur + 1);
        } catch (Exception e) {

        }


    }

    /**
     * Clears the like flag and lowers the like count by one, with the same non-numeric rule as
     * undoDislike.
     */
    void undoLike() {
        try {
            HttpUtils.saveFlag(SelectedVideoHolder.video.id + " LIKE", false, this);
            long cur = Long.parseLong(SelectedVideoHolder.video.likes);
            likesCount.setText("" + (cur - 1));
            SelectedVideoHolder.video.likes = "" + (cur - 1);
        } catch (Exception e) {

        }
    }

    /**
     * The like count lives in video.likes and the dislike count in video.dislikes, as numeric
     * strings. The flag is saved before parsing, so a non-numeric count still records the vote but
     * leaves the number unchanged.
     */
    void addLike() {
        try {
            HttpUtils.saveFlag(SelectedVideoHolder.video.id + " LIKE", true, this);
            long cur = Long.parseLong(SelectedVideoHolder.video.likes);
            likesCount.setText("" + (cur + 1));
            SelectedVideoHolder.video.likes = "" + (cur + 1);
        } catch (Exception e) {

        }


    }

    /**
     * Sends "?id=<video id>" to MainActivity.likeUrl in the background. The response is only
     * logged, failures are ignored, and nothing happens after completion.
     */
    class LikeTask
            extends AsyncTask {
        private LikeTask() {
        }

        protected void onPreExecute() {

        }

        protected Object doInBackground(Object[] params) {
            return sendLike((String[]) params);
        }

        protected Void sendLike(String[] params) {
            try {
                String ret = HttpUtils.fetchText(MainActivity.likeUrl + "?id=" + SelectedVideoHolder.video.id);
                Log.d("DWM", ret);
            } catch (Exception e) {

            }
            return null;
        }

        protected void onPostExecute(Object o) {
            onLikeDone((Void) o);
        }

        protected void onLikeDone(Void result) {
        }
    }

    /**
     * Same as LikeTask, but sends to MainActivity.dislikeUrl.
     */
    class DislikeTask
            extends AsyncTask {
        private DislikeTask() {
        }

        protected void onPreExecute() {

        }

        protected Object doInBackground(Object[] params) {
            return sendDislike((String[]) params);
        }

        protected Void sendDislike(String[] params) {
            try {
                String ret = HttpUtils.fetchText(MainActivity.dislikeUrl + "?id=" + SelectedVideoHolder.video.id);
                Log.d("DWM", ret);
            } catch (Exception e) {

            }
            return null;
        }

        protected void onPostExecute(Object o) {
            onDislikeDone((Void) o);
        }

        protected void onDislikeDone(Void result) {
        }
    }
}
