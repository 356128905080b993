/*
 * A plain SeekBar subclass; its two-argument constructor is the one layout inflation calls,
 * passing the XML attributes.
 */
package angry.developer.kino.builder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The seek bar of the player's light and volume controls, inflated from the layout.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
