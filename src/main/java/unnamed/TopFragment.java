/*
 * Shows the TOP category as a single page: one LoadTask builds the URL from nextId and the stored
 * language, then parses the response into VideoItems. There is no endless scrolling and no failure
 * flag, so a thrown exception leaves items null. A failed request and an empty result end the same
 * way, with the retry layout shown. Every path that starts LoadTask sets nextId to "-1" first, so
 * each request in this class asks for id=-1.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belbetia.videosongstatus.R;
import com.belbetia.videosongtatus.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class TopFragment extends Fragment {


    RecyclerView recyclerView;
    SwipeRefreshLayout swipeLayout;
    VideoListAdapter adapter;
    ArrayList<VideoItem> videos;
    String nextId = "";
    LinearLayout retryLayout;
    Button retryButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Set again in onCreateView; either way the first request uses "-1".
        nextId = "-1";

    }

    public static TopFragment newInstance(int sectionNumber) {
        TopFragment fragment = new TopFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        retryLayout = (LinearLayout) rootView.findViewById(R.id.retry_layout);
        retryButton = (Button) rootView.findViewById(R.id.retry);
        swipeLayout.setRefreshing(true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        swipeLayout.setOnRefreshListener(new RefreshListener());
        retryButton.setOnClickListener(new RetryClickListener());
        nextId = "-1";
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;


    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            retryLayout.setVisibility(View.GONE);
            nextId = "-1";
            new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    class RetryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            retryLayout.setVisibility(View.GONE);
            nextId = "-1";
            new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    class LoadTask extends AsyncTask<String, Void, Void> {


        List<VideoItem> items;

        @Override
        protected void onPreExecute() {

            Log.d("DWM", "-- " + swipeLayout);
            if (swipeLayout != null)
                swipeLayout.setRefreshing(true);


        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                String language = HttpUtils.readPreference("LANGUAGE", getActivity());
                if (language.length() <= 1) {
                    language = "Hindi";
                    HttpUtils.writePreference("LANGUAGE", "Hindi", getActivity());
                }
                // With language "Hindi" and nextId "-1" this yields searchUrl +
                // "?id=-1&language=Hindi&category=TOP&V=" + pageSize.
                String url = MainActivity.searchUrl+"?id=" +  nextId  + "&language=" + language + "&category=TOP&V=" + MainActivity.pageSize;
                Log.d("DWM", url);
                // If fetch or parse throws, items stays null and onPostExecute shows the retry
                // layout.
                items = new VideoXmlParser().parse(HttpUtils.fetch(url));
            } catch (Exception ex) {
                Log.d("DWM", ex + "---");

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {


            if (swipeLayout != null)
                swipeLayout.setRefreshing(false);


            if (isCancelled())
                return;

            // Covers both an exception and an empty page, without a toast; a detached fragment
            // skips the view change.
            if (items == null || items .size() <= 0) {
                if (getActivity() == null)
                    return;
                retryLayout.setVisibility(View.VISIBLE);
                return;
            }
            retryLayout.setVisibility(View.GONE);
            videos = new ArrayList<VideoItem>();
            videos.addAll(items);
            // Holds the last item's id, but refresh and retry reset it to "-1" before the next
            // request.
            nextId = videos.get(videos.size() - 1).id;
            adapter = new VideoListAdapter(getActivity(), videos);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(adapter);






            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }

        }
    }







}
