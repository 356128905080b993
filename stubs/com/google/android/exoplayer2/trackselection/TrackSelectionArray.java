package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.11's TrackSelectionArray (not served on Maven Central): only a listener
 * parameter type here; the stand-in player reports no tracks.
 */
public final class TrackSelectionArray {
}
