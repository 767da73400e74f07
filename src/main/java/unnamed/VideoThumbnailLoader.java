/*
 * Picasso request handler for URIs with the "video" scheme. It treats the URI path as a local file
 * path and returns a mini-kind frame made by ThumbnailUtils.
 */
package unnamed;

import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

public class VideoThumbnailLoader extends RequestHandler {

    static public String videoScheme = "video";

    @Override
    public boolean canHandleRequest(Request imageRequest) {
        return videoScheme.equals(imageRequest.uri.getScheme());
    }

    @Override
    public Result load(Request imageRequest, int size) {
        // The result is reported as loaded from disk; the size argument is not used.
        return new Result(ThumbnailUtils.createVideoThumbnail(imageRequest.uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND), Picasso.LoadedFrom.DISK);
    }

}
