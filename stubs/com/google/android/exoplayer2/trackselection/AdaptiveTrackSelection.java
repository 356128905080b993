package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * Stand-in for ExoPlayer 2.11's AdaptiveTrackSelection (not served on Maven Central): only its
 * Factory, which callers build and hand to DefaultTrackSelector. One track: nothing to adapt.
 */
public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {

        /**
         * Ignores the meter, which ExoPlayer's factory uses when choosing bitrates.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
