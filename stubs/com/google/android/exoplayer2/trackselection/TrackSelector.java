package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.11's TrackSelector (not served on Maven Central). The stand-in player
 * plays one media file with one track, so there is nothing to select.
 */
public abstract class TrackSelector {
}
