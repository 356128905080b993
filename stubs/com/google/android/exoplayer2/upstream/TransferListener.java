package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.11's TransferListener (not served on Maven Central): only the type of a
 * DefaultHttpDataSourceFactory argument (callers pass null).
 */
public interface TransferListener {
}
