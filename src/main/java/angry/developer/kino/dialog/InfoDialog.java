/*
 * Shows an info message with an optional icon and HTML text taken from an InfoMessage, fading the
 * content in. The cancel button fades out and closes through DismissClickListener. The OK button
 * fades out and, once the fade ends, opens the message's URL if it has one, then cancels the
 * dialog. A null message shows nothing.
 */
package angry.developer.kino.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import angry.developer.kino.builder.ContactLinkOpener;
import angry.developer.kino.builder.HtmlTextSetter;
import angry.developer.kino.builder.ImageLoader;
import angry.developer.kino.model3.InfoMessage;

import kinogo.by.app.R;

public class InfoDialog {

  public InfoDialog(Context context, InfoMessage message) {
    if(message == null) return;
    View view = LayoutInflater.from(context).inflate(R.layout.info_message,null);
    TextView action = view.findViewById(R.id.text);
    Button ok = view.findViewById(R.id.ok);
    Button cancelButton = view.findViewById(R.id.cancel);
    ImageView icon = view.findViewById(R.id.icon);
    // The icon view is hidden when the icon is null or empty, but the loader is still created with
    // that value.
    icon.setVisibility((message.icon != null && !message.icon.isEmpty())?View.VISIBLE :View.GONE);
    new ImageLoader(icon,message.icon);
    new HtmlTextSetter(action,message.msg);

    AlertDialog dialog = DialogFactory.create(context,view);

    ok.setOnClickListener((v)-> dismissAndOpen(view,message,context,dialog,v));
    cancelButton.setOnClickListener(new DismissClickListener(this,view,dialog));
    view.animate().alpha(1).setDuration(500);
    dialog.show();
  }

  private void dismissAndOpen(View view, InfoMessage message, Context context, AlertDialog dialog, View v) {
    view.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter()  {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // A null or empty URL skips opening the link, and the dialog is still cancelled either
        // way.
        if(message.url != null && !message.url.isEmpty()) {
          new ContactLinkOpener(context,message.url);
        }
        dialog.cancel();
      }
    });
  }
}
