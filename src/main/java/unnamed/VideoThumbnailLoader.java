package unnamed;

import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Builds thumbnails for local video files addressed with the "video" URI scheme.
 */
public class VideoThumbnailLoader extends ThumbnailLoader {

    static public String videoScheme = "video";

    @Override
    public boolean canHandle(ImageRequest imageRequest) {
        return videoScheme.equals(imageRequest.uri.getScheme());
    }

    @Override
    public LoadResult load(ImageRequest imageRequest, int size) {
        // Uses the URI path as the file path and returns a MINI_KIND frame with disk caching. The
        // bitmap can be null if the file cannot be read.
        return new LoadResult(ThumbnailUtils.createVideoThumbnail(imageRequest.uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND), ImageCache.CacheMode.DISK);
    }

}
