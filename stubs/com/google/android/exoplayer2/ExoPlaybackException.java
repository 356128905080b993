package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.11's ExoPlaybackException (not served on Maven Central): the error the
 * stand-in player reports when its media can't be fetched. getMessage() tells the cause.
 */
public final class ExoPlaybackException extends Exception {

    private ExoPlaybackException(IOException cause) {
        super(cause);
    }

    /**
     * There is no type or getSourceException(), which ExoPlayer's class has.
     */
    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(cause);
    }
}
