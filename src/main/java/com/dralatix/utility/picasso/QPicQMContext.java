package com.dralatix.utility.picasso;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * The event's image loader: a Picasso that, besides URLs, loads plain file paths (such as the
 * style sheet's background from QMFileManager.getCompleteFilePath).
 */
public class QPicQMContext {

    private final Picasso mPicasso;

    public QPicQMContext(Context context) {
        mPicasso = new Picasso.Builder(context)
                .addRequestHandler(new FilePathRequestHandler())
                .build();
    }

    public Picasso with(Context context) {
        return mPicasso;
    }

    /**
     * Loads "/path/to/file" (a URI without scheme) from the file system.
     */
    private static class FilePathRequestHandler extends RequestHandler {

        @Override
        public boolean canHandleRequest(Request data) {
            Uri uri = data.uri;
            return uri != null && uri.getScheme() == null && uri.getPath() != null && uri.getPath().startsWith("/");
        }

        @Override
        public Result load(Request request, int networkPolicy) throws IOException {
            return new Result(new FileInputStream(request.uri.getPath()), Picasso.LoadedFrom.DISK);
        }
    }
}
