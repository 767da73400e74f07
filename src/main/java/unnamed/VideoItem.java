/*
 * Holds one video's data in public fields. Strings default to "" and the downloaded flag to false,
 * so a field reads as null only if null is assigned to it. Package-private setters fill the fields
 * one by one after the no-argument constructor.
 */
package unnamed;

public class VideoItem {

    public String name = "";
    public String fileName = "";
    public String thumbUrl = "";
    public String videoUrl = "";
    /**
     * Set to true by DownloadedFragment for files found in the Downloads folder.
     */
    public boolean downloaded = false;
    public String likes = "";
    public String dislikes = "";
    public String downloadFileName = "";
    /**
     * ListFragment and TopFragment take the last item's id as the paging cursor for the next
     * request.
     */
    public String id = "";

    VideoItem() {

    }

    /**
     * Leaves id, likes, dislikes and downloadFileName as "" and downloaded as false.
     */
    public VideoItem(String name, String fileName, String thumbUrl, String videoUrl) {

        this.name = name;
        this.fileName = fileName;
        this.thumbUrl = thumbUrl;
        this.videoUrl = videoUrl;
    }

    void setName(String name) {
        this.name = name;
    }
    void setId(String id) {
        this.id = id;
    }

    void setFileName(String fileName) {
        this.fileName = fileName;
    }

    void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
    void setLikes(String likes){
        this.likes=likes;
    }

    void setDislikes(String dislikes) {
        this.dislikes = dislikes;
    }
}
