/*
 * Opens a contact string with the app that fits it: an email chooser, the phone dialer, or a
 * browser view. The string is tested against Android's Patterns in that order, so the first match
 * wins. A null string, or one that matches none of the patterns, starts nothing.
 */
package angry.developer.kino.builder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

public class ContactLinkOpener {

    public ContactLinkOpener(final Context context, final String link) {
        if (link == null) {
            return;
        }

        Intent openOptionIntent = null;
        if (isEmail(link)) {
            // The mailto compose intent gets a fixed subject and is wrapped in a chooser titled
            // "Send email...".
            openOptionIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", link, null));
            openOptionIntent.putExtra(Intent.EXTRA_SUBJECT, "ANGRY KINO");
            openOptionIntent = Intent.createChooser(openOptionIntent, "Send email...");
        } else if (isPhone(link))
            openOptionIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", link, null));
        else if (isUrl(link)) {
            openOptionIntent = new Intent(Intent.ACTION_VIEW);
            openOptionIntent.setData(Uri.parse(link.matches("(?i)[a-z]+://.*") ? link : "http://" + link));
        }

        if (openOptionIntent != null)
            context.startActivity(openOptionIntent);
    }

    /**
     * Each helper uses matches(), so the whole string must fit the pattern, not just part of it.
     */
    public static boolean isEmail(final String link) {
        return Patterns.EMAIL_ADDRESS.matcher(link).matches();
    }

    public static boolean isPhone(final String link) {
        return Patterns.PHONE.matcher(link).matches();
    }

    public static boolean isUrl(final String link) {
        return Patterns.WEB_URL.matcher(link).matches();
    }
}
