/*
 * Shows one video title's details page with an inline player, download, rating, comment and
 * error-report actions. onCreate takes the "id" extra, reads saved watch progress, binds views and
 * starts LoadVideoTask. That task fills the static channelInfo, then either parses series seasons
 * from a page script or collects film translation groups, and its onPostExecute builds season
 * chips and calls populateViews, which creates the VideoPlayer and may offer to resume. Playback
 * handlers share selectedSeason, selectedSeria, the static source lists and the quality and
 * screen-size indexes in MainActivity.appState. saveWatchProgress writes positions to
 * WatchHistory, and the smaller AsyncTasks post comments, ratings and error texts to the API.
 */
package angry.developer.kino.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import angry.developer.kino.MainActivity;
import angry.developer.kino.builder.AdLoader;
import angry.developer.kino.builder.ContactLinkOpener;
import angry.developer.kino.builder.HtmlTextSetter;
import angry.developer.kino.builder.ImageLoader;
import angry.developer.kino.config.ApiConfig;
import angry.developer.kino.dialog.ConfirmDialog;
import angry.developer.kino.dialog.DialogFactory;
import angry.developer.kino.dialog.MessageDialog;
import angry.developer.kino.dialog.QualityDialog;
import angry.developer.kino.dialog.ScaleDialog;
import angry.developer.kino.dialog.StarTintAnimator;
import angry.developer.kino.model.QualityLevel;
import angry.developer.kino.model3.FilmDetails;
import angry.developer.kino.model.entity.Actor;
import angry.developer.kino.model.entity.Banner;
import angry.developer.kino.model.entity.Comment;
import angry.developer.kino.model.entity.Episode;
import angry.developer.kino.model.entity.EpisodeProgress;
import angry.developer.kino.model.entity.Movie;
import angry.developer.kino.model.entity.Network;
import angry.developer.kino.model.entity.Season;
import angry.developer.kino.model.entity.Studio;
import angry.developer.kino.model.entity.VideoGroup;
import angry.developer.kino.model.entity.VideoSource;
import angry.developer.kino.model.entity.WatchedEntry;
import angry.developer.kino.player.VideoPlayer;
import angry.developer.kino.standart.DownloadHelper;
import angry.developer.kino.standart.LoadingDialog;
import angry.developer.kino.storage.FavoritesStorage;
import angry.developer.kino.storage.SettingsStorage;
import angry.developer.kino.storage.WatchHistory;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kinogo.by.app.R;

public class Channel extends AppCompatActivity
{
    /**
     * Set to this activity in onCreate; the inner tasks, dialogs and helpers all use it as their
     * Context.
     */
    Context context;
    TextView nameView, descriptionView, showCommentsView, translateView
            , timeView, qualityView, producerView, currentSeasonView
            , currentSeriaView, currentTranslateView, currentTimeView, maxTimeView;
    ImageView coverImageView, playPauseView, qualityIconView, screenSizeIconView, favoriteIconView
            , fullScreenIconView, ratingStar1View, ratingStar2View, ratingStar3View, ratingStar4View
            , ratingStar5View, errorIconView;
    LinearLayout seasonsLayout, seriasLayout, playerControlLayout, seasonControlLayout, seriaControlLayout
            , contactsLayout, commentsLayout, nativeAdLayout, shareButton, screensLayout, downloadButton
            , fullScreenButton, screenSizeButton, qualityButton, translateGroupLayout;
    RelativeLayout playerGroupLayout;
    FlexboxLayout countriesLayout, sectionsLayout;
    FrameLayout playerFrameLayout;
    PlayerView playerView;
    EditText commentInput;
    SeekBar seekBar;
    VideoPlayer player;

    /**
     * For films, the sources of the translation group now in use. LoadVideoTask's constructor
     * resets it to an empty list, and onPostExecute and onTranslateSelected point it at a group's
     * own videos list, so pos values from the quality dialogs index this list.
     */
    public static ArrayList<VideoSource> qualityVariants;
    /**
     * Film translation groups. In the film branch index 0 is always the "Основной" group built
     * from the page's download links, followed by each non-empty CDN group in page order.
     */
    public static ArrayList<VideoGroup> downloadLinks;
    /**
     * Every comment added by showComments; created empty in populateViews and cleared by
     * loadComments before a full reload.
     */
    ArrayList<Comment> loadedComments;
    /**
     * Series seasons parsed from the page script, each holding its numbered episodes and their
     * quality sources. Being static, it keeps its value across activity instances and is only
     * reassigned when a matching script is found.
     */
    public static ArrayList<Season> seasons;
    /**
     * Saved film position for videoId, read in onCreate and updated by saveWatchProgress; together
     * with seriesProgress, a non-null value makes populateViews offer to resume.
     */
    public static WatchedEntry filmProgress;
    public static EpisodeProgress seriesProgress;
    /**
     * Title details parsed from the API's JSON by LoadVideoTask; isFilm picks the film or series
     * path in almost every handler.
     */
    public static FilmDetails channelInfo;
    /**
     * Built from channelInfo in populateViews and handed to FavoritesStorage; Favorite does
     * nothing while it is null.
     */
    public static Movie favoriteState;
    /**
     * Taken from the launching intent's "id" extra and sent as the "id" header on every API
     * request, as well as passed on to Player.
     */
    String videoId;

    /**
     * Indexes into seasons and that season's episodes, with -1 meaning nothing chosen. Season
     * chips reset the episode to -1, playSeria and selectSeriaQuality set it when a source plays,
     * and both values are saved in EpisodeProgress and passed to Player.
     */
    private int selectedSeason = -1, selectedSeria = -1;
    /**
     * Same object as context, kept as an Activity for AdLoader.showInterstitial.
     */
    Activity activity;

    /**
     * Holder for the two jsoup documents LoadVideoTask fetches: page is the title's site page and
     * video the film download list. onPostExecute only checks the holder for null.
     */
    class PageResult
    {
        @com.google.gson.annotations.SerializedName("page")
        public org.jsoup.nodes.Document page;

        @com.google.gson.annotations.SerializedName("video")
        public org.jsoup.nodes.Document video;
    }

    /**
     * Get Video + Video Links
     */
    @SuppressLint("StaticFieldLeak")
    class LoadVideoTask extends AsyncTask<String, Integer, PageResult>
    {
        PageResult result;

        /**
         * Runs on the calling thread before the background work: shows the loading dialog and
         * empties both static source lists, so a new load never mixes with sources from an earlier
         * one.
         */
        public LoadVideoTask()
        {
            new LoadingDialog(context, "");
            result = new PageResult();
            qualityVariants = new ArrayList<>();
            downloadLinks = new ArrayList<>();
        }

        @Override
        protected PageResult doInBackground(String... strings)
        {
            try
            {
                // First request: a GET to the API object endpoint with the id, app version and,
                // when logged in, user headers; Gson maps the response body straight onto
                // FilmDetails.
                org.jsoup.Connection request = org.jsoup.Jsoup.connect(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/VIDEO/OBJECT/");
                request.method(org.jsoup.Connection.Method.GET);
                request.header("Accept-Language", "*");
                request.header("id", videoId);
                request.header("currentVersion", Integer.toString(angry.developer.kino.MainActivity.currentVersion));
                request.userAgent(angry.developer.kino.config.ApiConfig.getDeviceUserAgent());
                if (angry.developer.kino.MainActivity.userAccount != null)
                {
                    request.header("user", angry.developer.kino.MainActivity.userAccount.id);
                }
                org.jsoup.Connection.Response r = request.execute();
                channelInfo = new com.google.gson.Gson().fromJson(r.body(), FilmDetails.class);

                // The page address is the configured site URL followed by channelInfo.original.
                request = org.jsoup.Jsoup.connect(angry.developer.kino.MainActivity.appConfig.urlSite + channelInfo.original);
                // ignoreContentType and ignoreHttpErrors let jsoup parse any response instead of
                // throwing on a non-HTML type or an error status, and maxBodySize(0) lifts the
                // body size limit so a long page is not cut off.
                request.ignoreContentType(true);
                request.ignoreHttpErrors(true);
                request.maxBodySize(0);
                request.userAgent(ApiConfig.getDesktopUserAgent());
                result.page = request.get();

                // Series path: the seasons come from the first script that mentions ".mp4" or the
                // site host, and the loop stops after parsing that one script.
                if (!channelInfo.isFilm)
                {
                    // The site host without its scheme, used both to find the player script and to
                    // drop links that point straight at quality files on that host.
                    String domen = angry.developer.kino.MainActivity.appConfig.urlSite.replace("https://", "");

                    for (org.jsoup.nodes.Element script : result.page.getElementsByTag("script"))
                    {
                        String text = script.html();
                        if (text.contains(".mp4") || text.contains(domen))
                        {
                            // The script text is cut into seasons on "}]},{", each season into
                            // episodes on "},{", and each episode into entries on ",". Seasons and
                            // episodes are numbered from 1 in the order their pieces appear, not
                            // from any number in the data.
                            String[] seasonsArray = text.split(Pattern.quote("}]},{"));
                            seasons = new ArrayList<>();
                            int seasonNumber = 1;

                            for (String seasonSource : seasonsArray)
                            {
                                Season season = new Season();
                                season.name = seasonNumber + " сезон"; seasonNumber++;
                                season.episodes = new ArrayList<>();
                                String[] seriasArray = seasonSource.split(Pattern.quote("},{"));
                                // episode numbering restarts in every season
                                int episodeNumber = 1;
                                for (String seriaSource : seriasArray)
                                {
                                    Episode episode = new Episode();
                                    episode.name = episodeNumber + " серия"; episodeNumber++;
                                    episode.videos = new ArrayList<>();
                                    for(String videoSource : seriaSource.split(Pattern.quote(",")))
                                    {
                                        videoSource = videoSource.trim();
                                        videoSource = videoSource.replace("\"file\":\"", "");
                                        videoSource = videoSource.split(" ")[0];
                                        videoSource = videoSource.replace(":hls:manifest.m3u8", "");
                                        // Entries ending in the site host directly followed by a
                                        // quality file name, such as host + "720.mp4", are skipped
                                        // before any quality is read.
                                        if (videoSource.endsWith(domen + "240.mp4")
                                            || videoSource.endsWith(domen + "360.mp4")
                                            || videoSource.endsWith(domen + "480.mp4")
                                            || videoSource.endsWith(domen + "720.mp4")
                                            || videoSource.endsWith(domen + "1080.mp4")
                                            || videoSource.endsWith(domen + "4K.mp4"))
                                        {
                                            continue;
                                        }
                                        // Only entries starting with one of the six bracketed
                                        // quality tags get a url; anything else leaves url null
                                        // and is not added to the episode.
                                        VideoSource video = new VideoSource();
                                        if (videoSource.startsWith("[240p]"))
                                        {
                                            video.quality = QualityLevel.p240;
                                            video.url = videoSource.split(" ")[0];
                                            video.url = video.url.replace("[240p]", "");
                                        }
                                        else if (videoSource.startsWith("[360p]"))
                                        {
                                            video.quality = QualityLevel.p360;
                                            video.url = videoSource.split(" ")[0];
                                            video.url = video.url.replace("[360p]", "");
                                        }
                                        else if (videoSource.startsWith("[480p]"))
                                        {
                                            video.quality = QualityLevel.p480;
                                            video.url = videoSource.split(" ")[0];
                                            video.url = video.url.replace("[480p]", "");
                                        }
                                        else if (videoSource.startsWith("[720p]"))
                                        {
                                            video.quality = QualityLevel.p720;
                                            video.url = videoSource.split(" ")[0];
                                            video.url = video.url.replace("[720p]", "");
                                        }
                                        else if (videoSource.startsWith("[1080p]"))
                                        {
                                            video.quality = QualityLevel.p1080;
                                            video.url = videoSource.split(" ")[0];
                                            video.url = video.url.replace("[1080p]", "");
                                        }
                                        else if (videoSource.startsWith("[4K]"))
                                        {
                                            video.quality = QualityLevel.K4;
                                            video.url = videoSource.split(" ")[0];
                                            video.url = video.url.replace("[4K]", "");
                                        }
                                        if (video.url != null)
                                        {
                                            episode.videos.add(video);
                                        }
                                    }
                                    // An episode is added even when none of its entries matched,
                                    // so it can appear as a chip with an empty source list.
                                    season.episodes.add(episode);
                                }
                                seasons.add(season);
                            }
                            break;
                        }
                    }
                }
                else
                {
                    // Film branch: the download list is fetched by originalId and stored as
                    // result.video.
                    request = org.jsoup.Jsoup.connect(angry.developer.kino.MainActivity.appConfig.urlVideo + "engine/ajax/cdn_download.php?news_id=" + channelInfo.originalId);
                    request.ignoreContentType(true);
                    request.ignoreHttpErrors(true);
                    request.maxBodySize(0);
                    request.userAgent(angry.developer.kino.config.ApiConfig.getDesktopUserAgent());
                    result.video = request.get();

                    VideoGroup mainGroup = new VideoGroup();
                    mainGroup.name = "Основной";
                    mainGroup.videos = new ArrayList<>();
                    // Link texts here carry a "p" suffix, e.g. "720p" maps to p720; a text
                    // matching none of the six values leaves quality null but the link is still
                    // added.
                    for (org.jsoup.nodes.Element link : result.page.getElementsByAttribute("download"))
                    {
                        VideoSource video = new VideoSource();
                        video.url = link.attr("href");
                        String ql = link.text();
                        if (ql.equals("4K")) video.quality = QualityLevel.K4;
                        else if (ql.equals("1080p")) video.quality = QualityLevel.p1080;
                        else if (ql.equals("720p")) video.quality = QualityLevel.p720;
                        else if (ql.equals("480p")) video.quality = QualityLevel.p480;
                        else if (ql.equals("360p")) video.quality = QualityLevel.p360;
                        else if (ql.equals("240p")) video.quality = QualityLevel.p240;

                        mainGroup.videos.add(video);
                    }
                    // Added even when the page had no download links, so downloadLinks always
                    // holds this group first in the film branch.
                    downloadLinks.add(mainGroup);

                    // Each CDN item's group is named from its second span, and its link texts have
                    // no "p", e.g. "720" maps to p720. An item with fewer than two spans throws,
                    // which the outer catch turns into a null result for the whole load.
                    for (org.jsoup.nodes.Element item : result.video.getElementsByClass("cdn_download_item"))
                    {
                        VideoGroup group = new VideoGroup();
                        group.name = item.getElementsByTag("span").get(1).text();
                        group.videos = new ArrayList<>();
                        for (org.jsoup.nodes.Element link : item.getElementsByClass("downloadItems"))
                        {
                            VideoSource video = new VideoSource();
                            video.url = link.attr("href");
                            String ql = link.text();
                            if (ql.equals("4K")) video.quality = QualityLevel.K4;
                            else if (ql.equals("1080")) video.quality = QualityLevel.p1080;
                            else if (ql.equals("720")) video.quality = QualityLevel.p720;
                            else if (ql.equals("480")) video.quality = QualityLevel.p480;
                            else if (ql.equals("360")) video.quality = QualityLevel.p360;
                            else if (ql.equals("240")) video.quality = QualityLevel.p240;

                            group.videos.add(video);
                        }
                        // Groups without any link are left out, so only non-empty CDN groups can
                        // be picked as translations.
                        if (group.videos.size() < 1) { continue; }
                        downloadLinks.add(group);
                    }
                }
            }
            catch (Exception exc)
            {
                // Any network, JSON or parsing failure ends the load here; returning null makes
                // onPostExecute skip populateViews, so the player is never created for this
                // screen.
                Log.e("adweeea", exc.toString());
                return null;
            }
            return result;
        }

        /**
         * Show loaded seasons or translations and fill views
         */
        @Override
        protected void onPostExecute(PageResult result)
        {
            // On a failed load only the loading dialog is dismissed; channelInfo and the lists
            // keep whatever the background work reached.
            if (result != null)
            {
                if (channelInfo.isFilm)
                {
                    // For films the first group becomes the current translation, so playback and
                    // the download dialog start from the "Основной" links.
                    if (downloadLinks.size() > 0)
                    {
                        qualityVariants = downloadLinks.get(0).videos;
                        new HtmlTextSetter(currentTranslateView, downloadLinks.get(0).name);
                    }
                }
                else
                {
                    // For series one chip is built per season, fading in over 1000 ms for the
                    // first and 400 ms longer for each next one.
                    seasonsLayout.removeAllViews();
                    int delay = 1000;

                    for (int i = 0; i < seasons.size(); i++)
                    {
                        Season season = seasons.get(i);

                        View separate = LayoutInflater.from(context).inflate(R.layout.item_seson, null);
                        TextView descriptionView = separate.findViewById(R.id.text);
                        new HtmlTextSetter(descriptionView, season.name);

                        final int index = i;
                        // Choosing a season clears the episode choice, shows the season name,
                        // rebuilds the episode chips and reveals the episode row; when the player
                        // controls are hidden, visible is false and toggleControls(false) brings
                        // them back.
                        separate.setOnClickListener((v) -> {
                            selectedSeason = index;
                            selectedSeria = -1;
                            new HtmlTextSetter(currentSeasonView, season.name);
                            currentSeasonView.setVisibility(View.VISIBLE);
                            currentSeriaView.setVisibility(View.GONE);
                            seriasLayout.removeAllViews();
                            seriaControlLayout.setVisibility(View.VISIBLE);
                            boolean visible = playerControlLayout.getVisibility() == View.VISIBLE;
                            if (!visible) toggleControls(visible);
                            int delayLocal = 400;

                            for (int j = 0; j < season.episodes.size(); j++)
                            {
                                Episode seria = season.episodes.get(j);
                                View sview = LayoutInflater.from(context).inflate(R.layout.item_seria, null);
                                TextView textView = sview.findViewById(R.id.text);
                                new HtmlTextSetter(textView, seria.name);
                                final int seriaIndex = j;
                                sview.setOnClickListener((vx) -> {

                                    // Tapping the episode already playing asks for confirmation
                                    // first, because playSeria always restarts from position 0.
                                    // The prompt begins with the 1-based episode number, e.g.
                                    // index 2 shows "3".
                                    if (selectedSeria == seriaIndex)
                                    {
                                        new ConfirmDialog(context, (seriaIndex + 1) + getString(R.string.seria_is_play_restart), (confirm) -> {
                                            playSeria(seriaIndex, seria);
                                        }, null);
                                    }
                                    else
                                    {
                                        playSeria(seriaIndex, seria);
                                    }
                                });
                                seriasLayout.addView(sview);
                                // Episode chips fade in over 400 ms for the first, then 800, 1200
                                // and so on.
                                sview.animate().alpha(1f).setDuration(delayLocal);
                                delayLocal += 400;
                            }
                        });
                        seasonsLayout.addView(separate);
                        separate.animate().alpha(1f).setDuration(delay);
                        delay += 400;
                    }
                }
                // Runs for films and series alike, and only after a successful load, since it
                // reads channelInfo fields and creates the player.
                populateViews();
            }
            LoadingDialog.dismiss();
            // Cancelling after completion has no further effect on this task; the dialog has
            // already been dismissed above.
            cancel(true);
        }
    }

    /**
     * Play episode in selected quality, else switch quality to 360p and play it
     * @param pos episode position
     * @param seria episode
     */
    public void playSeria(int pos, Episode seria)
    {
        // Needs player, which populateViews creates. The episode plays from its start.
        QualityLevel selectedQuality = player.getQuality();
        // The first source whose quality equals the player's quality plays; seted ends false when
        // no source matches, including when the episode has no sources.
        long time = 0;
        boolean seted = false;
        for (VideoSource castItem : seria.videos)
        {
            seted = castItem.quality == selectedQuality;
            if (!seted) { continue; }
            selectedSeria = pos;

            new HtmlTextSetter(currentSeriaView, seria.name);
            currentSeriaView.setVisibility(View.VISIBLE);
            player.play(castItem.url, time);
            break;
        }
        // Fallback: the saved quality index is set to 1, which updateQualityIcon shows as 360p,
        // and the first p360 source plays. If the episode has no 360p source either, nothing plays
        // and selectedSeria keeps its earlier value.
        if (!seted)
        {
            MainActivity.appState.playerQuality = 1;
            SettingsStorage.saveSettings(MainActivity.appState);
            updateQualityIcon();
            for (VideoSource castItem : seria.videos)
            {
                if (castItem.quality != QualityLevel.p360)
                {
                    continue;
                }
                selectedSeria = pos;
                new HtmlTextSetter(currentSeriaView, seria.name);
                currentSeriaView.setVisibility(View.VISIBLE);
                player.play(castItem.url, time);
                break;
            }
        }
    }

    /**
     * Pick video link to download
     */
    public void Download(View ignored)
    {
        // Films: pick a quality of the current translation. Series: pick a season, then an
        // episode, then a quality, each in its own dialog. With no details loaded, the film branch
        // finds qualityVariants empty.
        if (channelInfo == null || channelInfo.isFilm)
        {
            // Both paths refuse to open a picker while no sources were parsed, showing the
            // no-content message instead.
            if (qualityVariants == null || qualityVariants.size() < 1)
            {
                new MessageDialog(context, getString(R.string.no_content_for_play)); return;
            }
            showQualityDialog();
        }
        else
        {
            if (seasons == null || seasons.size() < 1)
            {
                new MessageDialog(context, getString(R.string.no_content_for_play)); return;
            }
            showSeasonDialog();
        }
    }

    /**
     * Report about error in video
     */
    public void Error(View ignored)
    {
        // The error icon shakes by 10 px on both axes for 100 ms; when the shake ends
        // ErrorAnimationListener opens the report dialog.
        TranslateAnimation shake = new TranslateAnimation(-10, 10, -10, 10);
        shake.setDuration(100);
        shake.setRepeatMode(Animation.REVERSE);

        shake.setAnimationListener(new ErrorAnimationListener(this));
        errorIconView.startAnimation(shake);
    }

    /**
     * Add film or season to favorites
     */
    public void Favorite(View ignored)
    {
        if (favoriteState != null) { FavoritesStorage.toggleFavorite(favoriteState, favoriteIconView); }
    }

    /**
     * Start fullscreen video player
     */
    public void FullScreen(View ignored)
    {
        // Uses the same content checks as Download before any animation, so the full-screen player
        // is never started without parsed sources.
        if (channelInfo == null || channelInfo.isFilm)
        {
            if (qualityVariants == null || qualityVariants.size() < 1)
            {
                new MessageDialog(context, getString(R.string.no_content_for_play)); return;
            }
        }
        else
        {
            if (seasons == null || seasons.size() < 1)
            {
                new MessageDialog(context, getString(R.string.no_content_for_play)); return;
            }
        }
        // The icon shrinks to half size around its centre in 500 ms, then the nested listener
        // grows it back in another 500 ms; only after the second animation ends is the inline
        // player paused and Player started.
        ScaleAnimation scale = new ScaleAnimation(
                1, 0.5f, 1, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation ignored) {}

            @Override
            public void onAnimationEnd(Animation ignored) {
                ScaleAnimation scale2 = new ScaleAnimation(
                        0.5f, 1, 0.5f, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scale2.setDuration(500);
                scale2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation ignored) {}

                    @Override
                    public void onAnimationEnd(Animation ignored) {
                        fullScreenIconView.clearAnimation();
                        if (player != null)
                        {
                            player.pause();
                        }
                        Intent playerActivity = new Intent(context, Player.class);
                        playerActivity.putExtra("id", videoId);
                        // Player receives the current episode and season indexes only for series
                        // (-1 for films), plus the inline player's position as seekTime, or 0 when
                        // no player exists.
                        playerActivity.putExtra("isFilm", channelInfo.isFilm);
                        playerActivity.putExtra("setSeria", channelInfo.isFilm ? -1 : selectedSeria);
                        playerActivity.putExtra("setSeson", !channelInfo.isFilm ? selectedSeason : -1);
                        playerActivity.putExtra("seekTime", player != null ? player.getPosition() : 0L);
                        startActivity(playerActivity);
                    }

                    @Override
                    public void onAnimationRepeat(Animation ignored) {}
                });
                fullScreenIconView.startAnimation(scale2);
            }

            @Override
            public void onAnimationRepeat(Animation ignored) {}
        });
        scale.setDuration(500);
        fullScreenIconView.startAnimation(scale);
    }

    /**
     * Go back
     */
    public void Home(View ignored)
    {
        onBackPressed();
    }

    /**
     * Rate to film/season
     */
    public void Like(View ignored)
    {
        // Rating is limited to logged-in users. The five stars only move StarTintAnimator's level;
        // nothing is sent until OK, where LikeSendListener starts a RateTask for a level above
        // zero.
        if (angry.developer.kino.MainActivity.userAccount == null) { new MessageDialog(context, getString(R.string.like_only_auth_people)); return; }
        View dialogView = LayoutInflater.from(context).inflate(R.layout.raiting, null);
        Button cancel = dialogView.findViewById(R.id.cancel), ok = dialogView.findViewById(R.id.ok);
        ImageView star1 = dialogView.findViewById(R.id.star1), star2 = dialogView.findViewById(R.id.star2)
                , star3 = dialogView.findViewById(R.id.star3), star4 = dialogView.findViewById(R.id.star4)
                , star5 = dialogView.findViewById(R.id.star5);
        final StarTintAnimator animator = new StarTintAnimator(context, star1, star2, star3, star4, star5);
        star1.setOnClickListener((v) -> animator.animateToLevel(1));
        star2.setOnClickListener((v) -> animator.animateToLevel(2));
        star3.setOnClickListener((v) -> animator.animateToLevel(3));
        star4.setOnClickListener((v) -> animator.animateToLevel(4));
        star5.setOnClickListener((v) -> animator.animateToLevel(5));

        AlertDialog dialog = DialogFactory.create(context, dialogView);
        cancel.setOnClickListener(new LikeCancelListener(this, dialogView, dialog));
        ok.setOnClickListener(new LikeSendListener(this, dialogView, animator, dialog));
        dialogView.animate().alpha(1f).setDuration(500);
        dialog.show();
    }

    /**
     * Send error report to server
     */
    @SuppressLint("StaticFieldLeak")
    class ErrorTask extends AsyncTask<String, Integer, org.jsoup.Connection.Response>
    {
        String errorText;

        /**
         * Holds the report text that ErrorSendAnimationListener passes in after checking its
         * length.
         */
        public ErrorTask(String er)
        {
            errorText = er;
        }

        @Override
        protected org.jsoup.Connection.Response doInBackground(String... strings)
        {
            try
            {
                // POSTs the report text as the raw body with the title id and, when logged in, the
                // user id; the response is not read.
                org.jsoup.Connection request = org.jsoup.Jsoup.connect(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/VIDEO/ERROR/");
                request.method(org.jsoup.Connection.Method.POST);
                request.header("Accept-Language", "*");
                request.header("id", videoId);
                request.requestBody(errorText);
                request.userAgent(angry.developer.kino.config.ApiConfig.getDeviceUserAgent());
                if (angry.developer.kino.MainActivity.userAccount != null)
                {
                    request.header("user", angry.developer.kino.MainActivity.userAccount.id);
                }
                return request.execute();
            } catch (Exception exc) { return null; }
        }

        @Override
        protected void onPostExecute(org.jsoup.Connection.Response r)
        {
            // The interstitial is shown whenever the config flag is set, whether the report
            // reached the server or not.
            if (angry.developer.kino.MainActivity.appConfig.showADSInterVideo) { AdLoader.showInterstitial(activity, context, "ca-app-pub-0000000000000000/0000000000"); }
            cancel(true);
        }
    }

    /**
     * Request for send rate
     */
    @SuppressLint("StaticFieldLeak")
    class RateTask extends AsyncTask<String, Integer, org.jsoup.Connection.Response>
    {
        int rating;

        /**
         * Holds the star level from StarTintAnimator; LikeSendAnimationListener only creates this
         * task for a level above zero.
         */
        public RateTask(int r)
        {
            rating = r;
        }

        @Override
        protected org.jsoup.Connection.Response doInBackground(String... strings)
        {
            try
            {
                org.jsoup.Connection request = org.jsoup.Jsoup.connect(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/VIDEO/RATE/");
                request.method(org.jsoup.Connection.Method.POST);
                request.header("Accept-Language", "*");
                request.header("id", videoId);
                // Sends an empty user header when nobody is logged in, though Like only opens the
                // dialog for logged-in users; the body is the level as decimal text, e.g. "4".
                request.header("user", angry.developer.kino.MainActivity.userAccount != null ? angry.developer.kino.MainActivity.userAccount.id : "");
                request.requestBody("" + rating);
                request.userAgent(angry.developer.kino.config.ApiConfig.getDeviceUserAgent());
                return request.execute();
            } catch (Exception exc) { return null; }
        }

        @Override
        protected void onPostExecute(org.jsoup.Connection.Response r)
        {
            if (angry.developer.kino.MainActivity.appConfig.showADSInterVideo) { AdLoader.showInterstitial(activity, context, "ca-app-pub-0000000000000000/0000000000"); }
            cancel(true);
        }
    }

    /**
     * Open dialog for select quality
     */
    public void Quality(View ignored)
    {
        // The tapped grid position is stored as the quality index in onQualitySelected, so the
        // grid order must match the 240p to 4K order used by updateQualityIcon.
        QualityDialog.Holder holder = new QualityDialog().createDialog(context);
        holder.grid.setOnItemClickListener((adapter, view, pos, id) -> onQualitySelected(holder, adapter, view, pos, id));

        holder.dialog.show();
    }

    /**
     * Save image to gallery for sharing
     * @param context context
     * @param image ImageView
     * @return Uri of saved image
     */
    public Uri saveImageUri(Context context, ImageView image)
    {
        // Takes the view's drawing-cache bitmap, inserts it into the MediaStore image collection
        // with the title "Title", and parses the string MediaStore returns into the Uri that Share
        // attaches.
        image.buildDrawingCache();
        Bitmap bitmap = image.getDrawingCache();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Open screen share
     */
    public void Share(View ignored)
    {
        // Needs channelInfo for the title line, so nothing is shared until the details load.
        if (channelInfo == null) return;
        // Shares the cover image together with a text line containing the title name through the
        // system chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, saveImageUri(this, coverImageView));
        intent.putExtra(Intent.EXTRA_TEXT, "ANGRY KINO\n" + channelInfo.name + "\n" +
                "Google Play & AppGallery");
        startActivity(Intent.createChooser(intent, "ANGRY KINO"));
    }

    /**
     * Send new comment and reload comments
     * @param view view
     */
    public void SendComment(View view)
    {
        // A guest's typed text is cleared and a login message shown; the keyboard is hidden in
        // both branches except when a logged-in user submits only whitespace, which returns early.
        if (angry.developer.kino.MainActivity.userAccount == null)
        {
            commentInput.setText("");
            new MessageDialog(context, getString(R.string.need_auth));
        }
        else
        {
            String text = commentInput.getText().toString().trim();
            if (text.isEmpty()) return;
            // The callback passed here is run by CommentTask after a successful post and reloads
            // the first page of comments, so the new comment shows up.
            new CommentTask(videoId, text, (v) -> loadComments(v)).execute();
            commentInput.setText("");
        }
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Open dialog for select film translation
     */
    public void Translate(View ignored)
    {
        // Films only; series, and titles whose details did not load, have no translation choice.
        if (channelInfo != null && channelInfo.isFilm)
        {
            // Dialog rows follow downloadLinks order, so the tapped position indexes both the name
            // list and downloadLinks in onTranslateSelected.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            ArrayList<String> items = new ArrayList<>();
            for (VideoGroup item : downloadLinks)
            {
                items.add(item.name);
            }
            final String[] mStringArray = items.toArray(new String[items.size()]);
            alertDialog.setItems(mStringArray, (dialog, pos) -> onTranslateSelected(items, dialog, pos));
            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }

    /**
     * Open dialog for select screen size
     * @param icon view
     */
    public void ScreenSize(View icon)
    {
        // The tapped grid position becomes the player's resize-mode index, which
        // updateScreenSizeIcon maps to one of five icons.
        ScaleDialog.Holder holder = new ScaleDialog().createDialog(context);
        holder.grid.setOnItemClickListener((adapter, view, pos, id) -> onScreenSizeSelected(holder, adapter, view, pos, id));

        holder.dialog.show();
    }

    /**
     * Select season for download
     * @param pos season position
     */
    private void onSeasonDownloadPicked(DialogInterface ignored, int pos) {
        // pos indexes seasons because showSeasonDialog lists season names in the same order; the
        // next dialog lists that season's episodes.
        showSeriaList(seasons.get(pos)); }

    /**
     * Start download of selected quality of episode
     * @param episode episode
     * @param text season name
     * @param pos quality position
     */
    private void onDownloadQualityPicked(Episode episode, String text, DialogInterface ignored, int pos)
    {
        // The download name joins title, season and episode, e.g. "Name_1 сезон_3 серия"; pos
        // indexes episode.videos in the order showQualityList listed them.
        new DownloadHelper(context, episode.videos.get(pos).url, channelInfo.name + "_" + text + "_" + episode.name);
    }

    /**
     * Select quality for download
     */
    private void startDownload(DialogInterface ignored, int count) {
        // count indexes qualityVariants in the order showQualityDialog listed it, so the file
        // comes from the current translation.
        new DownloadHelper(context, qualityVariants.get(count).url, channelInfo.name); }

    /**
     * Send comment to server
     */
    @SuppressLint("StaticFieldLeak")
    class CommentTask extends AsyncTask<String, Integer, org.jsoup.Connection.Response>
    {
        String videoId, commentText;
        View.OnClickListener onSent;

        /**
         * Shows the loading dialog as soon as it is built; onPostExecute dismisses it on both
         * success and failure.
         */
        public CommentTask(String id, String text, View.OnClickListener cli)
        {
            new LoadingDialog(context, "");
            videoId = id;
            commentText = text;
            onSent = cli;
        }

        @Override
        protected org.jsoup.Connection.Response doInBackground(String... strings)
        {
            try
            {
                org.jsoup.Connection request = org.jsoup.Jsoup.connect(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/VIDEO/COMMENT/");
                request.method(org.jsoup.Connection.Method.POST);
                // Reads userAccount without a null check; SendComment only creates this task for a
                // logged-in user.
                request.header("user", angry.developer.kino.MainActivity.userAccount.id);
                request.header("Accept-Language", "*");
                request.header("id", videoId);
                request.requestBody(commentText);
                request.userAgent(angry.developer.kino.config.ApiConfig.getDeviceUserAgent());
                return request.execute();
            } catch (Exception exc) { return null; }
        }

        @Override
        protected void onPostExecute(org.jsoup.Connection.Response r)
        {
            // On failure there is no reload; the typed text is put back and an error is shown.
            if (r != null)
            {
                // On success the server's reply body is shown as a message before the reload
                // callback runs.
                new MessageDialog(context, r.body());
                if (onSent != null) { onSent.onClick(null); }
            }
            else
            {
                commentInput.setText(commentText);
                new MessageDialog(context, getString(R.string.arriv_error));
            }
            LoadingDialog.dismiss();
            if (angry.developer.kino.MainActivity.appConfig.showADSInterVideo) { AdLoader.showInterstitial(activity, context, "ca-app-pub-0000000000000000/0000000000"); }
            cancel(true);
        }
    }

    /**
     * Find views of layout
     */
    private void bindViews()
    {
        // Must run after setContentView, since every handler and populateViews use these fields;
        // the country icon and the comment group are looked up into locals only.
        currentTimeView = findViewById(R.id.currentTime);
        maxTimeView = findViewById(R.id.maxTime);
        translateGroupLayout = findViewById(R.id.groupTranslate);
        currentTranslateView = findViewById(R.id.currentTranslate);
        nativeAdLayout = findViewById(R.id.parentNative);
        downloadButton = findViewById(R.id.btnDownload);
        screensLayout = findViewById(R.id.screens);
        currentSeriaView = findViewById(R.id.currentSeria);
        seasonControlLayout = findViewById(R.id.controlSeson);
        seriaControlLayout = findViewById(R.id.controlSeria);
        seriasLayout = findViewById(R.id.groupSeria);
        currentSeasonView = findViewById(R.id.currentSeson);
        seasonsLayout = findViewById(R.id.groupSeson);
        contactsLayout = findViewById(R.id.contacts);
        seekBar = findViewById(R.id.seekBar);
        countriesLayout = findViewById(R.id.sectionsCountry);
        sectionsLayout = findViewById(R.id.sections);
        producerView = findViewById(R.id.producer);
        timeView = findViewById(R.id.time);
        qualityView = findViewById(R.id.quality);
        translateView = findViewById(R.id.translate);
        nameView = findViewById(R.id.name);
        descriptionView = findViewById(R.id.description);
        ImageView countryIconView = findViewById(R.id.countryIcon);
        coverImageView = findViewById(R.id.icon);

        playerFrameLayout = findViewById(R.id.frameLayout);
        playerView = findViewById(R.id.playerView);
        playPauseView = findViewById(R.id.playPause);
        playerControlLayout = findViewById(R.id.playerControl);
        qualityIconView = findViewById(R.id.qualityIcon);
        screenSizeIconView = findViewById(R.id.screenSizeIcon);
        showCommentsView = findViewById(R.id.showComments);
        commentInput = findViewById(R.id.newComment);
        LinearLayout commentsGroupLayout = findViewById(R.id.groupComment);
        commentsLayout = findViewById(R.id.listComments);
        ratingStar1View = findViewById(R.id.star1);
        ratingStar2View = findViewById(R.id.star2);
        ratingStar3View = findViewById(R.id.star3);
        ratingStar4View = findViewById(R.id.star4);
        ratingStar5View = findViewById(R.id.star5);
        shareButton = findViewById(R.id.btnShare);
        qualityButton = findViewById(R.id.btnQuality);
        screenSizeButton = findViewById(R.id.btnSize);
        fullScreenButton = findViewById(R.id.btnFullScreen);
        favoriteIconView = findViewById(R.id.favoriteIcon);
        playerGroupLayout = findViewById(R.id.groupPlayer);
        fullScreenIconView = findViewById(R.id.fullScreenIcon);
        errorIconView = findViewById(R.id.errorIcon);
    }

    @SuppressLint("InflateParams")
    private void populateViews()
    {
        // One tappable icon per configured social banner; each opens its url through openContact.
        contactsLayout.removeAllViews();
        for(Banner banner : MainActivity.appConfig.social)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.item_contact, null);
            ImageView iconView = view.findViewById(R.id.icon);
            new ImageLoader(iconView, banner.icon);
            view.setOnClickListener(v -> openContact(banner, v));
            contactsLayout.addView(view);
            view.animate().alpha(1f).setDuration(1000);
        }

        // Films show the translation row and hide season controls, series the reverse.
        translateGroupLayout.setVisibility(channelInfo.isFilm ? View.VISIBLE : View.GONE);
        seasonControlLayout.setVisibility(channelInfo.isFilm ? View.GONE : View.VISIBLE);
        // A fresh Movie copy of the list fields of channelInfo, so Favorite stores the title as it
        // appears in lists.
        favoriteState = new Movie();
        favoriteState.id = channelInfo.id;
        favoriteState.date = channelInfo.date;
        favoriteState.icon = channelInfo.icon;
        favoriteState.name = channelInfo.name;
        favoriteState.rate = channelInfo.rate;
        favoriteState.translate = channelInfo.translate;
        favoriteState.quality = channelInfo.quality;
        favoriteState.time = channelInfo.time;
        favoriteState.isFilm = channelInfo.isFilm;
        // The cover path from the API is relative and is prefixed with the site URL.
        new ImageLoader(coverImageView, MainActivity.appConfig.urlSite + channelInfo.icon);
        coverImageView.animate().alpha(1f).setDuration(600);
        new HtmlTextSetter(producerView, channelInfo.producer);
        new HtmlTextSetter(qualityView, channelInfo.quality);
        new HtmlTextSetter(translateView, channelInfo.translate);

        new HtmlTextSetter(timeView, channelInfo.time);
        new HtmlTextSetter(nameView, channelInfo.name.toUpperCase());
        new HtmlTextSetter(descriptionView, channelInfo.description);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            playerView.setClipToOutline(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            descriptionView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        // Only changes made by the user seek: progress is in seconds, so 90 seeks to 90000 ms, and
        // each such move also saves the watch position.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b)
            {
                if (b && player != null)
                {
                    player.seekTo(i * 1000);
                    saveWatchProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // The player exists only from here on; playSeria, selectSeriaQuality, resumeSavedProgress
        // and onPlayPauseClick use it without a null check.
        player = new VideoPlayer(context, playerFrameLayout, playerView
                , playPauseView, seekBar, currentTimeView, maxTimeView);

        sectionsLayout.removeAllViews();
        // Genre chips and actor chips share one delay counter, so with two genres the fades run
        // 1000 and 1400 ms and the first actor gets 1800 ms.
        int delay = 1000;
        for (Network item : channelInfo.geners)
        {
            View separate = LayoutInflater.from(context).inflate(R.layout.item_section_country, null);
            TextView descriptionView = separate.findViewById(R.id.text);
            new HtmlTextSetter(descriptionView, item.name);
            ImageView iconView = separate.findViewById(R.id.icon);
            new ImageLoader(iconView, item.icon);
            separate.setOnClickListener((v) -> {

            });
            sectionsLayout.addView(separate);
            separate.animate().alpha(1f).setDuration(delay);
            delay += 400;
        }

        for (Actor item : channelInfo.actors)
        {
            View separate = LayoutInflater.from(context).inflate(R.layout.item_section, null);
            TextView descriptionView = separate.findViewById(R.id.text);
            new HtmlTextSetter(descriptionView, item.name);

            separate.setOnClickListener((v) -> {

            });
            sectionsLayout.addView(separate);
            separate.animate().alpha(1f).setDuration(delay);
            delay += 400;
        }

        playerFrameLayout.setOnClickListener((v) -> onControlsClick(v));
        playPauseView.setOnClickListener((v) -> onPlayPauseClick(v));
        showCommentsView.setOnClickListener((v) -> onShowCommentsClick(v));

        loadedComments = new ArrayList<>();
        FavoritesStorage.updateFavoriteIcon(videoId, favoriteIconView);
        // Star count follows the integer rate: rate 3 shows stars one to three, and the fifth
        // appears only at exactly 5.
        ratingStar1View.setVisibility(channelInfo.rate > 0 ? View.VISIBLE : View.GONE);
        ratingStar2View.setVisibility(channelInfo.rate > 1 ? View.VISIBLE : View.GONE);
        ratingStar3View.setVisibility(channelInfo.rate > 2 ? View.VISIBLE : View.GONE);
        ratingStar4View.setVisibility(channelInfo.rate > 3 ? View.VISIBLE : View.GONE);
        ratingStar5View.setVisibility(channelInfo.rate == 5 ? View.VISIBLE : View.GONE);
        ratingStar1View.animate().alpha(1f).setDuration(300);
        ratingStar2View.animate().alpha(1f).setDuration(600);
        ratingStar3View.animate().alpha(1f).setDuration(900);
        ratingStar4View.animate().alpha(1f).setDuration(1200);
        ratingStar5View.animate().alpha(1f).setDuration(1500);

        nameView.animate().alpha(1f).setDuration(1500);
        translateView.animate().alpha(1f).setDuration(800);
        qualityView.animate().alpha(1f).setDuration(1200);
        timeView.animate().alpha(1f).setDuration(1600);
        producerView.animate().alpha(1f).setDuration(2000);
        translateGroupLayout.animate().alpha(1f).setDuration(2200);
        screensLayout.animate().alpha(1f).setDuration(24000);

        countriesLayout.removeAllViews();
        // Country chips restart their own stagger at 2000 ms.
        delay = 2000;
        for (Studio item : channelInfo.country)
        {
            View separate = LayoutInflater.from(context).inflate(R.layout.item_section_country, null);
            TextView descriptionView = separate.findViewById(R.id.text);
            new HtmlTextSetter(descriptionView, item.name);
            ImageView iconView = separate.findViewById(R.id.icon);
            new ImageLoader(iconView, item.icon);
            separate.setOnClickListener((v) -> {

            });
            countriesLayout.addView(separate);
            separate.animate().alpha(1f).setDuration(delay);
            delay += 400;
        }

        animateViews();
        // Confirm resumes saved progress; decline erases it through forgetSavedProgress.
        if (seriesProgress != null || filmProgress != null)
        {
            // Shown when either saved progress exists for this id; the confirm path relies on the
            // matching source list being filled.
            new ConfirmDialog(context, getString(R.string.continue_show_ask)
                    , (v) -> resumeSavedProgress(v), (v) -> forgetSavedProgress(v));
        }
    }

    /**
     * Switch film translation and replay it in the same quality
     * @param list array items
     * @param dia dialog
     * @param pos position
     */
    private void onTranslateSelected(ArrayList<String> list, DialogInterface dia, int pos)
    {
        // The translation switches even when nothing is playing, so the next start uses it. While
        // playing, the same quality restarts at the current position; without a matching source
        // the old stream keeps playing.
        long time;
        qualityVariants = downloadLinks.get(pos).videos;
        new HtmlTextSetter(currentTranslateView, list.get(pos));
        if (!player.isPlaying()) return;

        time = player.getPosition();
        QualityLevel selectedQuality = player.getQuality();
        for(VideoSource castItem : qualityVariants)
        {
            if (castItem.quality == selectedQuality)
            {
                player.play(castItem.url, time);
                break;
            }
        }
        saveWatchProgress();
    }

    /**
     * Apply selected quality
     */
    private void onQualitySelected(QualityDialog.Holder holder, AdapterView adapter, View view, int pos, long id)
    {
        // pos is stored directly as the quality index, saved to settings, and a running player is
        // reloaded in the new quality through resumePlayback.
        MainActivity.appState.playerQuality = pos;
        updateQualityIcon();
        SettingsStorage.saveSettings(MainActivity.appState);
        if (player != null)
        {
            resumePlayback();
        }
        holder.dialog.cancel();
    }


    /**
     * Apply selected screen size
     * @param pos select element
     * @param holder holder
     */
    private void onScreenSizeSelected(ScaleDialog.Holder holder, AdapterView adapter, View view, int pos, long id)
    {
        // Stored as the resize index, saved, and applied to the player at once when it exists.
        MainActivity.appState.playerScreenSize = pos;
        updateScreenSizeIcon();
        SettingsStorage.saveSettings(MainActivity.appState);
        if (player != null) player.setResizeMode(MainActivity.appState.playerScreenSize);
        holder.dialog.cancel();
    }

    /**
     * Animate sub elements by bottom controls
     */
    private void animateViews()
    {
        // Each control spins a full turn and fades in, with durations growing from 1000 to 2300
        // ms; the two icons are then refreshed from the saved settings.
        shareButton.animate().rotation(360).setDuration(1000);
        downloadButton.animate().rotation(360).setDuration(1300);
        qualityButton.animate().rotation(360).setDuration(1600);
        screenSizeButton.animate().rotation(360).setDuration(1900);
        fullScreenButton.animate().rotation(360).setDuration(2300);
        favoriteIconView.animate().rotation(360).setDuration(1000);

        shareButton.animate().alpha(1f).setDuration(1000);
        downloadButton.animate().alpha(1f).setDuration(1300);
        qualityButton.animate().alpha(1f).setDuration(1600);
        screenSizeButton.animate().alpha(1f).setDuration(1900);
        fullScreenButton.animate().alpha(1f).setDuration(2300);

        descriptionView.animate().alpha(1f).setDuration(1500);
        playerGroupLayout.animate().alpha(1f).setDuration(1000);

        updateQualityIcon();
        updateScreenSizeIcon();
    }

    /**
     * Get additional comments
     * @param list list comments
     * @param ignored view
     */
    private void loadMoreComments(ArrayList<Comment> list, View ignored)
    {
        // Pages from the time of the last comment in the batch this button was bound to, and the
        // new batch is appended below the comments already shown.
        new LoadCommentsTask(videoId, list.get(list.size() - 1).time, list.size() > 0)
                .execute();
    }

    /**
     * Grid list of qualities
     * @param seria episode
     * @param text text
     */
    public void showQualityList(Episode seria, String text)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        ArrayList<String> items = new ArrayList<>();
        for (VideoSource item : seria.videos)
        {
            // Labels come from the quality enum name: "p720" becomes "720" and "K4" becomes "4K";
            // rows keep seria.videos order so pos can index it.
            items.add(("" + item.quality).replace("p", "").replace("K4", "4K"));
        }
        final String[] mStringArray = items.toArray(new String[items.size()]);
        alertDialog.setItems(mStringArray, (dialog, pos) ->
                onDownloadQualityPicked(seria, text,dialog, pos));
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Add comments to comment list
     * @param comments comments
     */
    private void showComments(ArrayList<Comment> comments)  {
        // "More" is only shown for a batch of at least ten comments, e.g. a batch of 10 shows it
        // and a batch of 9 hides it; each batch rebinds it to page from its own last comment.
        showCommentsView.setVisibility(comments.size() > 9 ? View.VISIBLE : View.GONE);
        showCommentsView.setText(R.string.more);
        if (comments.size() < 1) return;
        showCommentsView.setOnClickListener((v) -> loadMoreComments(comments, v));
        // Comments are appended (loadComments clears them first); fade durations go 500, 700, 900 ms.
        int length = 500;
        for (int i = 0; i < comments.size(); i++) {
            Comment comment = comments.get(i);
            loadedComments.add(comment);
            View separate = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
            TextView name =  separate.findViewById(R.id.name);
            TextView message =  separate.findViewById(R.id.comment);
            TextView time = separate.findViewById(R.id.time);
            new HtmlTextSetter(message, comment.text);
            new HtmlTextSetter(name, comment.user.name);
            new HtmlTextSetter(time, comment.time);
            separate.animate().alpha(1f).setDuration(length);
            commentsLayout.addView(separate);
            length = length + 200;
        }
    }

    /**
     * Grid list of episodes
     * @param season season
     */
    public void showSeriaList(Season season) {
        ArrayList<String> items = new ArrayList<>();
        for (Episode item : season.episodes) { items.add(item.name); }
        final String[] mStringArray = items.toArray(new String[0]);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // count indexes season.episodes, which the items list follows in order.
        alertDialog.setItems(mStringArray, (dialog, count) -> onSeriaDownloadPicked(season, dialog, count));
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Show qualities of picked episode
     * @param pos episode position
     */
    private void onSeriaDownloadPicked(Season season, DialogInterface ignored, int pos)
    {
        // The season name is carried along only to build the download file name.
        showQualityList(season.episodes.get(pos), season.name);
    }

    /**
     * Update quality icon
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateQualityIcon() {
        // Index 0 to 5 maps to 240p, 360p, 480p, 720p, 1080p and 4K; any other value keeps the
        // previous icon but still replays the fade.
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(1000);
        qualityIconView.startAnimation(fadeIn);
        if (MainActivity.appState.playerQuality == 0) {
            qualityIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_240p));
        } else if (MainActivity.appState.playerQuality == 1) {
            qualityIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_360p));
        } else if (MainActivity.appState.playerQuality == 2) {
            qualityIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_480p));
        } else if (MainActivity.appState.playerQuality == 3) {
            qualityIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_720p));
        } else if (MainActivity.appState.playerQuality == 4) {
            qualityIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_1080p));
        } else if (MainActivity.appState.playerQuality == 5) {
            qualityIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_4k));
        }
    }

    /**
     * Play episode in selected quality, else in 360p
     * @param seria episode
     * @param pos position
     * @param ignored view
     */
    private void selectSeriaQuality(Episode seria, int pos, View ignored) {
        // Same as playSeria, except the 360p fallback leaves the saved quality setting unchanged.
        // Used by episode chips built in resumeSavedProgress.
        QualityLevel selectedQuality = player.getQuality();
        long time = 0;
        // noSet stays true when no source matches, and also when the episode has no sources at
        // all.
        boolean noSet = true;
        for (VideoSource castItem : seria.videos) {
            noSet = castItem.quality != selectedQuality;
            if (noSet) {
                continue;
            }
            selectedSeria = pos;

            new HtmlTextSetter(currentSeriaView, seria.name);
            currentSeriaView.setVisibility(View.VISIBLE);
            player.play(castItem.url, time);
            break;
        }

        // Unlike playSeria, this fallback changes neither appState.playerQuality nor the icon;
        // without a 360p source nothing plays.
        if (noSet) {
            for (VideoSource castItem : seria.videos) {
                if (castItem.quality != QualityLevel.p360) {
                    continue;
                }
                selectedSeria = pos;
                new HtmlTextSetter(currentSeriaView, seria.name);
                currentSeriaView.setVisibility(View.VISIBLE);
                player.play(castItem.url, time);
                break;
            }
        }
    }

    /**
     * Replay current video in selected quality
     */
    private void resumePlayback() {
        // Replays the current title in the player's quality, with no fallback quality: when no
        // source matches, nothing new plays.
        if (player == null) {
            return;
        }

        if (channelInfo.isFilm) {
            if (qualityVariants == null || qualityVariants.size() < 1) {
                new MessageDialog(context, getString(R.string.no_content_for_play));
                return;
            }
        } else {
            if (seasons == null || seasons.size() < 1) {
                new MessageDialog(context, getString(R.string.no_content_for_play));
                return;
            }
        }
        QualityLevel selectedQuality = player.getQuality();
        long time = 0;
        // The position is kept only while playing, so a paused or stopped player restarts at 0.
        if (player.isPlaying()) {
            time = player.getPosition();
        }

        if (channelInfo.isFilm) {
            for (VideoSource castItem : qualityVariants) {
                if (castItem.quality != selectedQuality) {
                    continue;
                }
                player.play(castItem.url, time);
                break;
            }
            saveWatchProgress();
            return;
        }

        // For series a source is chosen only when both a season and an episode are selected.
        if (selectedSeason > -1 && selectedSeria > -1) {
            for (VideoSource castItem : seasons.get(selectedSeason).episodes.get(selectedSeria).videos) {
                if (castItem.quality != selectedQuality) {
                    continue;
                }
                player.play(castItem.url, time);
                break;
            }
        }
        saveWatchProgress();
    }

    /**
     * Update screen size icon
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateScreenSizeIcon() {
        // Index 0 to 4 maps to fit, fixed width, fixed height, fill and zoom; other values leave
        // the icon as it was.
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(1000);
        screenSizeIconView.startAnimation(fadeIn);
        if (MainActivity.appState.playerScreenSize == 0)
        {
            screenSizeIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_fit));
        }
        else if (MainActivity.appState.playerScreenSize == 1)
        {
            screenSizeIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_fixed_width));
        }
        else if (MainActivity.appState.playerScreenSize == 2)
        {
            screenSizeIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_fixed_height));
        }
        else if (MainActivity.appState.playerScreenSize == 3)
        {
            screenSizeIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_fill));
        }
        else if (MainActivity.appState.playerScreenSize == 4)
        {
            screenSizeIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_zoom));
        }
    }

    /**
     * Show/Hide player controls
     * @param hide boolean
     */
    private void toggleControls(boolean hide) {
        // Hiding slides the controls down by the player's height and fades them out over 300 ms,
        // then makes them INVISIBLE; showing resets translation and alpha with 0 ms duration and
        // makes them VISIBLE when that ends.
        playerControlLayout.animate().translationY(hide ? playerView.getHeight() : 0).alpha(hide ? 0.0f : 1.0f).setDuration(!hide ? 0 : 300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator p1) {
                super.onAnimationEnd(p1);
                playerControlLayout.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    private void openContact(Banner banner, View ignored)
    {
        new ContactLinkOpener(context, banner.url);
    }

    private void onControlsClick(View p1)
    {
        // Tapping the player area hides visible controls and shows hidden ones.
        toggleControls(playerControlLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * First Start Video
     * @param ignored view
     */
    private void onPlayPauseClick(View ignored) {
        // Once started, the button only toggles pause. Before that, only films start here from
        // position 0; series start through episode chips, so an unstarted series does nothing.
        if (player.isStarted()) {
            player.togglePlayPause();
        } else {
            if (channelInfo.isFilm)
            {
                if (qualityVariants == null || qualityVariants.size() < 1) {
                    new MessageDialog(context, getString(R.string.no_content_for_play));
                    return;
                }
                boolean noSet = true;
                QualityLevel selectedQuality = player.getQuality();

                for (VideoSource castItem : qualityVariants) {
                    noSet = castItem.quality != selectedQuality;
                    if (noSet) {
                        continue;
                    }
                    player.play(castItem.url, 0);
                    break;
                }

                // No source in the chosen quality: the quality index is set to 1 (360p) and the
                // button is clicked again, re-entering this method. The repeat is skipped when the
                // player already reports 360p.
                if (noSet && selectedQuality != QualityLevel.p360) {
                    MainActivity.appState.playerQuality = 1;
                    SettingsStorage.saveSettings(MainActivity.appState);
                    updateQualityIcon();
                    playPauseView.callOnClick();
                }
            }
        }
        // Runs in every branch, but saveWatchProgress ignores positions under 10 s.
        saveWatchProgress();
    }

    /**
     * Loading Comments
     * @param view view
     */
    private void loadComments(View view) {
        // An empty date asks for the first page, which replaces the comments shown.
        commentsLayout.removeAllViews();
        loadedComments.clear();
        new LoadCommentsTask(videoId, "", false).execute();
    }

    /**
     * Load comments
     * @param view view
     */
    private void onShowCommentsClick(View view) {
        // Sends a null date, which LoadCommentsTask sends as an empty header, and appends the
        // result without clearing the list; after the first batch showComments rebinds this button
        // to loadMoreComments.
        new LoadCommentsTask(videoId, null, false).execute();
    }

    /**
     * Save video time to memory
     */
    private void saveWatchProgress() {
        // Positions under 10 s are not saved. Above 10 s the stored time is 5 s earlier, e.g.
        // 65000 ms is saved as 60000 ms, while exactly 10000 ms is saved unchanged.
        if (player != null && player.getPosition() >= 10000) {
            long time = player.getPosition();
            if (time > 10000) { time -= 5000; }
            if (channelInfo.isFilm) {
                // The existing entry is reused when present, so only id and time (plus season and
                // episode for series) are overwritten.
                WatchedEntry progress = filmProgress != null ? filmProgress : new WatchedEntry();
                progress.id = channelInfo.id;
                progress.time = time;

                filmProgress = progress;
                WatchHistory.saveFilm(filmProgress);
                return;
            }
            EpisodeProgress progress = seriesProgress != null ? seriesProgress : new EpisodeProgress();
            progress.id = channelInfo.id;
            progress.time = time;
            progress.season = selectedSeason;
            progress.episode = selectedSeria;

            seriesProgress = progress;
            WatchHistory.saveSerial(seriesProgress);
        }
    }

    /**
     * Continue saved video
     * @param ignored view
     */
    private void resumeSavedProgress(View ignored)
    {
        // Films resume in the player's quality at the saved time; without a match the quality
        // index is set to 1 and the first 360p source resumes instead.
        if (channelInfo.isFilm)
        {
            QualityLevel selectedQuality = player.getQuality();
            boolean okQuality = false;
            for (VideoSource castItem : qualityVariants) {
                okQuality = castItem.quality == selectedQuality;
                if (okQuality) {
                    player.play(castItem.url, filmProgress.time);
                    return;
                }
            }

            if (!okQuality) {
                MainActivity.appState.playerQuality = 1;
                SettingsStorage.saveSettings(MainActivity.appState);
                updateQualityIcon();
            }

            for (VideoSource castItem : qualityVariants) {
                if (castItem.quality != QualityLevel.p360) { continue; }
                player.play(castItem.url, filmProgress.time);
                break;
            }
            return;
        }

        // Restores the saved season and episode indexes, shows the season's episode chips bound to
        // selectSeriaQuality, then resumes the saved episode.
        long time = seriesProgress.time;
        selectedSeria = seriesProgress.episode;
        selectedSeason = seriesProgress.season;

        Season season = seasons.get(selectedSeason);
        Episode seria = season.episodes.get(selectedSeria);
        new HtmlTextSetter(currentSeasonView, season.name);
        currentSeasonView.setVisibility(View.VISIBLE);
        currentSeriaView.setVisibility(View.GONE);
        seriasLayout.removeAllViews();
        seriaControlLayout.setVisibility(View.VISIBLE);
        int delay = 400;

        for (int j = 0; j < season.episodes.size(); j++)
        {
            Episode episode = season.episodes.get(j);
            View sview = LayoutInflater.from(context).inflate(R.layout.item_seria, null);
            TextView textView = sview.findViewById(R.id.text);
            new HtmlTextSetter(textView, episode.name);
            final int seriaIndex = j;
            sview.setOnClickListener((vx) -> {
                selectSeriaQuality(episode, seriaIndex, vx);
            });
            seriasLayout.addView(sview);
            sview.animate().alpha(1f).setDuration(delay);
            delay += 400;
        }

        QualityLevel selectedQuality = player.getQuality();
        boolean okQuality = false;
        for (VideoSource castItem : seria.videos)
        {
            okQuality = castItem.quality == selectedQuality;
            if (!okQuality) continue;

            new HtmlTextSetter(currentSeriaView, seria.name);
            currentSeriaView.setVisibility(View.VISIBLE);
            player.play(castItem.url, time);
            return;
        }

        // Reached only when no source matched, since a match returns; the fallback saves the 360p
        // index before playing a 360p source.
        if (!okQuality)
        {
            MainActivity.appState.playerQuality = 1;
            SettingsStorage.saveSettings(MainActivity.appState);
            updateQualityIcon();
        }

        for (VideoSource castItem : seria.videos) {
            if (castItem.quality != QualityLevel.p360) { continue; }
            player.play(castItem.url, time);
            break;
        }
    }

    /**
     * Remove saved watch progress from device storage
     * @param view view
     */
    private void forgetSavedProgress(View view)
    {
        // Declining the resume prompt deletes the saved entry for this id, so the prompt is not
        // shown on the next visit.
        if (channelInfo.isFilm)
        {
            WatchHistory.removeFilm(videoId);
            return;
        }
        WatchHistory.removeSerial(videoId);
    }

    /**
     * list of seasons
     */
    private void showSeasonDialog() {
        ArrayList<String> items = new ArrayList<>();
        for (Season item : seasons) {
            items.add(item.name);
        }
        // Rows follow seasons order, so which indexes seasons in onSeasonDownloadPicked.
        final String[] mStringArray = items.toArray(new String[0]);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setItems(mStringArray, (dialog, which) -> onSeasonDownloadPicked( dialog, which));
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Grid list of quality
     */
    private void showQualityDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        ArrayList<String> items = new ArrayList<>();
        for (VideoSource item : qualityVariants) {
            // Same labels as showQualityList, e.g. "p1080" shows as "1080"; count indexes
            // qualityVariants in startDownload.
            items.add(("" + item.quality).replace("p", "").replace("K4", "4K"));
        }
        final String[] mStringArray = items.toArray(new String[items.size()]);
        alertDialog.setItems(mStringArray, (dialog, count) -> startDownload(dialog, count));
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Load comments
     */
    @SuppressLint("StaticFieldLeak")
    class LoadCommentsTask extends AsyncTask<String, Integer, org.jsoup.Connection.Response>
    {
        String date;
        boolean withDate;
        String videoId;

        /**
         * Shows the loading dialog at construction; onPostExecute dismisses it whether or not the
         * request worked.
         */
        public LoadCommentsTask(String _id, String _date, boolean _withDate)
        {
            new LoadingDialog(context, "");
            date = _date;
            withDate = _withDate;
            videoId = _id;
        }

        @Override
        protected org.jsoup.Connection.Response doInBackground(String... strings)
        {
            try
            {
                org.jsoup.Connection request = org.jsoup.Jsoup.connect(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/VIDEO/COMMENT/");
                request.method(org.jsoup.Connection.Method.GET);
                // The date header is empty unless withDate is true and a date was given; an empty
                // header requests the first page.
                request.header("date", date == null || !withDate ? "" : date);
                request.header("Accept-Language", "*");
                request.header("id", videoId != null ? videoId : "");
                request.userAgent(angry.developer.kino.config.ApiConfig.getDeviceUserAgent());
                return request.execute();
            } catch (Exception exc) { System.out.println("asdasda sdas" + exc.toString()); return null; }
        }

        @Override
        protected void onPostExecute(org.jsoup.Connection.Response r)
        {
            if (r != null)
            {
                System.out.println("asdasda sdas" + r.body());
                // Gson reads the body as a JSON array of Comment; a failed request adds nothing to
                // the list.
                ArrayList<Comment> comments = new com.google.gson.Gson().fromJson(r.body(), new com.google.gson.reflect.TypeToken<List<Comment>>(){}.getType());
                showComments(comments);
            }
            LoadingDialog.dismiss();
            cancel(true);
        }
    }

    /**
     * Status triggered on Activity initialized
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        context = this;
        activity = this;
        Bundle bundle = getIntent().getExtras();
        // The id extra is required; without it the activity is finished.
        if (bundle != null) {
            videoId = bundle.getString("id", null);
        }
        if (videoId == null) {
            finish();
        }
        // Saved progress is looked up before loading so populateViews can offer to resume.
        filmProgress = WatchHistory.findFilm(videoId);
        seriesProgress = WatchHistory.findSerial(videoId);
        bindViews();
        // Keeps the screen awake for the whole visit; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (angry.developer.kino.MainActivity.appConfig.showADSNativeVideo) { AdLoader.load(context, nativeAdLayout); }
        // Starts the only load of details and sources for this screen.
        new LoadVideoTask().execute();
    }

    /**
     * Status fires by default when Activity Destroyed
     */
    @Override
    protected void onDestroy() {
        // AdLoader.load places the native ad view as the layout's first child, and it is destroyed
        // here along with the activity.
        if (nativeAdLayout.getChildCount() > 0) {
            ((NativeAdView) nativeAdLayout.getChildAt(0)).destroy();
        }
        if (player != null)
        {
            // The position is saved only while playing; the player is then released.
            if (player.isStarted() && player.isPlaying()) saveWatchProgress();
            player.release();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

}
