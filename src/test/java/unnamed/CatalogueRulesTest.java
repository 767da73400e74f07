/*
 * Checks the catalogue rules without any screens. VideoXmlParser turns each video entry into a
 * VideoItem, EndlessScrollListener decides whether to load the next page from a layout manager's
 * item count and last visible row, and HttpUtils.encodeUrl quotes URLs. The parser is fed UTF-8
 * bytes held in memory, and the scroll listener gets a FakeLayout whose numbers the test sets, so
 * neither test needs a network or a RecyclerView.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogueRulesTest {

    /**
     * Wraps the given entries in a videos root so that the fragment forms a whole document.
     */
    private static List<VideoItem> parse(String videos) {
        String xml = "<videos>" + videos + "</videos>";
        return new VideoXmlParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Builds one entry with a fixed id, name and location, in which only the likes and dislikes
     * text varies, and returns the first parsed item.
     */
    private static VideoItem video(String likes, String dislikes) {
        return parse("<video><id>7</id><name>a b.mp4</name><location>http://s/m/</location><likes>" + likes
                + "</likes><dislikes>" + dislikes + "</dislikes></video>").get(0);
    }

    @Test
    public void feedParserFillsTheFieldsFromIdNameAndLocation() {
        List<VideoItem> videos = parse("<video><id>7</id><name>song.mp4</name><location>http://s/Hindi/x/Love/</location></video>"
                + "<video><id>8</id><name>noext</name><location>http://s/</location></video>");
        // From id 7 and name song.mp4, the title drops the extension and the download name adds _7
        // before it. The video URL is the location plus the file name, and the thumbnail URL is
        // the location plus the title plus .jpg.
        VideoItem song = videos.get(0);
        assertEquals("7", song.id);
        assertEquals("song", song.name);
        assertEquals("song.mp4", song.fileName);
        assertEquals("song_7.mp4", song.downloadFileName);
        assertEquals("http://s/Hindi/x/Love/song.mp4", song.videoUrl);
        assertEquals("http://s/Hindi/x/Love/song.jpg", song.thumbUrl);
        // a name without a dot keeps no title and no download file name
        assertEquals("", videos.get(1).name);
        assertEquals("", videos.get(1).downloadFileName);
    }

    @Test
    public void feedParserLabelsLargeCountsWithKAndM() {
        // 1000 stays plain while 1001 becomes 1.0 K, so the K label starts above 1000. 1500 gives
        // 1.5 K and 2500000 gives 2.5 M, each with one decimal. Text that is not a number gives an
        // empty label.
        assertEquals("1000", video("1000", "0").likes);
        assertEquals("1.5 K", video("1500", "0").likes);
        assertEquals("2.5 M", video("2500000", "0").likes);
        assertEquals("1.0 K", video("0", "1001").dislikes);
        assertEquals("", video("many", "x").likes);
    }

    /** A list whose count and last visible row the test sets. */
    static class FakeLayout extends LinearLayoutManager {
        /**
         * These are returned as the item count and the last visible position in place of a real
         * list's. onScrolled is passed a null RecyclerView, so the listener has to read these
         * numbers through the layout manager.
         */
        int count, lastVisible;

        FakeLayout() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public int findLastVisibleItemPosition() {
            return lastVisible;
        }
    }

    @Test
    public void scrollListenerLoadsOncePerGrowthNearTheEnd() {
        FakeLayout layout = new FakeLayout();
        final List<Integer> pages = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener(layout) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                pages.add(page);
            }
        };
        // Row 5 of 12 does not trigger a load. Row 8 of 12 does, once, and the repeated call with
        // the count still at 12 loads nothing more.
        layout.count = 12;
        layout.lastVisible = 5;
        listener.onScrolled(null, 0, 0);
        assertEquals(0, pages.size());
        layout.lastVisible = 8;
        listener.onScrolled(null, 0, 10);
        listener.onScrolled(null, 0, 10);
        assertEquals(1, pages.size());
        // Growing to 24 with row 20 visible loads again, and the page number passed has risen to
        // 2.
        layout.count = 24;
        layout.lastVisible = 20;
        listener.onScrolled(null, 0, 10);
        assertEquals(2, pages.size());
        assertEquals(Integer.valueOf(2), pages.get(1));
        // a list that shrank starts over from the first page
        layout.count = 12;
        listener.onScrolled(null, 0, -10);
        layout.count = 14;
        layout.lastVisible = 10;
        listener.onScrolled(null, 0, 10);
        // After the shrink, growing to 14 loads page 1 rather than page 3.
        assertEquals(Integer.valueOf(1), pages.get(2));
        // maxValue returns the largest element: 15 from 3, 15 and 7.
        assertEquals(15, listener.maxValue(new int[] {3, 15, 7}));
    }

    @Test
    public void urlEncodingQuotesSpacesAndNonAsciiOnce() {
        // Spaces in the path and the query become %20, and an existing %20 is kept rather than
        // turned into %2520. é becomes its two UTF-8 bytes, %C3%A9.
        assertEquals("http://h:8/media/Hindi/Tum%20Hi%20Ho.mp4?search=a%20b&V=12",
                HttpUtils.encodeUrl("http://h:8/media/Hindi/Tum Hi Ho.mp4?search=a b&V=12").toString());
        assertEquals("http://h/a%20b.jpg", HttpUtils.encodeUrl("http://h/a%20b.jpg").toString());
        assertEquals("http://h/%C3%A9", HttpUtils.encodeUrl("http://h/é").toString());
    }
}
