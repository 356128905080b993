package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.11's DefaultTrackSelector (not served on Maven Central). The stand-in
 * player plays one media file with one track, so the parameters are taken and change nothing.
 */
public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }

    public ParametersBuilder buildUponParameters() {
        return new ParametersBuilder();
    }

    public void setParameters(Parameters parameters) {
    }

    public static final class Parameters {

        private Parameters() {
        }
    }

    /**
     * Has no setters, unlike ExoPlayer's builder, so build always gives an empty Parameters.
     */
    public static final class ParametersBuilder {

        private ParametersBuilder() {
        }

        public Parameters build() {
            return new Parameters();
        }
    }
}
