/*
 * Lists videos recorded as downloaded, from the "DOWNLOADED" preference, where file names are
 * joined by "**". A background task only reads that preference. Back on the UI thread, each name
 * is checked against the public Downloads folder. Every file that still exists and passes the name
 * checks becomes a VideoItem marked downloaded, with video and thumbnail URLs built from a fixed
 * base. The preference is then rewritten with just those names, so entries for deleted files are
 * dropped. A load runs when the view is created, on the refresh button, on swipe, and after
 * clear-all, which empties the preference first.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belbetia.videosongstatus.R;

import java.io.File;
import java.util.ArrayList;

public class DownloadedFragment extends Fragment {

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeLayout;
    DownloadedVideosAdapter adapter;
    ArrayList<VideoItem> videos;
    public Button retryButton;
    Button clearAllButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static DownloadedFragment newInstance(int sectionNumber) {
        DownloadedFragment fragment = new DownloadedFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.downloaded_fragment_main, container, false);

        retryButton = (Button) rootView.findViewById(R.id.refresh);
        clearAllButton = (Button) rootView.findViewById(R.id.clearall);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        retryButton.setOnClickListener(new RefreshClickListener());
        clearAllButton.setOnClickListener(new ClearAllClickListener());
        swipeLayout.setOnRefreshListener(new RefreshListener());
        // Tasks run on the thread pool, so loads started close together may overlap; each one that
        // finishes replaces the adapter, and the list shows whichever finished last.
        new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    class RefreshClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    class ClearAllClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // After this the reload finds an empty string and shows an empty list.
            HttpUtils.writePreference("DOWNLOADED", "", getActivity());


            new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Holds the raw preference string between doInBackground and onPostExecute. The Downloads
     * checks and list building run in onPostExecute on the UI thread.
     */
    class DownloadTask extends AsyncTask<String, Void, Void> {


        String fileNames;

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected Void doInBackground(String... params) {

            try {


                fileNames = HttpUtils.readPreference("DOWNLOADED", getActivity());


                Log.d("DWM", fileNames);


            } catch (Exception ex) {


                Log.d("DWM", ex + "");

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The spinner is stopped before any early return, so it never stays spinning after a
            // run.
            swipeLayout.setRefreshing(false);


            // A null value means the read failed, and the list stays as it is. The spinner is
            // already stopped, so returning here is enough.
            if (fileNames == null) {

                return;
            }

            // names are stored joined with "**"; only files still in Downloads are kept
            String[] fileNamesArray = fileNames.split("\\*\\*");

            // A fresh list each run; nothing from the previous run is carried over.
            videos = new ArrayList<>();

            String finalNames = "";
            for (int i = 0; i < fileNamesArray.length; i++) {

                // Names of four characters or fewer are skipped and also left out of the rewritten
                // preference. This covers the empty string that split returns for an empty
                // preference, so after clear-all the list is empty. ".mp4" and "a.mp" are skipped
                // the same way.
                if (fileNamesArray[i].length() > 4) {


                    // Path is the public Downloads directory plus "/" plus the stored name, e.g.
                    // ".../Download/song.mp4".
                    File file = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS).toString() + "/" + fileNamesArray[i]);


                    if (file.exists()) {
                        String url = "http://media.example/Apps/Status_Video_Hindi/Latest/" + fileNamesArray[i];
                        // lastIndexOf takes the final dot, so "my.song.mp4" gives display name
                        // "my.song" and thumbnail "my.song.jpg".
                        int dot = fileNamesArray[i].lastIndexOf(".");
                        // Names with no dot, or starting with one (dot == 0), are left out and also
                        // vanish from the rewritten preference. For example, "song.mp4" gives
                        // display name "song" and thumbnail "song.jpg" under the same base path.
                        if (dot > 0) {
                            VideoItem vi = new VideoItem(fileNamesArray[i].substring(0, dot),
                                    fileNamesArray[i], "http://media.example/Apps/Status_Video_Hindi/Latest/" + fileNamesArray[i].substring(0, dot) + ".jpg", url);


                            vi.downloaded = true;

                            videos.add(vi);

                            // Rebuilds the joined string in the same "**" format that split reads.
                            // For example, stored "a.mp4**b.mp4" with b.mp4 deleted becomes
                            // "a.mp4". Duplicate names are kept as many times as they appear.
                            if (finalNames.length() == 0) {

                                finalNames = fileNamesArray[i];

                            } else {
                                finalNames = finalNames + "**" + fileNamesArray[i];
                            }
                        }


                    }

                }

            }



            Log.d("DWM", videos.size() + " down size");


            // From here on the preference holds only names that passed the length, existence and
            // dot checks.
            HttpUtils.writePreference("DOWNLOADED", finalNames, getActivity());


            // A new adapter and layout manager replace the old ones on every successful run.
            adapter = new DownloadedVideosAdapter(getActivity(), videos);

            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(adapter);


        }


}
}
