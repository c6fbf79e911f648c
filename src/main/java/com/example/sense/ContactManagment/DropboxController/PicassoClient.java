/*
 * Keeps one app-wide Picasso that loads Dropbox file thumbnails through
 * FileThumbnailRequestHandler, with an OkHttp downloader for other requests.
 */
package com.example.sense.ContactManagment.DropboxController;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

public class PicassoClient {
    private static Picasso sPicasso;

    /**
     * Each call shuts down and replaces the instance, binding thumbnail requests to the given
     * client.
     */
    public static void init(Context context, DbxClientV2 dbxClient){
        if (sPicasso != null) {
            sPicasso.shutdown();
        }
        sPicasso = new Picasso.Builder(context)
                .downloader(new OkHttpDownloader(context))
                .addRequestHandler(new FileThumbnailRequestHandler(dbxClient))
                .build();
    }


    /**
     * Returns null until init has run once; after that, the instance from the latest init.
     */
    public static Picasso getPicasso(){
        return sPicasso;
    }
}
