package com.example.sense.ContactManagment.DropboxController;

import android.net.Uri;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ThumbnailFormat;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Picasso request handler that serves the thumbnail of a Dropbox file. It answers URIs of the
 * form dropbox://dropbox/<Dropbox path>, e.g. dropbox://dropbox/App_Ann/photo.jpg for
 * /App_Ann/photo.jpg, and downloads a JPEG thumbnail of up to 1024x768 through the given client.
 */
public class FileThumbnailRequestHandler extends RequestHandler {

    private static final String SCHEME = "dropbox";
    private static final String HOST = "dropbox";

    private final DbxClientV2 mDbxClient;

    public FileThumbnailRequestHandler(DbxClientV2 dbxClient) {
        mDbxClient = dbxClient;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return data != null && data.uri != null
                && SCHEME.equals(data.uri.getScheme())
                && HOST.equals(data.uri.getHost());
    }

    /**
     * Picasso reads and closes the returned stream, which closes the download.
     */
    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        if (mDbxClient == null) throw new IOException("Dropbox client is null");

        Uri uri = request.uri;
        String path = uri.getPath();
        if (path == null || path.isEmpty()) throw new IOException("No Dropbox path in " + uri);

        try {
            DbxDownloader<FileMetadata> downloader = mDbxClient.files().getThumbnailBuilder(path)
                    .withFormat(ThumbnailFormat.JPEG)
                    .withSize(ThumbnailSize.W1024H768)
                    .start();
            return new Result(downloader.getInputStream(), Picasso.LoadedFrom.NETWORK);
        } catch (DbxException e) {
            throw new IOException("Dropbox thumbnail of " + path + " failed: " + e.getMessage(), e);
        }
    }
}
