/*
 * Shows the page of one series. onCreate reads the page URL from the "id" extra, and SerialLoader
 * downloads that page on a background thread. Its onPostExecute parses the page into the serial
 * and savedSerial fields, starts PosterLoader for screenshots and calls fillContent to populate
 * the views. The serial field stays null until that parse succeeds, and the click handlers and
 * dialogs read it. Playing and downloading share one dialog chain: season choice, then for
 * downloads episode and quality choice, ending in a Player intent or a DownloadHelper. Player
 * intents built here pass the page URL as "id", a 1-based "seson" number, the season's episodes as
 * Gson JSON and isFilm false, and the quality path adds the direct URL.
 */
package angry.developer.kinogo.struc.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import angry.developer.kinogo.MainActivity;
import angry.developer.kino.dialog.ConfirmDialog;
import angry.developer.kino.standart.DownloadHelper;
import angry.developer.kino.standart.LoadingDialog;
import angry.developer.kinogo.AppUtils;
import angry.developer.kinogo.data.saved.SavedSerial;
import angry.developer.kinogo.data.saved.SeasonSelection;
import angry.developer.kinogo.model.content.SerialDetails;
import angry.developer.kinogo.data.film.QualityUrls;
import angry.developer.kinogo.data.film.RelatedItem;
import angry.developer.kinogo.model.content.Episode;
import angry.developer.kinogo.model.content.Season;

import com.google.gson.Gson;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.banner.BannerView;
import com.squareup.picasso.Picasso;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import kinogo.by.app.R;

/**
 * Activity for one series whose state is filled in two stages: views in onCreate through
 * findViews, and content after SerialLoader finishes.
 */
public class Serial extends AppCompatActivity
{

    /**
     * Page URL received in the "id" extra; Jsoup fetches it, savedSerial.url stores it and Player
     * intents pass it as "id".
     */
    private String serialId;
    private ImageButton prefButton;
    /**
     * Favorite record built from the parsed page, with id set to the same news id as serial.id;
     * null until a load succeeds.
     */
    private SavedSerial savedSerial;
    /**
     * Parsed page content; null until SerialLoader's onPostExecute finds the title block, which is
     * why showSeasonDialog checks it first.
     */
    private SerialDetails serial;
    TextView dateView, ratingView, nameView, descriptionView;
    ImageView posterView;
    LinearLayout screensLayout, recomandsLayout;
    BannerView bannerView;
    /**
     * The activity itself, set in onCreate and used for dialogs, inflation and intents, including
     * from the two loaders.
     */
    private Context context;
    /**
     * Result of MainActivity.findSeries for this page URL, read before the page loads; when
     * non-null, fillContent offers to resume its season and playSeason uses its 1-based number.
     */
    SeasonSelection seriesProgress;
    private LoadingDialog loadingDialog;

    /**
     * Called only from SerialLoader.onPostExecute after serial is fully built, so it can read
     * every serial field. Besides the text fields it adds one inflated item per related entry, in
     * page order, and loads the poster.
     */
    private void fillContent()
    {
        // setClipToOutline exists from API 21 on, so the clipping below is applied only there.
        int version = Build.VERSION.SDK_INT;
        AdParam adParam = new AdParam.Builder().build();
        bannerView.loadAd(adParam);

        updatePrefIcon();

        dateView.setText(serial.info);
        ratingView.setText(serial.rating);
        nameView.setText(serial.title);
        descriptionView.setText(serial.description);
        for(RelatedItem item : serial.related)
        {
            // Inflated without a parent; the weighted layout params are set on the inner image
            // view rather than on the item itself.
            View view = LayoutInflater.from(context).inflate(R.layout.item_recomand, null);
            ImageView imageView = view.findViewById(R.id.icon);
            Picasso.get().load(item.imageUrl).into(imageView);
            if(version >= 21) imageView.setClipToOutline(true);
            // Tapping opens the related page in Serial or Film, depending on the flag parsed from
            // the image's alt text.
            view.setOnClickListener(v -> openRelated(item, v));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(10, 10, 10, 10);
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundResource(R.drawable.round_outline_image_3dp);
            recomandsLayout.addView(view);
        }

        Picasso.get().load(serial.poster).into(posterView);
        if(version >= 21) posterView.setClipToOutline(true);

        // When MainActivity has progress for this page, a confirm dialog asks whether to continue
        // that season, and its action calls playSeason.
        if(seriesProgress != null)
        {
            System.out.println("sdasdasd in open not null");
            new ConfirmDialog(context, "Продолжить смотреть " + seriesProgress.number + " сезон?", v -> {
                playSeason(v);
            }, null);
        }
    }

    /**
     * The icon state comes from AppUtils.isFavorite by serial.id, so a loaded serial is needed;
     * OnClickPref calls this after every toggle.
     */
    private void updatePrefIcon()
    {
        prefButton.setImageResource( AppUtils.isFavorite(serial.id) ?
                                     R.drawable.ic_in_pref : R.drawable.ic_add_pref );
    }

    /**
     * Must run after setContentView in onCreate, since all these ids come from activity_serial.
     */
    private void findViews()
    {
        bannerView = findViewById(R.id.bannerView);
        dateView = findViewById(R.id.date);
        ratingView = findViewById(R.id.star);
        nameView = findViewById(R.id.name);
        posterView = findViewById(R.id.icon);
        screensLayout = findViewById(R.id.screens);
        descriptionView = findViewById(R.id.description);
        recomandsLayout = findViewById(R.id.recomands);
        prefButton = findViewById(R.id.pref);
    }

    /**
     * The related link goes in the same "id" extra that onCreate reads as the page URL, so a
     * related series is fetched and parsed by a new Serial activity the same way as this one.
     */
    private void openRelated(RelatedItem item, View v)
    {
        Intent i = new Intent(context, item.isSeries ? Serial.class : Film.class);
        i.putExtra("id", item.link);
        context.startActivity(i);
    }

    /**
     * Starts Player on the season stored in seriesProgress with its whole episode list; reached
     * only from the resume dialog in fillContent.
     */
    private void playSeason(View v)
    {
        // seriesProgress.number is 1-based, so season 3 reads seasons.get(2). The number itself, not the
        // index, goes into the "seson" extra.
        Season season = serial.seasons.get(seriesProgress.number - 1);

        Intent i = new Intent(context, Player.class);
        i.putExtra("id", serialId);
        i.putExtra("seson", seriesProgress.number);
        // The episode list travels as a Gson JSON string extra.
        i.putExtra("json", new Gson().toJson(season.episodes));
        i.putExtra("isFilm", false);
        context.startActivity(i);
    }

    /**
     * Maps the tapped label back to its URL. qualities holds only labels whose URL was non-null in
     * showQualityDialog, so index which picks the same entry. Example: an episode with only 360
     * and 720 URLs shows ["360","720"], and which 1 gives "720" and episode.urls.q720.
     */
    private void onQualityChosen(String[] qualities, Episode episode, boolean isDownload, DialogInterface dialog, int which)
    {
        String url = null;
        String quality = qualities[which];
        if(quality.equals("240"))
            url = episode.urls.q240;
        else if(quality.equals("360"))
            url = episode.urls.q360;
        else if(quality.equals("480"))
            url = episode.urls.q480;
        else if(quality.equals("720"))
            url = episode.urls.q720;
        else if(quality.equals("1080"))
            url = episode.urls.q1080;

        // A label outside the five known ones leaves url null, and then nothing happens.
        if(url == null)
            return;

        if(isDownload)
        {
            // The download is named from the series title, an underscore and the episode name.
            new DownloadHelper(context, url, serial.title + "_" + episode.name);
        }
        else
        {
            Intent player = new Intent(context, Player.class);
            // Besides the direct URL, the episode's season goes as playSeason sends it: id, 1-based
            // season number and the episode list.
            player.putExtra("url", url);
            player.putExtra("id", serialId);
            // Finds the season holding the episode to send its 1-based number and episode list. If
            // no season contains it, those extras are left out; if several do, the last match's
            // values are kept.
            for(Season season : serial.seasons)
                if(season.episodes.contains(episode))
                {
                    player.putExtra("seson", serial.seasons.indexOf(season) + 1);
                    player.putExtra("json", new Gson().toJson(season.episodes));
                }
            player.putExtra("isFilm", false);
            context.startActivity(player);
        }
    }

    /**
     * Episode names were listed in season order, so which indexes season.episodes directly.
     */
    private void onEpisodeChosen(Season season, boolean isDownload, DialogInterface dialog, int which)
    {
        showQualityDialog(season.episodes.get(which), isDownload);
    }

    /**
     * which is the tapped position in the list built from serial.seasons. Downloads go on to the
     * episode list. Playback starts Player on the whole season with which + 1 as its 1-based
     * number, so the third entry sends seson 3.
     */
    private void onSeasonChosen(boolean isDownload, DialogInterface dialog, int which)
    {
        if(isDownload)
        {
            showEpisodeDialog(serial.seasons.get(which), isDownload);
        }
        else
        {
            Season season = serial.seasons.get(which);
            Intent i = new Intent(context, Player.class);
            i.putExtra("id", serialId);
            i.putExtra("seson", which + 1);
            i.putExtra("json", new Gson().toJson(season.episodes));
            i.putExtra("isFilm", false);
            context.startActivity(i);
        }

    }

    /**
     * Lists only the qualities whose URL is set, lowest first; an episode with none gives an empty
     * list.
     */
    public void showQualityDialog(Episode episode, boolean isDownload)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        ArrayList<String> l = new ArrayList<String>();
        if(episode.urls.q240 != null)
            l.add("240");
        if(episode.urls.q360 != null)
            l.add("360");
        if(episode.urls.q480 != null)
            l.add("480");
        if(episode.urls.q720 != null)
            l.add("720");
        if(episode.urls.q1080 != null)
            l.add("1080");
        String[] qualities = l.toArray(new String[l.size()]);
        dialog.setItems(qualities, (dialog1, which) -> {
            onQualityChosen(qualities, episode, isDownload, dialog1, which);
        });
        dialog.create().show();
    }

    /**
     * One entry per episode, in list order, so onEpisodeChosen can use the tapped index.
     */
    public void showEpisodeDialog(Season season, boolean isDownload)
    {
        ArrayList<String> l = new ArrayList<String>();
        for(Episode episode : season.episodes)
            l.add(episode.name);
        String[] episodes = l.toArray(new String[0]);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setItems(episodes, (dialog1, which) -> {
            onEpisodeChosen(season, isDownload, dialog1, which);
        });
        dialog.create().show();
    }

    /**
     * Entry point of both dialog chains: isDownload is true from OnClickDownload and false from
     * OnClickOpenPlayer.
     */
    public void showSeasonDialog(boolean isDownload)
    {
        // Nothing to offer until the page has loaded.
        if(serial == null) return;
        ArrayList<String> l = new ArrayList<String>();
        for(Season season : serial.seasons)
            l.add(season.name);
        String[] seasons = l.toArray(new String[0]);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setItems(seasons, (dialog1, which) -> {
            onSeasonChosen(isDownload, dialog1, which);
        });
        dialog.create().show();
    }

    /*click region*/



    public void OnClickDownload(View v)
    {
        showSeasonDialog(true);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the task and closes the
     * activities above it, instead of stacking a new copy.
     */
    public void OnClickHome(View v)
    {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    public void OnClickOpenPlayer(View v)
    {
        showSeasonDialog(false);
    }

    public void OnClickPref(View v)
    {
        // savedSerial and serial are assigned only after a successful page load; before that the
        // tap does nothing.
        if(savedSerial == null) return;
        AppUtils.toggleFavorite(savedSerial);
        updatePrefIcon();
    }

    /**
     * The tapped view's content description selects the link. A missing description does nothing,
     * and an unmatched tag keeps the default link set first.
     */
    public void OnClickSocial(View v)
    {
        CharSequence description = v.getContentDescription();
        if(description == null) return;
        String tag = description.toString();

        String url = "https://www.instagram.com/example_user";
        if(tag.equals("VK"))
            url = "https://vk.com/example_user";
        else if(tag.equals("INSTAGRAM"))
            url = "https://www.instagram.com/example_user";
        else if(tag.equals("YOUTUBE"))
            url = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID";
        // Any exception from starting the viewer, such as no app handling ACTION_VIEW, is
        // swallowed.
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        catch(Exception e)
        {
        }
    }
    /*click region*/
    /*load info region*/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters here: the layout is set before findViews, context is set before any loader
        // uses it, and serialId and seriesProgress are read before SerialLoader starts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serial);

        HwAds.init(this);
        context = this;
        loadingDialog = new LoadingDialog(this, "");
        Bundle b = getIntent().getExtras();
        // The "id" extra is the full page URL, defaulting to an empty string if absent.
        serialId = b.getString("id", "");
        seriesProgress = MainActivity.findSeries(serialId);
        findViews();
        new SerialLoader().execute();
    }

    /**
     * Fetches the screenshot fragment for a news id and adds one image per element with class
     * lazys to screensLayout; SerialLoader starts it once the news id is known.
     */
    @SuppressLint("StaticFieldLeak")
    class PosterLoader extends AsyncTask<String, Integer, Document>
    {
        String newsId;
        PosterLoader(String newsId)
        {
            this.newsId = newsId;
        }

        @Override
        protected Document doInBackground(String... strings)
        {
            try
            {
                org.jsoup.Connection con = org.jsoup.Jsoup.connect(AppUtils.baseUrl + "/engine/ajax/getposters_serials.php?news_id=" + newsId);
                con.method(org.jsoup.Connection.Method.GET);
                return con.get();
            }
            catch(IOException e)
            {
                // A failed request yields null, and onPostExecute then adds nothing.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Document document)
        {
            if(document != null)
                for(Element el : document.getElementsByClass("lazys"))
                {
                    ImageView view = new ImageView(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    params.setMargins(5, 5, 5, 5);
                    view.setAdjustViewBounds(true);
                    view.setLayoutParams(params);
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setBackgroundResource(R.drawable.round_outline_image_3dp);
                    Picasso.get().load(el.attr("src")).into(view);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) view.setClipToOutline(true);
                    screensLayout.addView(view);
                }
        }
    }

    /**
     * Downloads and parses the series page. All parsing happens in onPostExecute on the main
     * thread, where it can write the activity's fields and views.
     */
    @SuppressLint("StaticFieldLeak")
    class SerialLoader extends AsyncTask<String, Integer, Document>
    {
        /**
         * Called at the end of every onPostExecute, success or not, to remove the loading dialog.
         */
        private void cancelLoading()
        {
            loadingDialog.dismiss();
            this.cancel(true);
        }

        @Override
        protected Document doInBackground(String... strings)
        {
            try
            {
                Log.e("kinogo_id_s", serialId);
                // serialId is the page URL itself. HTTP errors and non-HTML content types do not
                // throw here, so an error page is still returned and is then rejected by the
                // title-block check; maxBodySize 0 removes Jsoup's body size limit.
                org.jsoup.Connection con = org.jsoup.Jsoup.connect(serialId);
                con.ignoreContentType(true);
                con.ignoreHttpErrors(true);
                con.maxBodySize(0);
                con.userAgent(AppUtils.userAgent());
                return con.get();
            }
            catch(Exception e)
            {
                // Any failure, including a network error, gives null, which onPostExecute treats
                // as a failed load.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Document document)
        {
            // On a failed load, or a page without the title block, nothing is filled; only the
            // progress indicator is dismissed.
            if(document != null && !document.getElementsByClass("relatednews_title").isEmpty())
            {
                Element title = document.getElementsByClass("relatednews_title").get(0);
                // The news id comes from the element id, so selection_index_12345 gives 12345; it
                // keys the poster request, the favorite and serial.id.
                String newsId = title.getElementsByClass("selection_index").get(0).attr("id")
                                     .replace("selection_index_", "").trim();
                new PosterLoader(newsId).execute();
                savedSerial = new SavedSerial();

                savedSerial.id = newsId;
                savedSerial.isSerial = true;
                savedSerial.url = serialId;
                serial = new SerialDetails();
                serial.seasons = new ArrayList<>();
                serial.extraItems = new ArrayList<>();
                serial.related = new ArrayList<>();

                serial.id = newsId;
                serial.title = document.getElementsByClass("shortstorytitle").get(0).children().first().text();
                savedSerial.title = serial.title;
                // The rating text is parsed as an integer and bucketed in steps of 20 into one to
                // five stars: 55 gives three stars and 81 gives five.
                int rating = Integer.parseInt(document.getElementsByClass("current-rating").get(0).text());
                if(rating <= 20) serial.rating = "★";
                else if(rating <= 40) serial.rating = "★★";
                else if(rating <= 60) serial.rating = "★★★";
                else if(rating <= 80) serial.rating = "★★★★";
                else serial.rating = "★★★★★";
                savedSerial.rating = serial.rating;
                // The poster src is relative, so the base URL is prefixed.
                serial.poster = AppUtils.baseUrl + document.getElementsByClass("fullimg").get(0).children().first().child(0).child(0).attr("src");
                savedSerial.poster = serial.poster;

                String desc = document.getElementsByClass("quote").get(0).text();
                // Keeps the text from the "Год выпуска:" label onward; without the label the whole
                // quote block is kept.
                desc = desc.substring(Math.max(0, desc.indexOf("Год выпуска:")));

                // Each known label gets a newline before it, so every field shows on its own line
                // in dateView, which displays serial.info.
                desc = desc.replace("Страна:", "\nСтрана:")
                           .replace("Жанр:", "\nЖанр:")
                           .replace("Качество:", "\nКачество:")
                           .replace("Перевод:", "\nПеревод:")
                           .replace("Продолжительность:", "\nПродолжительность:")
                           .replace("Премьера:", "\nПремьера:")
                           .replace("Режиссер:", "\nРежиссер:")
                           .replace("В ролях:", "\nВ ролях:");
                serial.info = desc;
                savedSerial.description = desc;

                Element descElem = document.getElementsByClass("fullimg").get(0).children().first();
                descElem.removeClass("quote");
                serial.description = descElem.text();
                ArrayList<Element> relatedElems = document.getElementsByClass("ul_related");
                if(relatedElems.size() > 0)
                {
                    for(Element el : relatedElems.get(0).children())
                    {
                        RelatedItem item = new RelatedItem();
                        item.link = AppUtils.baseUrl + el.child(0).attr("href");
                        item.imageUrl = AppUtils.baseUrl + el.child(0).child(0).attr("src");
                        // A related entry counts as a series when its image alt text contains
                        // сезон), and openRelated uses this to pick Serial or Film.
                        item.isSeries = el.child(0).child(0).attr("alt").contains("сезон)");
                        serial.related.add(item);
                    }
                }
                // The player script lists seasons separated by "}]},{" and episodes by "},{"
                for(Element script : document.getElementsByTag("script"))
                {
                    Season season;
                    Episode episode;

                    // Only scripts containing .mp4 are parsed. Every such script appends its
                    // seasons, and the numbering restarts at 1 for each one.
                    String js = script.html();
                    if(!js.contains(".mp4")) continue;

                    // Text with no separator still yields one part, so a matching script always
                    // adds at least one season.
                    String[] seasonParts = js.split(Pattern.quote("}]},{"));
                    int cntSeason = 1;
                    for(String seasonPart : seasonParts)
                    {
                        season = new Season();
                        // Each name is the 1-based position followed by the sezon string; the
                        // season dialog shows these names.
                        season.name = cntSeason + " " + context.getString(R.string.sezon);
                        season.episodes = new ArrayList<Episode>();

                        String[] episodeParts = seasonPart.split(Pattern.quote("},{"));
                        int cntEpisode = 1;
                        for(String episodePart : episodeParts)
                        {
                            episode = new Episode();
                            episode.urls = new QualityUrls();
                            episode.name = cntEpisode + " " + context.getString(R.string.seria);
                            // Within an episode, fields are split on commas, so each quality entry
                            // of a comma-separated file list becomes its own field.
                            String[] fields = episodePart.split(Pattern.quote(","));
                            for(String field : fields)
                            {
                                // Example: the field "file":"[480p]X:hls:manifest.m3u8 or Y" is
                                // trimmed, loses the file prefix, keeps its first space-separated
                                // token and drops the manifest suffix. That leaves [480p]X, which
                                // is stored as q480 = X. A later field with the same tag
                                // overwrites the earlier value.
                                String value = field.trim().replace("\"file\":\"", "").split(" ")[0].replace(":hls:manifest.m3u8", "");
                                Log.e("kinogo_q_" + cntEpisode, value);
                                if(value.startsWith("[240p]"))
                                    episode.urls.q240 = value.split(" ")[0].replace("[240p]", "");
                                else if(value.startsWith("[360p]"))
                                    episode.urls.q360 = value.split(" ")[0].replace("[360p]", "");
                                else if(value.startsWith("[480p]"))
                                    episode.urls.q480 = value.split(" ")[0].replace("[480p]", "");
                                else if(value.startsWith("[720p]"))
                                    episode.urls.q720 = value.split(" ")[0].replace("[720p]", "");
                                else if(value.startsWith("[1080p]"))
                                    episode.urls.q1080 = value.split(" ")[0].replace("[1080p]", "");
                            }
                            season.episodes.add(episode);
                            cntEpisode++;
                        }
                        serial.seasons.add(season);
                        cntSeason++;
                    }
                }
                // Runs only after every field is set, since fillContent reads serial directly.
                fillContent();
            }
            // Reached on every outcome, so the loading dialog is dismissed even when the page
            // failed to load or lacked the title block.
            cancelLoading();
        }
    }
    /*load info region*/
}
