package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.11's DefaultBandwidthMeter (not served on Maven Central). The stand-in
 * player fetches its one media file whole, so there is no bandwidth to measure.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter {
}
