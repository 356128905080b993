package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/**
 * Stand-in for ExoPlayer 2.11's PlayerView (ExoPlayer 2 is not served on Maven Central): a
 * FrameLayout that layouts inflate, holding the player it shows and the resize mode
 * (AspectRatioFrameLayout.RESIZE_MODE_*). The stand-in player decodes no picture, so it draws
 * nothing of its own.
 */
public class PlayerView extends FrameLayout {

    private Player player;
    private int resizeMode;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the player, and setResizeMode only stores the mode; ExoPlayer's view also
     * attaches the player's video output and controls.
     */
    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }
}
