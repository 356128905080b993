package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.11's DataSource (not served on Maven Central). Its one member is the
 * stand-in's own: the stand-in player reads a media file whole rather than streaming it.
 */
public interface DataSource {

    /** Reads the whole resource at the URI; called off the main thread. */
    byte[] load(Uri uri) throws IOException;

    interface Factory {

        DataSource createDataSource();
    }
}
