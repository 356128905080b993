/*
 * Runs a full-screen video player for either a single film or a chosen episode of a series, always
 * trying the source whose quality matches the player's current quality first. onCreate copies
 * intent extras into static fields and binds the views, then initListeners wires the controls and
 * creates the VideoPlayer, and initPlayback either starts the film or builds the season and
 * episode lists through populateLists. Film sources, seasons and saved progress are static state
 * on Channel, while quality and screen-size choices live in MainActivity.appState and are
 * persisted with SettingsStorage. Seeks, play/pause taps and teardown call saveProgress, which
 * updates Channel's progress entry and WatchHistory. Next and Prev share the static
 * suppressTapToggle flag with the frame click handler.
 */
package angry.developer.kino.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import angry.developer.kino.MainActivity;
import angry.developer.kino.builder.AdLoader;
import angry.developer.kino.builder.DoubleClickListener;
import angry.developer.kino.builder.HtmlTextSetter;
import angry.developer.kino.builder.VerticalSeekBar;
import angry.developer.kino.dialog.ConfirmDialog;
import angry.developer.kino.dialog.MessageDialog;
import angry.developer.kino.dialog.QualityDialog;
import angry.developer.kino.dialog.ScaleDialog;
import angry.developer.kino.model.QualityLevel;
import angry.developer.kino.model.entity.Episode;
import angry.developer.kino.model.entity.EpisodeProgress;
import angry.developer.kino.model.entity.Season;
import angry.developer.kino.model.entity.VideoSource;
import angry.developer.kino.model.entity.WatchedEntry;
import angry.developer.kino.player.VideoPlayer;
import angry.developer.kino.storage.SettingsStorage;
import angry.developer.kino.storage.WatchHistory;

import com.google.android.exoplayer2.ui.PlayerView;

import kinogo.by.app.R;

public class Player extends AppCompatActivity
{
    LinearLayout rotationLayout;
    LinearLayout volumeGroup;
    LinearLayout lightGroup;

    FrameLayout videoFrame;
    RelativeLayout controlsLayout;

    VerticalSeekBar lightSeekBar;
    VerticalSeekBar volumeSeekBar;

    SeekBar seekBar;

    /**
     * Filled from intent extras in onCreate and changed as the user picks episodes; -1 in either
     * index means no season or episode is chosen, and seekTime is the start position in
     * milliseconds.
     */
    public static boolean filmMode = false;
    public static int seriaIndex = -1;
    public static int seasonIndex = -1;
    public static long seekTime = 0;

    VideoPlayer mediaPlayer;
    LinearLayout seasonControl;
    LinearLayout seriaControl;
    Context context;

    ImageView qualityIcon;
    ImageView screenSizeIcon;
    LinearLayout leftScreenArea;
    LinearLayout rightScreenArea;
    String videoId;
    PlayerView playerView;
    ImageView playPauseIcon;

    TextView videoNameText;
    TextView maxTimeText;
    TextView currentTimeText;
    TextView currentSeriaText;
    TextView currentSeasonText;

    LinearLayout seriaGroup;
    LinearLayout seasonGroup;

    /**
     * Must run after bindViews, because every listener dereferences bound views, and before
     * initPlayback, because mediaPlayer is only created here; the volume and light sliders get
     * listeners only when the matching appState flag is set.
     */
    private void initListeners()
    {
        if (MainActivity.appState.playerControlVolume) {
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b)
                {
                    // Slider progress 0..100 becomes a 0.0..1.0 volume, e.g. 75 gives 0.75; the
                    // initial setProgress(50) below fires while mediaPlayer is still null, so it
                    // takes the reset branch.
                    if (null != mediaPlayer)
                        mediaPlayer.setVolume((float) i / (float) 100);
                    else
                        volumeSeekBar.setProgress(50);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {

                }
            });

            volumeSeekBar.setProgress(50);
        }

        if (MainActivity.appState.playerControlLight) {
            lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b)
                {
                    // Slider progress 0..100 becomes the window brightness fraction, e.g. 50 gives
                    // 0.5, and takes effect once the changed attributes are written back to the
                    // window.
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    layoutParams.screenBrightness = (float) i / (float) 100;
                    getWindow().setAttributes(layoutParams);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {

                }
            });

            // Starts brightness at half by running the listener just registered.
            lightSeekBar.setProgress(50);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b)
            {
                // Only drags by the user (b true) seek, so setProgress calls from code never move
                // the video; progress is in seconds, e.g. 90 becomes seekTo(90000).
                if (b && null != mediaPlayer) {
                    mediaPlayer.seekTo(progress * 1000);
                    saveProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        // A single tap on either edge strip behaves like a tap on the video frame, and a double
        // tap seeks five seconds back on the left or five seconds forward on the right.
        leftScreenArea.setOnClickListener(new DoubleClickListener()
        {
            @Override
            public void onSingleClick()
            {
                videoFrame.callOnClick();
            }

            @Override
            public void onDoubleClick()
            {
                Prev(null);
            }
        });

        rightScreenArea.setOnClickListener(new DoubleClickListener()
        {
            @Override
            public void onSingleClick()
            {
                videoFrame.callOnClick();
            }

            @Override
            public void onDoubleClick()
            {
                Next(null);
            }
        });

        // The player receives the seek bar and both time labels along with the views it renders
        // into, so it can drive them itself.
        mediaPlayer = new VideoPlayer(context,
                videoFrame,
                playerView,
                playPauseIcon,
                seekBar,
                currentTimeText,
                maxTimeText);

        videoFrame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Next and Prev set this flag, so the first frame click after a double-tap seek is
                // swallowed and clears it instead of toggling the controls.
                if (suppressTapToggle) {
                    suppressTapToggle = false;
                    return;
                }

                // Visible controls fade out over 300 ms; hidden ones come back at once, and
                // visibility is switched only when the animation ends so the fade is seen while it
                // runs.
                boolean animFadeOut = controlsLayout.getVisibility() == View.VISIBLE;
                controlsLayout.animate()
                        .alpha(animFadeOut ? 0f : 1f)
                        .setDuration(animFadeOut ? 300 : 0)
                        .setListener(new AnimatorListenerAdapter()
                        {
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                super.onAnimationEnd(animation);
                                controlsLayout.setVisibility(animFadeOut ? View.INVISIBLE : View.VISIBLE);
                            }
                        });
            }
        });
        playPauseIcon.setOnClickListener(this::togglePlayPause);
    }

    /**
     * Rebuilds the season rows and, when the intent named both a season and an episode, also
     * builds that season's episode rows and starts the episode at seekTime.
     */
    private void populateLists()
    {
        seasonGroup.removeAllViews();

        // Rows fade in one after another: the first season over 1000 ms, the second over 1400 ms,
        // the third over 1800 ms.
        int animDuration = 1000;
        for (int i = 0; i < Channel.seasons.size(); i++)
        {
            final Season season = Channel.seasons.get(i);
            int finalI = i;
            View seasonView = LayoutInflater.from(context).inflate(R.layout.item_seson, null);
            new HtmlTextSetter((TextView) seasonView.findViewById(R.id.text), season.name);
            // finalI is a per-iteration copy because the lambda can capture only effectively final
            // locals.
            seasonView.setOnClickListener((view) -> selectSeason(finalI, season, view));

            seasonGroup.addView(seasonView);
            seasonView.animate().alpha(1).setDuration(animDuration);
            animDuration += 400;
        }

        // Both indices come from the intent and are used unchecked as positions in Channel.seasons
        // and the season's episodes.
        if (seasonIndex != -1 && seriaIndex != -1) {
            Season selectedSeason = Channel.seasons.get(seasonIndex);
            Episode selectedEpisode = selectedSeason.episodes.get(seriaIndex);

            new HtmlTextSetter(currentSeasonText, selectedSeason.name);
            currentSeasonText.setVisibility(View.VISIBLE);
            currentSeriaText.setVisibility(View.GONE);

            seriaGroup.removeAllViews();
            seriaControl.setVisibility(View.VISIBLE);
            animDuration = 400;

            for (int k = 0; k < selectedSeason.episodes.size(); k++) {
                final Episode seria = selectedSeason.episodes.get(k);
                int finalK = k;
                View seriaView = LayoutInflater.from(context).inflate(R.layout.item_seria, null);
                new HtmlTextSetter((TextView) seriaView.findViewById(R.id.text), seria.name);
                seriaView.setOnClickListener(view -> selectSeria(seria, finalK, view));
                seriaGroup.addView(seriaView);
                seriaView.animate().alpha(1).setDuration(animDuration);
                animDuration += 400;
            }

            // First only checks whether any source has the current quality, so the branch below
            // knows whether to play it or fall back.
            boolean qualityMatched = false;
            QualityLevel quality = mediaPlayer.getQuality();
            for (VideoSource video : selectedEpisode.videos)
            {
                if (video.quality == quality) {
                    qualityMatched = true;
                    break;
                }
            }

            // When a match exists the inner loop is sure to find it, and the return skips the 360p
            // fallback below.
            if (qualityMatched)
            {
                for (VideoSource video : selectedEpisode.videos)
                {
                    if (video.quality == quality)
                    {
                        new HtmlTextSetter(currentSeriaText, selectedEpisode.name);
                        currentSeriaText.setVisibility(View.VISIBLE);
                        mediaPlayer.play(video.url, seekTime);
                        return;
                    }
                }
            }
            else
            {
                // No source matches, so the stored quality index becomes 1, the index shown as the
                // 360p icon, and it is saved before falling through to play the p360 source;
                // without a p360 source nothing starts.
                MainActivity.appState.playerQuality = 1;
                SettingsStorage.saveSettings(MainActivity.appState);
                updateQualityIcon();
            }

            for (VideoSource video : selectedEpisode.videos)
            {
                if (video.quality == QualityLevel.p360)
                {
                    mediaPlayer.play(video.url, seekTime);
                    break;
                }
            }
        }
    }

    /**
     * Hides season controls in film mode and applies the saved resize mode and slider visibility,
     * then starts playback.
     */
    private void initPlayback()
    {
        seasonControl.setVisibility(filmMode ? View.GONE : View.VISIBLE);
        mediaPlayer.setResizeMode(MainActivity.appState.playerScreenSize);
        lightGroup.setVisibility(MainActivity.appState.playerControlLight ? View.VISIBLE : View.GONE);
        volumeGroup.setVisibility(MainActivity.appState.playerControlVolume ? View.VISIBLE : View.GONE);
        new HtmlTextSetter(videoNameText, Channel.channelInfo.name);

        if (filmMode)
        {
            // qualityFound is overwritten on each pass, but the break on a match leaves it true
            // only when a variant has the current quality.
            boolean qualityFound = false;
            QualityLevel quality = mediaPlayer.getQuality();

            for (VideoSource video : Channel.qualityVariants)
            {
                qualityFound = video.quality == quality;
                if (qualityFound) {
                    mediaPlayer.play(video.url, seekTime);
                    break;
                }
            }

            // With no matching variant the quality index is reset to 1 and saved, and the
            // synthetic play tap retries through togglePlayPause, which searches the variants
            // again.
            if (!qualityFound) {
                MainActivity.appState.playerQuality = 1;
                SettingsStorage.saveSettings(MainActivity.appState);
                updateQualityIcon();
                playPauseIcon.callOnClick();
            }
        }
        else
            populateLists();

        // Runs after any quality reset above so the icons show the final settings.
        updateScreenSizeIcon();
        updateQualityIcon();
    }

    /**
     * Positions under 10 s are not saved; longer ones are stored 5 s early so resuming replays a
     * moment, e.g. 65000 ms is saved as 60000 ms, while exactly 10000 ms is kept as is.
     */
    private void saveProgress()
    {
        if (null != mediaPlayer && mediaPlayer.getPosition() >= 10000) {
            long savePosition = mediaPlayer.getPosition();
            if (savePosition > 10000)
                savePosition -= 5000;

            if (filmMode) {
                // Reuses the entry already on Channel, or creates one and stores it there, so
                // later calls update the same object before it is handed to WatchHistory.
                WatchedEntry filmEntry = Channel.filmProgress != null ? Channel.filmProgress : new WatchedEntry();
                Channel.filmProgress = filmEntry;
                Channel.filmProgress.id = videoId;
                Channel.filmProgress.time = savePosition;
                WatchHistory.saveFilm(filmEntry);
            }
            else
            {
                // Series progress also records seasonIndex and seriaIndex, so the entry names the
                // episode as well as the time.
                EpisodeProgress episodeEntry = Channel.seriesProgress != null ? Channel.seriesProgress : new EpisodeProgress();
                Channel.seriesProgress = episodeEntry;
                Channel.seriesProgress.id = videoId;
                Channel.seriesProgress.time = savePosition;
                Channel.seriesProgress.season = seasonIndex;
                Channel.seriesProgress.episode = seriaIndex;

                WatchHistory.saveSerial(episodeEntry);
            }
        }
    }

    /**
     * Needs the content view set first; every field bound here is used by initListeners and
     * initPlayback.
     */
    private void bindViews()
    {
        lightSeekBar = findViewById(R.id.seekLight);
        volumeSeekBar = findViewById(R.id.seekVolume);

        videoNameText = findViewById(R.id.videoName);
        maxTimeText = findViewById(R.id.maxTime);
        currentTimeText = findViewById(R.id.currentTime);
        currentSeriaText = findViewById(R.id.currentSeria);

        seasonControl = findViewById(R.id.controlSeson);
        seriaControl = findViewById(R.id.controlSeria);

        seriaGroup = findViewById(R.id.groupSeria);
        currentSeasonText = findViewById(R.id.currentSeson);
        seasonGroup = findViewById(R.id.groupSeson);

        rotationLayout = findViewById(R.id.layoutRotation);

        leftScreenArea = findViewById(R.id.leftScreen);
        rightScreenArea = findViewById(R.id.rightScreen);

        qualityIcon = findViewById(R.id.qualityIcon);
        screenSizeIcon = findViewById(R.id.screenSizeIcon);

        ImageView nextButton = findViewById(R.id.nextIcon);
        ImageView prevButton = findViewById(R.id.prevIcon);

        controlsLayout = findViewById(R.id.playerControl);
        videoFrame = findViewById(R.id.frameLayout);
        playerView = findViewById(R.id.playerView);
        playPauseIcon = findViewById(R.id.playPause);
        seekBar = findViewById(R.id.seekBar);
        volumeGroup = findViewById(R.id.groupSeekVolume);
        lightGroup = findViewById(R.id.groupSeekLight);
    }

    /**
     * Maps playerQuality 0..5 to the 240p, 360p, 480p, 720p, 1080p and 4K icons and replays a
     * one-second fade-in; any other value keeps the current image.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateQualityIcon()
    {
        AlphaAnimation animator = new AlphaAnimation(0f, 1f);
        animator.setDuration(1000);
        qualityIcon.startAnimation(animator);
        int quality = MainActivity.appState.playerQuality;
        if (quality == 0)
            qualityIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_240p));
        else if (quality == 1)
            qualityIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_360p));
        else if (quality == 2)
            qualityIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_480p));
        else if (quality == 3)
            qualityIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_720p));
        else if (quality == 4)
            qualityIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_1080p));
        else if (quality == 5)
            qualityIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_4k));
    }

    /**
     * Restarts the current film or episode with the player's current quality, for example after a
     * quality change; with no sources it shows a message and stops.
     */
    private void resumePlayback()
    {
        if (null == mediaPlayer)
            return;

        // Uses Channel.channelInfo.isFilm rather than filmMode to decide which source list to
        // check and play.
        if (Channel.channelInfo.isFilm) {
            if (null == Channel.qualityVariants || Channel.qualityVariants.size() < 1) {
                new MessageDialog(context, getString(R.string.no_content_for_play));
                return;
            }
        }
        else if (null == Channel.seasons || Channel.seasons.size() < 1) {
            new MessageDialog(context, getString(R.string.no_content_for_play));
            return;
        }

        QualityLevel quality = mediaPlayer.getQuality();
        // The position carries over only while playing; a paused or unstarted player restarts at
        // 0.
        long resumePosition = mediaPlayer.isPlaying() ? mediaPlayer.getPosition() : 0;

        if (Channel.channelInfo.isFilm)
        {
            for (VideoSource video : Channel.qualityVariants)
            {
                if (video.quality == quality)
                {
                    mediaPlayer.play(video.url, resumePosition);
                    break;
                }
            }
        }
        else if (seasonIndex > -1 && seriaIndex > -1)
        {
            for (VideoSource video : Channel.seasons.get(seasonIndex).episodes.get(seriaIndex).videos)
            {
                if (video.quality == quality)
                {
                    mediaPlayer.play(video.url, resumePosition);
                    break;
                }
            }
        }

        saveProgress();
    }

    /**
     * Maps playerScreenSize 0..4 to the fit, fixed-width, fixed-height, fill and zoom icons and
     * replays a one-second fade-in; other values keep the current image.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateScreenSizeIcon()
    {
        AlphaAnimation animator = new AlphaAnimation(0f, 1f);
        animator.setDuration(1000);
        screenSizeIcon.startAnimation(animator);
        int resizeMode = MainActivity.appState.playerScreenSize;

        if (resizeMode == 0)
            screenSizeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_fit));
        else if (resizeMode == 1)
            screenSizeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_fixed_width));
        else if (resizeMode == 2)
            screenSizeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_fixed_height));
        else if (resizeMode == 3)
            screenSizeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_fill));
        else if (resizeMode == 4)
            screenSizeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_zoom));
    }

    /**
     * A started player just toggles; an unstarted one in film mode starts the variant matching the
     * current quality at seekTime, and in series mode nothing starts until an episode is picked.
     */
    private void togglePlayPause(View v)
    {
        if (mediaPlayer.isStarted())
            mediaPlayer.togglePlayPause();
        else if (filmMode)
        {
            boolean qualityMatched = false;
            QualityLevel quality = mediaPlayer.getQuality();
            for (VideoSource video : Channel.qualityVariants)
            {
                qualityMatched = video.quality == quality;
                if (qualityMatched) {
                    mediaPlayer.play(video.url, seekTime);
                    break;
                }
            }
        }

        saveProgress();
    }

    /**
     * Lists the season's episodes; seasonIndex and seriaIndex change only when one is picked.
     */
    private void selectSeason(int position, Season season, View v)
    {
        new HtmlTextSetter(currentSeasonText, season.name);
        currentSeasonText.setVisibility(View.VISIBLE);
        currentSeriaText.setVisibility(View.GONE);

        seriaGroup.removeAllViews();
        seriaControl.setVisibility(View.VISIBLE);
        // Episode rows fade in over 400, 800, 1200 ms and so on, one more step of 400 ms per row.
        final int[] animationDelay = {400};

        for (int i = 0; i < season.episodes.size(); i++)
        {
            final Episode episode = season.episodes.get(i);
            int episodeIndex = i;
            View view = LayoutInflater.from(context).inflate(R.layout.item_seria, null);
            new HtmlTextSetter((TextView) view.findViewById(R.id.text), episode.name);
            // Rows built here go through onSeriaClicked with the season position, so seasonIndex
            // changes only when an episode is actually chosen.
            view.setOnClickListener(clicked -> onSeriaClicked(position, episodeIndex, episode, clicked));
            seriaGroup.addView(view);
            view.animate().alpha(1).setDuration(animationDelay[0]);
            animationDelay[0] += 400;
        }
    }

    /**
     * Handles episode rows built by populateLists: plays from 0 at the current quality, else the
     * p360 source, and sets seriaIndex only when a source starts; unlike playSeria it leaves the
     * stored quality index alone and never touches seasonIndex.
     */
    private void selectSeria(Episode episode, int index, View v)
    {
        QualityLevel quality = mediaPlayer.getQuality();
        long resumePos = 0;
        boolean videoFound = false;

        for (VideoSource video : episode.videos)
        {
            if (video.quality == quality) {
                videoFound = true;
                seriaIndex = index;
                new HtmlTextSetter(currentSeriaText, episode.name);
                currentSeriaText.setVisibility(View.VISIBLE);
                mediaPlayer.play(video.url, resumePos);
                break;
            }
        }

        if (!videoFound)
        {
            for (VideoSource video : episode.videos)
            {
                if (video.quality == QualityLevel.p360) {
                    seriaIndex = index;
                    new HtmlTextSetter(currentSeriaText, episode.name);
                    currentSeriaText.setVisibility(View.VISIBLE);
                    mediaPlayer.play(video.url, resumePos);
                    break;
                }
            }
        }
    }

    /**
     * The grid position is stored directly as playerQuality, so the dialog order must match the
     * index mapping in updateQualityIcon; the setting is saved before the current video is
     * reloaded.
     */
    private void onQualitySelected(QualityDialog.Holder wrap, AdapterView<?> parent, View view, int position, long id)
    {
        MainActivity.appState.playerQuality = position;
        updateQualityIcon();
        SettingsStorage.saveSettings(MainActivity.appState);

        if (null != mediaPlayer)
            resumePlayback();

        wrap.dialog.cancel();
    }

    // region Listener Holders
    private void onRotationSelected(DialogInterface dialogInterface, int i)
    {
        // Acts only from the portrait layout: item 0 requests landscape and item 1 reverse
        // landscape, then the layout turns horizontal to record that mode.
        if (rotationLayout.getOrientation() == LinearLayout.VERTICAL)
        {
            setRequestedOrientation(i == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            rotationLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    /**
     * The grid position is stored as playerScreenSize, so the grid order must match
     * updateScreenSizeIcon.
     */
    private void onScreenSizeSelected(ScaleDialog.Holder wrap, AdapterView<?> parent, View view, int position, long id)
    {
        MainActivity.appState.playerScreenSize = position;
        updateScreenSizeIcon();
        SettingsStorage.saveSettings(MainActivity.appState);

        if (null != mediaPlayer)
            mediaPlayer.setResizeMode(MainActivity.appState.playerScreenSize);

        wrap.dialog.cancel();
    }

    /**
     * Confirming a restart replays the same episode from position 0.
     */
    private void onRestartConfirmed(int i, Episode episode, View view)
    {
        playSeria(i, episode);
    }

    /**
     * A click on the episode already playing asks before restarting; the message leads with the
     * 1-based number, so index 2 shows as 3.
     */
    private void onSeriaClicked(int season, int i, Episode episode, View view)
    {
        if (seasonIndex == season && seriaIndex == i) {
            new ConfirmDialog(context, "" + (i + 1) + getString(R.string.seria_is_play_restart), v -> onRestartConfirmed(i, episode, v), null);
            return;
        }

        // seasonIndex is updated before playSeria so a later saveProgress records the season that
        // owns the new episode.
        seasonIndex = season;
        playSeria(i, episode);
    }

    private void onCloseConfirmed(View view)
    {
        // Calls the superclass directly because this class's onBackPressed only shows the
        // confirmation dialog.
        super.onBackPressed();
    }
    // endregion

    // region On Click
    public void Back(View view)
    {
        // Goes through the overridden onBackPressed, so the back button in the layout also asks
        // before closing.
        onBackPressed();
    }

    // Set by the seek gestures so that the following frame click does not toggle the controls.
    public static boolean suppressTapToggle = false;

    public void Next(View view)
    {
        // The flag is set even when nothing is playing, so the next frame click is still
        // swallowed.
        suppressTapToggle = true;
        if (null != mediaPlayer && mediaPlayer.isPlaying())
        {
            // Skips 5 s ahead unless that passes the end, e.g. at 118 s of a 120 s video, 123 s is
            // ignored and no seek happens.
            long position = mediaPlayer.getPosition() + 5000;

            if (position > mediaPlayer.getDuration())
                return;

            mediaPlayer.seekTo(position);
            saveProgress();
        }
    }

    public void OnClickLight(View view)
    {
        // Toggles between two states: zero slider progress restores the slider to 50, any other
        // value drops brightness and slider to 0; when the light listener is registered,
        // setProgress also runs it, and it writes progress/100 as the brightness.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        if (lightSeekBar.getProgress() == 0) {
            layoutParams.screenBrightness = (float) 50;
            getWindow().setAttributes(layoutParams);
            lightSeekBar.setProgress(50);
        }
        else {
            layoutParams.screenBrightness = (float) 0 / (float) 100;
            getWindow().setAttributes(layoutParams);
            lightSeekBar.setProgress(0);
        }
    }

    public void OnClickVolume(View view)
    {
        // Toggles between muted and the slider's middle; when the volume listener is registered,
        // setProgress runs it too, and it sets the volume to progress/100.
        if (mediaPlayer.getVolume() == 0) {
            mediaPlayer.setVolume((float) 50);
            volumeSeekBar.setProgress(50);
        }
        else {
            mediaPlayer.setVolume((float) 0);
            volumeSeekBar.setProgress(0);
        }
    }

    public void Prev(View view)
    {
        suppressTapToggle = true;
        if (null != mediaPlayer && mediaPlayer.isPlaying())
        {
            // Rewinds 5 s but clamps at the start, e.g. 3 s becomes -2 s and then 0.
            long position = mediaPlayer.getPosition() - 5000;
            if (position < 0)
                position = 0;

            mediaPlayer.seekTo(position);
            saveProgress();
        }
    }

    public void Quality(View view)
    {
        // The holder is passed into the click handler so the handler can cancel the same dialog
        // after a choice.
        QualityDialog.Holder wrapped = new QualityDialog().createDialog(context);
        wrapped.grid.setOnItemClickListener((parent, view1, i, l) -> onQualitySelected(wrapped, parent, view1, i, l));
        wrapped.dialog.show();
    }

    @SuppressLint("SwitchIntDef")
    public void ScreenRotate(View view)
    {
        // The layout's orientation records the current mode: from landscape it returns to portrait
        // at once, and from portrait it asks which landscape direction to use.
        if (rotationLayout.getOrientation() != LinearLayout.VERTICAL) {
            rotationLayout.setOrientation(LinearLayout.VERTICAL);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String[] rotationNames = new String[]{getString(R.string.rotate_left), getString(R.string.rotate_right)};
            builder.setItems(rotationNames, (dialog, i) -> onRotationSelected(dialog, i));
            builder.create().show();
        }
    }

    public void ScreenSize(View view)
    {
        // As with Quality, the holder lets onScreenSizeSelected close the dialog it came from.
        ScaleDialog.Holder wrapped = new ScaleDialog().createDialog(context);
        wrapped.grid.setOnItemClickListener((parent, view1, i, l) -> onScreenSizeSelected(wrapped, parent, view1, i, l));
        wrapped.dialog.show();
    }
    // endregion

    void playSeria(int i, Episode episode)
    {
        // Plays the episode from 0 at the current quality; exactMatch stays true only because the
        // loop breaks on a match, and without one the stored quality index is reset to 1 and saved
        // before the p360 source is tried.
        QualityLevel quality = mediaPlayer.getQuality();
        long resumePos = 0;
        boolean exactMatch = false;

        for (VideoSource video : episode.videos)
        {
            exactMatch = video.quality == quality;

            if (exactMatch) {
                seriaIndex = i;
                new HtmlTextSetter(currentSeriaText, episode.name);
                currentSeriaText.setVisibility(View.VISIBLE);
                mediaPlayer.play(video.url, resumePos);
                break;
            }
        }

        if (!exactMatch)
        {
            MainActivity.appState.playerQuality = 1;
            SettingsStorage.saveSettings(MainActivity.appState);
            updateQualityIcon();

            for (VideoSource video : episode.videos)
            {
                if (video.quality == QualityLevel.p360)
                {
                    seriaIndex = i;
                    new HtmlTextSetter(currentSeriaText, episode.name);
                    currentSeriaText.setVisibility(View.VISIBLE);
                    mediaPlayer.play(video.url, resumePos);
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back shows a confirmation first, and only onCloseConfirmed actually closes the activity.
        new ConfirmDialog(context, getString(R.string.close_player), this::onCloseConfirmed, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: the layout is set before binding, extras are read before initPlayback
        // uses them, and initListeners must create the player before initPlayback.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        context = this;

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras the static fields keep whatever values they last held.
        if (bundle != null)
        {
            videoId = bundle.getString("id", null);
            filmMode = bundle.getBoolean("isFilm", false);
            seriaIndex = bundle.getInt("setSeria", -1);
            seasonIndex = bundle.getInt("setSeson", -1);
            seekTime = bundle.getLong("seekTime", 0);
        }

        bindViews();

        if (MainActivity.appConfig.showADSInterPlayer) {
            // Shows an interstitial ad only when the app config enables it for the player.
            AdLoader.showInterstitial(this, context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        }

        initListeners();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Hide the system bars and hide them again whenever they come back.
            getWindow().getDecorView().setSystemUiVisibility(1798);

            View decorView = getWindow().getDecorView();
            // Whenever the fullscreen flag is cleared, the listener puts the same visibility flags
            // back.
            decorView.setOnSystemUiVisibilityChangeListener(
                    visibility -> {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(1798);
                        }
                    });
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar)
            actionBar.hide();

        initPlayback();
    }

    @Override
    protected void onDestroy()
    {
        // Progress is saved only if playback ever started, and before release, while the player
        // can still report its position.
        if (null != mediaPlayer) {
            if (mediaPlayer.isStarted())
                saveProgress();
            mediaPlayer.release();
        }

        // Clears the window flags added in onCreate before the superclass tears the activity down.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onDestroy();
    }
}
