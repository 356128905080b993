/*
 * Wraps one ExoPlayer instance behind play, pause, seek and query calls, and drives the play/pause
 * icon, seek bar and time labels that the caller passes in. The constructor only sets up the HTTP
 * data source, the track selector and the view, and no player exists until play() builds one.
 * Until then the controls do nothing and the getters return 0 or false. play() releases any
 * earlier player, shows a loading dialog and prepares the URL. Its listener's ready branch closes
 * the dialog, fills in the duration, starts the once-a-second progress loop and seeks to the
 * resume position. release() tears the player down and nulls it.
 */
package angry.developer.kino.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import angry.developer.kino.MainActivity;
import angry.developer.kino.activitys.Channel;
import angry.developer.kino.builder.HtmlTextSetter;
import angry.developer.kino.config.ApiConfig;
import angry.developer.kino.dialog.MessageDialog;
import angry.developer.kino.model.QualityLevel;
import angry.developer.kino.model3.PlayerSettings;
import angry.developer.kino.standart.LoadingDialog;
import angry.developer.kino.storage.SettingsStorage;
import angry.developer.kino.storage.WatchHistory;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

import java.util.Formatter;
import java.util.Locale;

import kinogo.by.app.R;

public class VideoPlayer {

    /**
     * Created by play() and set to null by release(); every public method that touches it checks
     * for null first, except play(), which builds it.
     */
    private SimpleExoPlayer player;

    private Context context;
    private FrameLayout container;
    private PlayerView playerView;

    private ImageView playPauseButton;
    private SeekBar seekBar;
    private TextView positionLabel, durationLabel;

    /**
     * Built once and reused by every play(), so headers set on it persist between videos.
     */
    private DefaultHttpDataSourceFactory dataSourceFactory;

    private DefaultTrackSelector trackSelector;

    /**
     * started becomes true at the first ready state and is never cleared, so isStarted() relies on
     * the null check of player; firstStart limits the resume seek to once per play().
     */
    private boolean started = false, firstStart = true;

    /**
     * Keeps references to the views it will update and sets up the HTTP factory and track
     * selector; no player exists until play().
     */
    @SuppressLint("CommitPrefEdits")
    public VideoPlayer(Context context, FrameLayout container, PlayerView exoPlayerView, ImageView playPauseButton, SeekBar seekBar, TextView positionLabel, TextView durationLabel) {
        this.context = context;
        this.container = container;
        this.playerView = exoPlayerView;
        this.playPauseButton = playPauseButton;
        this.seekBar = seekBar;
        this.positionLabel = positionLabel;
        this.durationLabel = durationLabel;

        // Uses 8000 ms connect and read timeouts, no transfer listener, and true to follow
        // redirects between http and https.
        dataSourceFactory = new DefaultHttpDataSourceFactory(
                ApiConfig.getLegacyUserAgent(), null,
                8000, 8000, true);

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory factory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(factory);
        trackSelector.setParameters(trackSelector.buildUponParameters().build());


        // Starts in fill mode, the same mode that setResizeMode(3) selects.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
    }

    /**
     * Chooses the icon from playWhenReady, not from actual playback, so it shows pause while
     * buffering; it needs a non-null player.
     */
    private void updatePlayPauseIcon() {
        playPauseButton.setImageDrawable(context.getResources().getDrawable(
                player.getPlayWhenReady()
                        ? R.drawable.ic_pause
                        : R.drawable.ic_play));
    }

    /**
     * Truncates to whole seconds and prints H:MM:SS from one hour up, else MM:SS; e.g. 3,725,000
     * ms is 3725 s, giving 1 hour, 2 minutes and 5 seconds, printed as 1:02:05.
     */
    private String formatTime(int timeMs) {
        StringBuilder mFormatBuilder;
        Formatter mFormatter;

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    public void pause() {
        if(player == null) {
            return;
        }

        player.setPlayWhenReady(false);
        updatePlayPauseIcon();
    }

    /**
     * Ignored before play() creates a player; the value is not kept for a later player.
     */
    public void setVolume(float volume) {
        if(player == null) {
            return;
        }

        player.setVolume(volume);
    }

    // Maps the selected mode (0..4) to the player view's resize mode values
    public void setResizeMode(int mode) {
        // Any value outside 0..4 falls back to 0, so 7 gives fit mode.
        if(mode > 4 || mode < 0) {
            mode = 0;
        }

        switch (mode) {
            case 0:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                break;
            case 1:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                break;
            case 2:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                break;
            case 3:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                break;

            case 4:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                break;
        }
    }

    /**
     * Stops and frees the player, then nulls it so the other methods turn into no-ops; calling it
     * again does nothing.
     */
    public void release() {
        if(player != null) {
            player.stop();
            player.release();

            player = null;
        }
    }

    /**
     * Returns 0 with no player; otherwise ExoPlayer's milliseconds, which may be C.TIME_UNSET
     * before the length is known.
     */
    public long getDuration() {
        if(player == null) {
            return 0;
        }

        return player.getDuration();
    }

    public long getPosition() {
        if(player == null) {
            return 0;
        }

        return player.getCurrentPosition();
    }

    /**
     * Maps the playerQuality index 0..5 in the shared MainActivity.appState to a QualityLevel from
     * p240 up to K4; it never consults the player.
     */
    public QualityLevel getQuality() {
        PlayerSettings settings = MainActivity.appState;

        if(settings.playerQuality == 0) {
            return QualityLevel.p240;
        } else if(settings.playerQuality == 1) {
            return QualityLevel.p360;
        } else if(settings.playerQuality == 2) {
            return QualityLevel.p480;
        } else if(settings.playerQuality == 3) {
            return QualityLevel.p720;
        } else if(settings.playerQuality == 4) {
            return QualityLevel.p1080;
        } else if(settings.playerQuality == 5) {
            return QualityLevel.K4;
        } else {
            // Any other index, such as -1 or 6, is reset to 1, written through SettingsStorage and
            // answered as p360.
            settings.playerQuality = 1;
            SettingsStorage.saveSettings(settings);
            return QualityLevel.p360;
        }
    }

    public float getVolume() {
        if(player == null) {
            return 0;
        }

        return player.getVolume();
    }

    /**
     * Reports playWhenReady, so it stays true while buffering and after the video has ended.
     */
    public boolean isPlaying() {
        if(player == null) {
            return false;
        }

        return player.getPlayWhenReady();
    }

    public boolean isStarted() {
        if(player == null) {
            return false;
        }

        return started;
    }

    /**
     * Shows a loading dialog, replaces any current player with a new one bound to the view, and
     * prepares url as an ExtractorMediaSource; position in ms is applied when playback first
     * becomes ready.
     */
    public void play(final String url, final long position) {
        new LoadingDialog(context, "Загрузка видео");

        // Releasing before the null check means a null url still stops the previous video and
        // leaves no player.
        release();

        if(url == null) {
            LoadingDialog.dismiss();
            return;
        }

        release();
        // Reset so that the resume seek can run for this new video.
        firstStart = true;

        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);

        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int i) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters parameters) {

            }

            @Override
            public void onLoadingChanged(boolean value) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if(playWhenReady && playbackState == Player.STATE_ENDED) {

                } else if(playWhenReady && playbackState == Player.STATE_READY) {
                    try {
                        // Stores Channel.favoriteState as the last video; any exception is dropped
                        // so that playback goes on.
                        WatchHistory.saveLastVideo(Channel.favoriteState);
                    } catch (Exception e) {}

                    updatePlayPauseIcon();
                    LoadingDialog.dismiss();

                    started = true;

                    // Fires the container's click listener as if it had been tapped.
                    container.callOnClick();

                    // The seek bar counts whole seconds, e.g. 5,400,000 ms gives a max of 5400;
                    // posting the updater starts the once-a-second refresh.
                    if(seekBar != null) {
                        seekBar.setMax((int)player.getDuration() / 1000);
                        seekBar.postDelayed(progressUpdater, 1000);
                    }

                    // The same 5,400,000 ms duration prints as 1:30:00.
                    new HtmlTextSetter(durationLabel, formatTime((int)player.getDuration()));

                    // firstStart is set back by each play() call, so the resume seek happens once
                    // per play(), not again when playback resumes after a pause.
                    if(position > 0 && firstStart) {
                        firstStart = false;
                        player.seekTo(position);
                    }
                }
            }

            @Override
            public void onIsPlayingChanged(boolean value) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean value) {

            }

            @Override
            public void onRepeatModeChanged(int i) {

            }

            @Override
            public void onPositionDiscontinuity(int i) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Shows the localized error text plus the exception message and closes the loading
                // dialog; the player is left in place.
                new MessageDialog(context, context.getResources().getString(R.string.arriv_video_error) + "\n" + error.getMessage());
                LoadingDialog.dismiss();
            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }
        });
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);

        dataSourceFactory.getDefaultRequestProperties().set("user-agent", ApiConfig.getLegacyUserAgent());
        ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(url));

        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    /**
     * Flips playWhenReady and refreshes the icon; resuming while ready fires onPlayerStateChanged,
     * whose ready branch restarts the progress loop.
     */
    public void togglePlayPause() {
        if(player == null) {
            return;
        }

        player.setPlayWhenReady(!player.getPlayWhenReady());

        updatePlayPauseIcon();
    }

    /**
     * Position is in milliseconds; the call is ignored when no player exists.
     */
    public void seekTo(long position) {
        if(player != null) {
            player.seekTo(position);
        }
    }

    /**
     * Runs once per second while the condition holds. Once it fails the loop stops, and only the
     * ready branch in play() starts it again. Times are divided by 1000 to match the seek bar's
     * seconds.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if(player != null && seekBar != null && player.getPlayWhenReady()) {
                // Buffered and current positions are shown in seconds, e.g. 125,400 ms buffered
                // sets the secondary progress to 125.
                seekBar.setSecondaryProgress((int) player.getBufferedPosition() / 1000);
                seekBar.setProgress((int) player.getCurrentPosition() / 1000);
                seekBar.postDelayed(progressUpdater, 1000);
                // Refreshes the position label on each tick, formatted the same way as the
                // duration.
                new HtmlTextSetter(positionLabel, formatTime((int)player.getCurrentPosition()));
            }
        }
    };

}
