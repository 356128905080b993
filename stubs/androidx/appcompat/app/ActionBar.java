/*
 * Only hide(); AppCompat's ActionBar is abstract with many members.
 */
package androidx.appcompat.app;

/**
 * Stand-in for AndroidX AppCompat's ActionBar (see AppCompatActivity): wraps the framework action
 * bar and hands its calls on to it.
 */
public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void hide() {
        bar.hide();
    }
}
