package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.11's PlaybackParameters (not served on Maven Central): only a listener
 * parameter type here; the stand-in player always plays at normal speed.
 */
public final class PlaybackParameters {
}
