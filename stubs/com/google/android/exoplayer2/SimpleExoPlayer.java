package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2.11's SimpleExoPlayer (ExoPlayer 2 is not served on Maven Central). It
 * decodes and shows nothing; it plays the clock of the media:
 * - prepare() fetches the whole media on a background thread (the source's data source factory
 *   sends its user agent and request properties). A failed fetch (unreachable URL, HTTP status
 *   400 and up) reports onPlayerError; a good one reports STATE_READY. Both on the main looper.
 * - While playWhenReady and ready, the position runs with SystemClock.uptimeMillis(), capped at
 *   the duration; on reaching it the state becomes STATE_ENDED. Every change of playWhenReady or
 *   state is reported through onPlayerStateChanged, as the real player does.
 * - Duration rule: if the fetched body holds an MP4 'mvhd' box, its duration field divided by its
 *   timescale (version 0 or 1 box); otherwise the body's length in bytes, taken as milliseconds
 *   (a 90000-byte file plays for 90 s).
 */
public class SimpleExoPlayer implements Player {

    /** C.TIME_UNSET: the duration before the media is known. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endCheck = this::reachEnd;

    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long duration = TIME_UNSET;
    /** The position at clockBase (uptime); it runs on from there only while playing. */
    private long position, clockBase;
    /** Raised by every prepare and stop, so that the result of an older fetch is dropped. */
    private int loads;
    private float volume = 1f;

    SimpleExoPlayer() {
    }

    /**
     * There is no removeListener() or getPlaybackState(), which ExoPlayer has; listeners go only
     * all at once in release(), and callers see the state only through callbacks.
     */
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(final MediaSource mediaSource) {
        final int load = ++loads;
        change(playWhenReady, STATE_BUFFERING);
        duration = TIME_UNSET;
        position = 0;
        Thread fetch = new Thread(() -> {
            try {
                long fetched = durationOf(mediaSource.load());
                handler.post(() -> {
                    if (load == loads) {
                        duration = fetched;
                        position = Math.min(position, duration);
                        change(playWhenReady, STATE_READY);
                    }
                });
            } catch (IOException e) {
                handler.post(() -> {
                    if (load == loads) {
                        change(playWhenReady, STATE_IDLE);
                        for (Player.EventListener listener : listeners) {
                            listener.onPlayerError(ExoPlaybackException.createForSource(e));
                        }
                    }
                });
            }
        }, "SimpleExoPlayer fetch");
        fetch.setDaemon(true);
        fetch.start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        change(playWhenReady, state);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public long getCurrentPosition() {
        return running() ? Math.min(position + SystemClock.uptimeMillis() - clockBase, duration) : position;
    }

    /** The whole media is fetched before it is ready, so all of it is buffered. */
    public long getBufferedPosition() {
        return duration == TIME_UNSET ? getCurrentPosition() : duration;
    }

    public long getDuration() {
        return duration;
    }

    public void seekTo(long positionMs) {
        position = Math.max(0, duration == TIME_UNSET ? positionMs : Math.min(positionMs, duration));
        clockBase = SystemClock.uptimeMillis();
        if (state == STATE_ENDED && position < duration) {
            change(playWhenReady, STATE_READY);
        } else {
            scheduleEnd();
        }
    }

    public void stop() {
        loads++;
        change(playWhenReady, STATE_IDLE);
    }

    public void release() {
        loads++;
        listeners.clear();
        handler.removeCallbacks(endCheck);
    }

    public void setVolume(float audioVolume) {
        volume = Math.max(0f, Math.min(1f, audioVolume));
    }

    public float getVolume() {
        return volume;
    }

    private boolean running() {
        return playWhenReady && state == STATE_READY;
    }

    private void change(boolean newPlayWhenReady, int newState) {
        position = getCurrentPosition();
        clockBase = SystemClock.uptimeMillis();
        if (newPlayWhenReady == playWhenReady && newState == state) {
            return;
        }
        playWhenReady = newPlayWhenReady;
        state = newState;
        scheduleEnd();
        // Of the listener's callbacks, only this one and onPlayerError are ever called; ExoPlayer
        // also reports is-playing, loading, timeline, track and seek events.
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endCheck);
        if (running()) {
            handler.postDelayed(endCheck, duration - position);
        }
    }

    private void reachEnd() {
        if (running() && getCurrentPosition() >= duration) {
            change(playWhenReady, STATE_ENDED);
        }
    }

    /** The duration rule in the top comment. */
    private static long durationOf(byte[] media) {
        for (int i = 0; i + 36 <= media.length; i++) {
            if (media[i] == 'm' && media[i + 1] == 'v' && media[i + 2] == 'h' && media[i + 3] == 'd') {
                ByteBuffer box = ByteBuffer.wrap(media, i + 4, media.length - i - 4);
                boolean wide = box.get() == 1;
                box.position(box.position() + 3 + (wide ? 16 : 8)); // flags, creation and modification times
                long timescale = box.getInt() & 0xffffffffL;
                long units = wide ? box.getLong() : box.getInt() & 0xffffffffL;
                if (timescale > 0) {
                    return units * 1000 / timescale;
                }
            }
        }
        return media.length;
    }
}
