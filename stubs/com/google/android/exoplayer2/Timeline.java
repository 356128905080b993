package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.11's Timeline (not served on Maven Central): only a listener parameter
 * type here; the stand-in player reports no timeline.
 */
public abstract class Timeline {
}
