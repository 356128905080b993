/*
 * Sorts clicks into single and double by the time since the previous click. Two clicks 150 ms
 * apart give onSingleClick and then onDoubleClick, because 150 is under 200.
 */
package angry.developer.kino.builder;

import android.os.SystemClock;
import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {

    private long doubleClickIntervalMs = 200L;
    private long lastClickTime = 0;

    public abstract void onDoubleClick();

    public abstract void onSingleClick();

    @Override
    public void onClick(View v) {
        // elapsedRealtime counts since boot and does not change when the wall clock is set.
        long clickTime = SystemClock.elapsedRealtime();

        // A second click within the interval counts as a double click
        if (clickTime - lastClickTime < doubleClickIntervalMs)
            onDoubleClick();
        else onSingleClick();

        // Updated on every click, so a third quick click also counts as a double.
        lastClickTime = SystemClock.elapsedRealtime();
    }
}
