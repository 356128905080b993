/*
 * Shows and edits the player settings held in MainActivity.appState: a quality index, a
 * screen-size index and two control flags. On start it loads a native ad into parentNative, binds
 * views and animates them in, and the animation step also fills icons and checkboxes from
 * appState. Picking a grid item in QualityDialog or ScaleDialog, or toggling a control row, writes
 * the new value into appState and saves the whole object through SettingsStorage.saveSettings
 * right away. onDestroy tears down the ad view if one was added.
 */
package angry.developer.kino.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import angry.developer.kino.MainActivity;
import angry.developer.kino.builder.AdLoader;
import angry.developer.kino.dialog.QualityDialog;
import angry.developer.kino.dialog.ScaleDialog;
import angry.developer.kino.storage.SettingsStorage;

import com.google.android.gms.ads.nativead.NativeAdView;

import kinogo.by.app.R;

public class Settings extends androidx.appcompat.app.AppCompatActivity {
    Context context;
    LinearLayout parentNative;

    ImageView icon;
    ImageView qualityIcon;
    ImageView screenSizeIcon;

    TextView nameText;
    TextView textPlayer;
    LinearLayout qualityButton;
    LinearLayout sizeButton;
    LinearLayout qualityLayout;
    LinearLayout sizeLayout;
    LinearLayout volumeLayout;
    LinearLayout lightLayout;

    CheckBox volumeControl;
    CheckBox lightControl;

    /**
     * This is also where the screen first shows the stored settings, so it must run after
     * bindViews. The two buttons turn one full circle while the rows fade in over times that rise
     * to 2200 ms.
     */
    private void animateEntrance() {
        updateQualityIcon();
        updateScreenSizeIcon();

        nameText.animate().alpha(1f).setDuration(100);
        icon.animate().alpha(1f).setDuration(1200);
        textPlayer.animate().alpha(1f).setDuration(1400);
        qualityLayout.animate().alpha(1f).setDuration(1600);
        sizeLayout.animate().alpha(1f).setDuration(1800);
        qualityButton.animate().rotation(360f).setDuration(1300);
        sizeButton.animate().rotation(360f).setDuration(1800);
        volumeLayout.animate().alpha(1f).setDuration(2000);
        lightLayout.animate().alpha(1f).setDuration(2200);

        // Setting the boxes here does not save anything; only ControlLight and ControlVolume write
        // these flags back.
        volumeControl.setChecked(MainActivity.appState.playerControlVolume);
        lightControl.setChecked(MainActivity.appState.playerControlLight);
    }

    private void bindViews() {
        parentNative = (LinearLayout) findViewById(R.id.parentNative);
        nameText = (TextView) findViewById(R.id.name);
        qualityButton = (LinearLayout) findViewById(R.id.btnQuality);
        sizeButton = (LinearLayout) findViewById(R.id.btnSize);
        qualityLayout = (LinearLayout) findViewById(R.id.layoutQuality);
        sizeLayout = (LinearLayout) findViewById(R.id.layoutSize);
        qualityIcon = (ImageView) findViewById(R.id.qualityIcon);
        screenSizeIcon = (ImageView) findViewById(R.id.screenSizeIcon);
        icon = (ImageView) findViewById(R.id.icon);
        textPlayer = (TextView) findViewById(R.id.textPlayer);
        volumeLayout = (LinearLayout) findViewById(R.id.layoutControlVolume);
        lightLayout = (LinearLayout) findViewById(R.id.layoutControlLight);
        volumeControl = (CheckBox) findViewById(R.id.controlVolume);
        lightControl = (CheckBox) findViewById(R.id.controlLight);
    }

    /**
     * Maps playerQuality 0 to 5 onto the 240p, 360p, 480p, 720p, 1080p and 4k icons, so 3 shows
     * ic_720p. Any other value keeps the current image. Each call restarts a one-second fade-in.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateQualityIcon() {

        AlphaAnimation animation = new AlphaAnimation(0.f, 1.f);
        animation.setDuration(1000);

        qualityIcon.startAnimation(animation);

        int qualityItem = MainActivity.appState.playerQuality;

        if (qualityItem == 0)
            qualityIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_240p));
        else if (qualityItem == 1)
            qualityIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_360p));
        else if (qualityItem == 2)
            qualityIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_480p));
        else if (qualityItem == 3)
            qualityIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_720p));
        else if (qualityItem == 4)
            qualityIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_1080p));
        else if (qualityItem == 5)
            qualityIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_4k));
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateScreenSizeIcon() {

        AlphaAnimation animation = new AlphaAnimation(0.f, 1.f);
        animation.setDuration(1000);

        screenSizeIcon.startAnimation(animation);

        int screenSizeItem = MainActivity.appState.playerScreenSize;

        // Maps playerScreenSize 0 to 4 onto fit, fixed width, fixed height, fill and zoom; other
        // values leave the icon as it is.
        if (screenSizeItem == 0)
            screenSizeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_fit));
        else if (screenSizeItem == 1)
            screenSizeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_fixed_width));
        else if (screenSizeItem == 2)
            screenSizeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_fixed_height));
        else if (screenSizeItem == 3)
            screenSizeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_fill));
        else if (screenSizeItem == 4)
            screenSizeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_zoom));
    }

    /**
     * The grid position is stored as the quality index, so grid order must match the order in
     * updateQualityIcon; tapping position 2 stores 2 and shows 480p. The whole appState is then
     * saved and the dialog closed.
     */
    private void onQualitySelected(QualityDialog.Holder holder, AdapterView<?> adapterView, View view, int i, long l) {
        MainActivity.appState.playerQuality = (i);
        updateQualityIcon();

        SettingsStorage.saveSettings(MainActivity.appState);

        holder.dialog.cancel();
    }

    /**
     * Same flow as quality: the position 0 to 4 becomes playerScreenSize and picks the icon in
     * updateScreenSizeIcon.
     */
    private void onScreenSizeSelected(ScaleDialog.Holder holder, AdapterView<?> adapterView, View view, int i, long l) {
        MainActivity.appState.playerScreenSize = (i);
        updateScreenSizeIcon();

        SettingsStorage.saveSettings(MainActivity.appState);

        holder.dialog.cancel();
    }

    /**
     * The handler flips the box itself and then copies its new state into appState, so the stored
     * flag always equals what the box shows after the call.
     */
    public void ControlLight(View view) {
        lightControl.setChecked(!lightControl.isChecked());

        MainActivity.appState.playerControlLight = (lightControl.isChecked());

        SettingsStorage.saveSettings(MainActivity.appState);
    }

    public void ControlVolume(View view) {
        volumeControl.setChecked(!volumeControl.isChecked());

        MainActivity.appState.playerControlVolume = (volumeControl.isChecked());

        SettingsStorage.saveSettings(MainActivity.appState);
    }

    public void Home(View view) {
        onBackPressed();
    }

    /**
     * A new dialog is built on each tap. The listener keeps the holder so it can cancel that same
     * dialog after a choice.
     */
    public void Quality(View view) {
        QualityDialog.Holder holder = new QualityDialog().createDialog(context);
        holder.grid.setOnItemClickListener((adapterView, v, i, l) -> {
            onQualitySelected(holder, adapterView, v, i, l);
        });
        holder.dialog.show();
    }

    public void ScreenSize(View view) {
        ScaleDialog.Holder holder = new ScaleDialog().createDialog(context);
        // Same pattern as Quality, with the scale grid.
        holder.grid.setOnItemClickListener((adapterView, v, i, l) -> onScreenSizeSelected(holder, adapterView, v, i, l));
        holder.dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        context = this;

        bindViews();

        // The ad is loaded into parentNative; onDestroy expects it as the first child there.
        AdLoader.load(context, parentNative);

        animateEntrance();
    }

    @Override
    protected void onDestroy() {
        // With no child, because no ad was added, nothing is destroyed. Otherwise the child at
        // index 0 is taken to be the NativeAdView and destroyed before the activity goes.
        if (parentNative.getChildCount() > 0) {

            NativeAdView nativeAdView = (NativeAdView) parentNative.getChildAt(0);

            nativeAdView.destroy();
        }
        super.onDestroy();
    }
}
