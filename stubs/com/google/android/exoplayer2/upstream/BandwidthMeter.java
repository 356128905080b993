package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.11's BandwidthMeter (ExoPlayer 2 is not served on Maven Central): only
 * the type callers hand to AdaptiveTrackSelection.Factory.
 */
public interface BandwidthMeter {
}
