/*
 * Turns every whitespace character, newlines and tabs included, into a plain space, then sets the
 * text as rendered HTML. Compact mode is used from Android N up. text must not be null.
 */
package angry.developer.kino.builder;

import android.os.Build;
import android.text.Html;
import android.widget.TextView;

public class HtmlTextSetter
{
    public HtmlTextSetter(final TextView view, String text)
    {
        text = text.replaceAll("\\s", " ");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            view.setText(Html.fromHtml(text));
        }
    }
}
