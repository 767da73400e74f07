/*
 * Shows a paged list of videos in the LIST category. LoadTask fetches the first page, parses the
 * XML into VideoItems, and installs an adapter plus an EndlessScrollListener; near the end of the
 * list that listener starts MoreTask. MoreTask requests the page after nextId, appends the results
 * to videos and updates the adapter. The two tasks share videos, adapter and nextId. nextId always
 * holds the id of the last loaded item and is reset to "-1" on refresh and retry. A failed first
 * load shows a toast and the retry layout, while a failed page load retries itself after two
 * seconds.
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
import android.widget.Toast;

import com.belbetia.videosongstatus.R;
import com.belbetia.videosongtatus.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ListFragment extends Fragment {


    RecyclerView recyclerView;
    SwipeRefreshLayout swipeLayout;
    VideoListAdapter adapter;
    ArrayList<VideoItem> videos;
    /**
     * Paging cursor. MoreTask sends it as the id parameter. LoadTask always requests id=-1
     * whatever this holds.
     */
    String nextId = "";
    LinearLayout retryLayout;
    public Button retryButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    public static ListFragment newInstance(int sectionNumber) {
        ListFragment fragment = new ListFragment();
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
        // The spinner shows at once, before the first task's onPreExecute runs.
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

        /**
         * Set only when the fetch or parse throws, so onPostExecute can tell a network error from
         * an empty result.
         */
        boolean failed = false;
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
                // An empty or one-character stored language counts as unset; it is replaced by
                // "Hindi" and saved for later requests.
                if (language.length() <= 1) {
                    language = "Hindi";
                    HttpUtils.writePreference("LANGUAGE", "Hindi", getActivity());
                }
                // With language "Hindi" this yields searchUrl +
                // "?id=-1&category=LIST&language=Hindi&V=" + pageSize.
                String url = MainActivity.searchUrl+"?id=-1&category=LIST&language=" + language + "&V=" + MainActivity.pageSize;
                Log.d("DWM", url);
                items = new VideoXmlParser().parse(HttpUtils.fetch(url));
            } catch (Exception ex) {
                Log.d("DWM", ex + "---");
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {


            if (swipeLayout != null)
                swipeLayout.setRefreshing(false);


            if (isCancelled())
                return;

            if (failed) {
                // A null activity means the fragment is detached, so no toast or retry view is
                // shown; the task just ends.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_LONG).show();
                    retryLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
            // An empty or missing page shows the retry layout but no toast.
            if (items == null || items.size() <= 0) {
                if (getActivity() == null)
                    return;
                retryLayout.setVisibility(View.VISIBLE);
                return;
            }
            retryLayout.setVisibility(View.GONE);
            videos = new ArrayList<VideoItem>();
            videos.addAll(items);
            // The last item's id becomes the cursor; if the page ends with id "57", the next
            // MoreTask sends id=57.
            nextId = videos.get(videos.size() - 1).id;
            adapter = new VideoListAdapter(getActivity(), videos);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(adapter);

            // The listener triggers when the last visible position plus five exceeds the item
            // count. It waits again until the count grows before it can trigger another load.
            recyclerView.addOnScrollListener(new EndlessScrollListener(llm) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    new MoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            });


            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }

        }
    }

    class MoreTask extends AsyncTask<String, Void, Void> {

        boolean failed = false;
        List<VideoItem> pageItems;


        @Override
        protected void onPreExecute() {

            Log.d("DWM", "More Request....");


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
                // nextId is read here on the background thread, at the moment the request is
                // built.
                pageItems = new VideoXmlParser().parse(HttpUtils.fetch(MainActivity.searchUrl+"?id=" + nextId + "&category=LIST&language=" + language + "&V=" + MainActivity.pageSize));
            } catch (Exception ex) {
                Log.d("DWM", ex + "---");
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {


            if (swipeLayout != null)
                swipeLayout.setRefreshing(false);


            if (isCancelled())
                return;

            if (failed) {

                // wait a moment, without holding up the screen, then request the same page again
                if (getActivity() != null) {
                    // Runs on the UI thread after 2000 ms with nextId unchanged, so the same page
                    // is requested. This repeats every two seconds until a request succeeds, as
                    // long as the activity is attached at each failure.
                    recyclerView.postDelayed(new Runnable() {
                        public void run() {
                            new MoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }, 2000);
                }
                return;
            }
            if (pageItems != null && pageItems.size() > 0) {
                retryLayout.setVisibility(View.GONE);
                // Null when a page arrives before any LoadTask succeeded; the adapter is then also
                // created below.
                if (videos == null)
                    videos = new ArrayList<VideoItem>();
                videos.addAll(pageItems);
                nextId = videos.get(videos.size() - 1).id;

                if (adapter == null) {
                    adapter = new VideoListAdapter(getActivity(), videos);
                    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                    llm.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(llm);
                    recyclerView.setAdapter(adapter);

                    recyclerView.addOnScrollListener(new EndlessScrollListener(llm) {
                        @Override
                        public void onLoadMore(int page, int totalItemsCount) {
                            new MoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }
                    });

                } else {

                    // The items were appended to the list the adapter was built with, so the
                    // existing adapter only needs a redraw.
                    adapter.notifyDataSetChanged();
                }


                if (swipeLayout != null && swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
                return;
            }
            // An empty page ends here with no further request. The scroll listener stays in its
            // loading state, because the item count did not grow, so no more pages load until the
            // list changes.
            if (getActivity() == null) {

                return;
            }


        }
    }

}
