package unnamed;

/**
 * The video that a list row hands to the video screen, set just before Video_Show starts.
 */
public class SelectedVideoHolder {
    public static VideoItem video;
}
