package unnamed;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds VideoItem objects from a video XML feed. Results accumulate in one list across parse
 * calls on the same instance.
 */
public class VideoXmlParser {
  private List<VideoItem> videos;
  private VideoItem currentVideo;
  private String lastText;

  public VideoXmlParser() {
    videos = new ArrayList<>();
  }

  /**
   * XML or I/O errors are printed, and the items completed so far are returned. The result is
   * never null.
   */
  public List<VideoItem> parse(InputStream stream) {
    XmlPullParserFactory factory;
    try {
      factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(true);
      final XmlPullParser parser = factory.newPullParser();

      parser.setInput(stream, null);
      int eventType = parser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        // getName is null for text events; it is read only in the tag cases.
        String name = parser.getName();
        switch (eventType) {
          case XmlPullParser.START_TAG:
            // A video start tag begins a new item. Later end tags fill in the most recent one.
            if (name.equalsIgnoreCase("video")) {
              currentVideo = new VideoItem();
            }
            break;
          case XmlPullParser.END_TAG:
            if (name.equalsIgnoreCase("video")) {
              videos.add(currentVideo);
            } else if (currentVideo != null) {
              if (name.equalsIgnoreCase("name")) {
                // lastText holds the most recent text event, so for an empty element it still has
                // older text. Name and download file name are set only when a dot appears after
                // the first character. Example: "song.mp4" with id "7" gives name "song" and
                // download file name "song_7.mp4", so id must be read before name.
                currentVideo.setFileName(lastText);
                Log.d("DWM", lastText);
                int lst = lastText.lastIndexOf(".");
                if (lst > 0) {
                  String nm = lastText.substring(0, lst);
                  currentVideo.setName(nm);
                  currentVideo.downloadFileName = nm + "_" +
                      currentVideo.id + lastText.substring(lst);
                }
              } else if (name.equalsIgnoreCase("location")) {
                // Built from fileName and name, so location must come after name. Example:
                // location "base/" gives "base/song.mp4" and thumbnail "base/song.jpg".
                currentVideo.setVideoUrl(lastText+currentVideo.fileName);
                currentVideo.setThumbUrl(lastText+currentVideo.name+".jpg");
                Log.d("DWM", lastText);
              } else if (name.equalsIgnoreCase("id")) {
                currentVideo.setId(lastText);
                Log.d("DWM", lastText);
              } else if (name.equalsIgnoreCase("dislikes"))
              {
                try {
                  Log.d("DWM", lastText);
                  int count = Integer.parseInt(lastText.trim());
                  // Shorten large counts to one decimal with a K or M suffix
                  String lbl = count+"";
                  // Example: 1500 gives "1.5 K" and 2500000 gives "2.5 M"; the M branch runs
                  // second and overwrites. 1000 and below, negatives included, stay as plain
                  // digits. A parse failure leaves the count unchanged.
                  if (count > 1000)
                  {
                    lbl = count%1000/100+"";
                    if (lbl.length()>0) lbl = lbl.substring(0,1);
                    lbl = count/1000+"."+lbl+" K";
                  }
                  if (count > 1000000)
                  {
                    lbl = count%1000000/100000+"";
                    if (lbl.length()>0) lbl = lbl.substring(0,1);
                    lbl = count/1000000+"."+lbl+" M";
                  }
                  currentVideo.setDislikes(lbl);
                  Log.d("DWM", lastText);
                } catch (Exception ignore) {}
              } else if (name.equalsIgnoreCase("likes"))
              {
                try {
                  Log.d("DWM", lastText);
                  int count = Integer.parseInt(lastText.trim());
                  String lbl = count+"";
                  if (count > 1000)
                  {
                    lbl = count%1000/100+"";
                    if (lbl.length()>0) lbl = lbl.substring(0,1);
                    lbl = count/1000+"."+lbl+" K";
                  }
                  if (count > 1000000)
                  {
                    lbl = count%1000000/100000+"";
                    if (lbl.length()>0) lbl = lbl.substring(0,1);
                    lbl = count/1000000+"."+lbl+" M";
                  }
                  currentVideo.setLikes(lbl);
                  Log.d("DWM", lastText);
                } catch (Exception ignore) {}
              }
            }

            break;
          case XmlPullParser.TEXT:
            lastText = parser.getText();
            break;
          default:
            break;
        }
        eventType = parser.next();
      }
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return videos;
  }
}
