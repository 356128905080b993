package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.11's TrackSelection (not served on Maven Central): only the name of its
 * Factory, which callers pass to DefaultTrackSelector.
 */
public interface TrackSelection {

    /**
     * Empty here, while ExoPlayer's factory creates the track selections.
     */
    interface Factory {
    }
}
