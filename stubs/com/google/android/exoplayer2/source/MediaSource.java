package com.google.android.exoplayer2.source;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.11's MediaSource (ExoPlayer 2 is not served on Maven Central). Its one
 * member is the stand-in's own: the stand-in player takes the whole media from it at once.
 */
public interface MediaSource {

    /** Fetches the whole media; called by the stand-in player off the main thread. */
    byte[] load() throws IOException;
}
