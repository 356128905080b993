/*
 * Shows one film's page. onCreate reads the page URL from the "id" extra, binds views and runs
 * FilmLoader, which fetches the page with Jsoup off the main thread. Back on the UI thread,
 * FilmLoader parses the title, rating, info, description, download links and related items into
 * details and into a favorites entry held in film. populateDetails then fills the views, while
 * PosterLoader separately fetches extra images by news id into the screens strip. Both details and
 * film stay null until a recognized page is parsed, so the download, player and favorite handlers
 * return early until then; the quality dialogs map the chosen label back to a link for
 * DownloadHelper or the Player activity.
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
import angry.developer.kino.standart.DownloadHelper;
import angry.developer.kino.standart.LoadingDialog;
import angry.developer.kinogo.AppUtils;
import angry.developer.kinogo.data.film.RelatedItem;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.banner.BannerView;
import com.squareup.picasso.Picasso;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import kinogo.by.app.R;

public class Film extends AppCompatActivity {
    BannerView bannerAd;
    private LoadingDialog loadingDialog;
    /**
     * Page URL received as the "id" extra, not the news id parsed from the page.
     */
    private String filmId;
    private Context context;
    /**
     * Assigned in the same FilmLoader branch as film, so a non-null film implies a non-null
     * details.
     */
    private angry.developer.kinogo.data.film.FilmDetails details;
    /**
     * Favorites entry built from the same page and passed to AppUtils.toggleFavorite.
     */
    private angry.developer.kinogo.data.saved.SavedSerial film;
    ImageView poster;
    TextView dateText;
    TextView ratingText;
    TextView nameText;
    TextView descriptionText;
    LinearLayout screensLayout;
    LinearLayout recommendedLayout;
    private ImageButton prefButton;

    /**
     * Fetches the page in doInBackground and parses it in onPostExecute, which runs on the UI
     * thread and may therefore touch views.
     */
    @SuppressLint("StaticFieldLeak")
    class FilmLoader extends AsyncTask<String, Integer, Document> {
        FilmLoader() {
        }

        /**
         * Called after the parsing branch for both outcomes, so a null result or an unfamiliar
         * page only closes the loading dialog.
         */
        private void cancelAndClose() {
            Film.this.loadingDialog.dismiss();
            cancel(true);
        }

        protected Document doInBackground(String... strs) {
            try {
                // filmId is the full page URL. ignoreHttpErrors returns error pages as documents
                // instead of throwing, maxBodySize(0) removes Jsoup's body size limit, and any
                // exception yields null.
                org.jsoup.Connection con = org.jsoup.Jsoup.connect(Film.this.filmId);
                con.ignoreContentType(true);
                con.ignoreHttpErrors(true);
                con.maxBodySize(0);
                con.userAgent(AppUtils.userAgent());
                return con.get();
            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(Document res) {
            // A page counts as a film page only if it has a relatednews_title element; any other
            // page leaves details and film null.
            if (res != null && !res.getElementsByClass("relatednews_title").isEmpty()) {
                // The news id is the id attribute of the first selection_index element with its
                // prefix removed; for example, selection_index_123 gives 123. It becomes film.id,
                // details.newsId and the PosterLoader query.
                String mainLink = res.getElementsByClass("relatednews_title").get(0).getElementsByClass("selection_index").get(0).attr("id").replace("selection_index_", "").trim();
                // PosterLoader is started before parsing continues and runs on its own; its images
                // go into screensLayout.
                new PosterLoader(mainLink).execute(new String[0]);
                Film.this.film = new angry.developer.kinogo.data.saved.SavedSerial();
                Film.this.film.id = mainLink;
                Film.this.film.isSerial = false;
                Film.this.film.url = Film.this.filmId;
                Film.this.details = new angry.developer.kinogo.data.film.FilmDetails();
                Film.this.details.qualities = new angry.developer.kinogo.data.film.QualityUrls();
                Film.this.details.screenUrls = new ArrayList();
                Film.this.details.relatedItems = new ArrayList();
                Film.this.details.newsId = mainLink;
                Film.this.details.title = res.getElementsByClass("shortstorytitle").get(0).children().first().text();
                Film.this.film.title = Film.this.details.title;
                // Rating is a percentage, shown as one to five stars
                int rating = Integer.parseInt(res.getElementsByClass("current-rating").get(0).text());
                if (rating <= 20) {
                    Film.this.details.rating = "★";
                } else if (rating <= 40) {
                    Film.this.details.rating = "★★";
                } else if (rating <= 60) {
                    Film.this.details.rating = "★★★";
                } else if (rating <= 80) {
                    Film.this.details.rating = "★★★★";
                } else {
                    Film.this.details.rating = "★★★★★";
                }
                Film.this.film.rating = Film.this.details.rating;
                // The src is treated as a path and prefixed with baseUrl.
                Film.this.details.posterUrl  = AppUtils.baseUrl + res.getElementsByClass("fullimg").get(0).children().first().child(0).child(0).attr("src");
                Film.this.film.poster = Film.this.details.posterUrl;
                // The text is cut at the first label and each later label starts a new line. If
                // that first label is missing, the whole text is kept.
                Film.this.details.info = res.getElementsByClass("quote").get(0).text().substring(Math.max(0, res.getElementsByClass("quote").get(0).text().indexOf("Год выпуска:"))).replace("Страна:", "\nСтрана:").replace("Жанр:", "\nЖанр:").replace("Качество:", "\nКачество:").replace("Перевод:", "\nПеревод:").replace("Продолжительность:", "\nПродолжительность:").replace("Премьера:", "\nПремьера:").replace("Режиссер:", "\nРежиссер:").replace("В ролях:", "\nВ ролях:");
                // The saved entry's description is this info block, not the plot text parsed
                // below.
                Film.this.film.description = Film.this.details.info;
                Element descElem = res.getElementsByClass("fullimg").get(0).children().first();
                // removeClass edits only descElem's own class attribute, and text() below still
                // gathers the text of all its descendants.
                descElem.removeClass("quote");
                Film.this.details.description = descElem.text();
                // Only the first screens element is read. A page without one leaves screenUrls
                // empty.
                ArrayList<Element> screenshotsElem = res.getElementsByClass("screens");
                if (screenshotsElem.size() > 0) {
                    Iterator<Element> it = screenshotsElem.get(0).children().iterator();
                    while (it.hasNext()) {
                        Film.this.details.screenUrls.add(it.next().attr("href"));
                    }
                }
                // Links are sorted by file-name suffix, and the first matching check wins.
                // Unmatched links are ignored, and a later link of the same quality overwrites an
                // earlier one.
                Iterator<Element> it2 = res.getElementsByAttribute("download").iterator();
                while (it2.hasNext()) {
                    // mainLink is reused here; its news-id value has already been copied into film
                    // and details.
                    mainLink = it2.next().attr("href");
                    if (mainLink.contains("240.mp4")) {
                        Film.this.details.qualities.q240 = mainLink;
                    } else if (mainLink.contains("360.mp4")) {
                        Film.this.details.qualities.q360 = mainLink;
                    } else if (mainLink.contains("480.mp4")) {
                        Film.this.details.qualities.q480 = mainLink;
                    } else if (mainLink.contains("720.mp4")) {
                        Film.this.details.qualities.q720 = mainLink;
                    } else if (mainLink.contains("1080.mp4")) {
                        Film.this.details.qualities.q1080 = mainLink;
                    }
                }
                // Only the first ul_related list is read. Each child needs a link whose first
                // child is an image, and both the link and the image path are prefixed with
                // baseUrl.
                ArrayList<Element> relatedElems = res.getElementsByClass("ul_related");
                if (relatedElems.size() > 0) {
                    Iterator<Element> it3 = relatedElems.get(0).children().iterator();
                    while (it3.hasNext()) {
                        Element relatedElem = it3.next();
                        RelatedItem item = new RelatedItem();
                        item.link = AppUtils.baseUrl + relatedElem.child(0).attr("href");
                        item.imageUrl = AppUtils.baseUrl + relatedElem.child(0).child(0).attr("src");
                        // If the alt text contains the season marker, a click on the item opens
                        // Serial instead of Film.
                        item.isSeries = relatedElem.child(0).child(0).attr("alt").contains("сезон)");
                        Film.this.details.relatedItems.add(item);
                    }
                }
                // Views are filled only after details is complete.
                Film.this.populateDetails();
            }
            cancelAndClose();
        }
    }

    /**
     * Fetches the extra images for one news id and appends them to screensLayout; it reads neither
     * details nor film.
     */
    @SuppressLint("StaticFieldLeak")
    class PosterLoader extends AsyncTask<String, Integer, Document> {
        String newsId;

        PosterLoader(String newsId) {
            this.newsId = newsId;
        }

        protected Document doInBackground(String... strs) {
            try {
                // Queries the images endpoint with the news id. Only IOException is caught, and it
                // yields null.
                org.jsoup.Connection con = org.jsoup.Jsoup.connect(AppUtils.baseUrl + "/engine/ajax/getposters.php?news_id=" + this.newsId);
                con.method(org.jsoup.Connection.Method.GET);
                return con.get();
            } catch (IOException e) {
                return null;
            }
        }

        protected void onPostExecute(Document res) {
            if (res != null) {
                Element elem;
                // Each lazys element becomes its own ImageView with equal weight and 5-pixel
                // margins, and Picasso loads its src asynchronously.
                Iterator<Element> it = res.getElementsByClass("lazys").iterator();
                while (it.hasNext()) {
                    elem = it.next();
                    ImageView screenshot = new ImageView(Film.this.context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    params.setMargins(5, 5, 5, 5);
                    screenshot.setAdjustViewBounds(true);
                    screenshot.setLayoutParams(params);
                    screenshot.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    screenshot.setBackgroundResource(R.drawable.round_outline_image_3dp);
                    Picasso.get().load(elem.attr("src")).into(screenshot);
                    // Clipping to the outline, available from API 21, makes the image follow the
                    // rounded background shape.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        screenshot.setClipToOutline(true);
                    }
                    Film.this.screensLayout.addView(screenshot);
                }
            }
        }
    }

    private void populateDetails() {
        boolean isLollipopOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        AdParam adParam = new AdParam.Builder().build();
        // The banner is requested only once a page has been parsed.
        this.bannerAd.loadAd(adParam);
        // Reads details.newsId, so it must run after details is set.
        updatePrefButton();
        this.dateText.setText(this.details.info);
        this.ratingText.setText(this.details.rating);
        this.nameText.setText(this.details.title);
        this.descriptionText.setText(this.details.description);
        Iterator<RelatedItem> it = this.details.relatedItems.iterator();
        while (it.hasNext()) {
            final RelatedItem item = it.next();
            // Each related item gets an inflated card, and a click on the card opens it through
            // openRelated.
            View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_recomand, null);
            ImageView icon = itemView.findViewById(R.id.icon);
            Picasso.get().load(item.imageUrl).into(icon);
            if (isLollipopOrAbove) {
                icon.setClipToOutline(true);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Film.this.openRelated(item, itemView);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(10, 10, 10, 10);
            icon.setAdjustViewBounds(true);
            icon.setLayoutParams(params);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            icon.setBackgroundResource(R.drawable.round_outline_image_3dp);
            this.recommendedLayout.addView(itemView);
        }
        // The main poster is loaded last, after the related cards are added.
        Picasso.get().load(this.details.posterUrl).into(this.poster);
        if (isLollipopOrAbove) {
            this.poster.setClipToOutline(true);
        }
    }

    private void updatePrefButton() {
        if (AppUtils.isFavorite(this.details.newsId)) {
            this.prefButton.setImageResource(R.drawable.ic_in_pref);
        } else {
            this.prefButton.setImageResource(R.drawable.ic_add_pref);
        }
    }

    /**
     * onPostExecute and populateDetails write to these views, so onCreate calls this before
     * starting FilmLoader.
     */
    private void bindViews() {
        this.bannerAd = findViewById(R.id.bannerView);
        this.dateText = findViewById(R.id.date);
        this.ratingText = findViewById(R.id.star);
        this.nameText = findViewById(R.id.name);
        this.poster = findViewById(R.id.icon);
        this.screensLayout = findViewById(R.id.screens);
        this.descriptionText = findViewById(R.id.description);
        this.recommendedLayout = findViewById(R.id.recomands);
        this.prefButton = findViewById(R.id.pref);
    }

    private void openRelated(RelatedItem item, View v) {
        // The target activity depends on isSeries, and the link is passed under the same "id" key
        // that onCreate reads.
        Intent intent = new Intent(this.context, item.isSeries ? Serial.class : Film.class);
        intent.putExtra("id", item.link);
        this.context.startActivity(intent);
    }

    private void onDownloadSelected(String[] options, DialogInterface dialog, int which) {
        String selected = options[which];
        // url starts as q240 and is kept when 240 is chosen. Example: with only q360 and q720 set,
        // options is [360, 720], so which 1 selects 720 and q720 is downloaded.
        String url = this.details.qualities.q240;
        if (selected.equals("360")) {
            url = this.details.qualities.q360;
        } else if (selected.equals("480")) {
            url = this.details.qualities.q480;
        } else if (selected.equals("720")) {
            url = this.details.qualities.q720;
        }
        new DownloadHelper(this.context, url, this.details.title);
    }

    private void onPlayerSelected(String[] options, DialogInterface dialog, int which) {
        String selected = options[which];
        // Stays null only for a label outside the five that OnClickOpenPlayer offers.
        String url = null;
        if (selected.equals("240")) {
            url = this.details.qualities.q240;
        } else if (selected.equals("360")) {
            url = this.details.qualities.q360;
        } else if (selected.equals("480")) {
            url = this.details.qualities.q480;
        } else if (selected.equals("720")) {
            url = this.details.qualities.q720;
        } else if (selected.equals("1080")) {
            url = this.details.qualities.q1080;
        }
        Log.e("kinogofilm", url);
        Intent intent = new Intent(this.context, Player.class);
        intent.putExtra("url", url);
        // The page URL, not the chosen video link, is passed as id.
        intent.putExtra("id", this.filmId);
        this.context.startActivity(intent);
    }

    /**
     * Does nothing until details are loaded. Only non-null qualities are offered, and 1080 is not
     * among them.
     */
    public void OnClickDownload(View v) {
        if (this.details == null) {
            return;
        }
        AlertDialog.Builder qualityDialog = new AlertDialog.Builder(this);
        ArrayList<String> availableQualities = new ArrayList();
        if (this.details.qualities.q240 != null) {
            availableQualities.add("240");
        }
        if (this.details.qualities.q360 != null) {
            availableQualities.add("360");
        }
        if (this.details.qualities.q480 != null) {
            availableQualities.add("480");
        }
        if (this.details.qualities.q720 != null) {
            availableQualities.add("720");
        }
        // If no quality link was found, the dialog opens with no items.
        final String[] options = availableQualities.toArray(new String[availableQualities.size()]);
        qualityDialog.setItems(options, (dialog, which) -> Film.this.onDownloadSelected(options, dialog, which));
        qualityDialog.create().show();
    }

    public void OnClickHome(View v) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Together these flags reuse a running MainActivity and finish the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void OnClickOpenPlayer(View v) {
        // Returns until FilmLoader has parsed a page.
        if (this.details == null) {
            return;
        }
        AlertDialog.Builder qualityDialog = new AlertDialog.Builder(this);
        ArrayList<String> availableQualities = new ArrayList();
        if (this.details.qualities.q240 != null) {
            availableQualities.add("240");
        }
        if (this.details.qualities.q360 != null) {
            availableQualities.add("360");
        }
        if (this.details.qualities.q480 != null) {
            availableQualities.add("480");
        }
        if (this.details.qualities.q720 != null) {
            availableQualities.add("720");
        }
        if (this.details.qualities.q1080 != null) {
            availableQualities.add("1080");
        }
        // Unlike the download dialog, this one offers 1080; onPlayerSelected maps each label back
        // to its link.
        final String[] options = availableQualities.toArray(new String[availableQualities.size()]);
        qualityDialog.setItems(options, (dialog, which) -> Film.this.onPlayerSelected(options, dialog, which));
        qualityDialog.create().show();
    }

    public void OnClickPref(View v) {
        // film is set only after a successful load; before that the tap does nothing. The icon is
        // refreshed afterwards to match the new state.
        if (this.film == null) {
            return;
        }
        AppUtils.toggleFavorite(this.film);
        updatePrefButton();
    }

    public void OnClickSocial(View v) {
        if (v.getContentDescription() != null) {
            // Same mapping as MainActivity.OnClickSocial: VK and YOUTUBE pick their own URL,
            // anything else keeps the default, and a failed launch is ignored.
            String social = v.getContentDescription().toString();
            String uriStr = "https://www.instagram.com/example_user";
            if (social.equals("VK")) {
                uriStr = "https://vk.com/example_user";
            } else if (!social.equals("INSTAGRAM") && social.equals("YOUTUBE")) {
                uriStr = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID";
            }
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(uriStr)));
            } catch (Exception e) {
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film);
        HwAds.init(this);

        // Set before any loader runs, because PosterLoader and populateDetails build views with
        // it.
        this.context = this;
        this.loadingDialog = new LoadingDialog(this, "");
        // The intent must carry extras; if the id key is missing, filmId becomes an empty string.
        this.filmId = getIntent().getExtras().getString("id", "");
        bindViews();
        // Started after bindViews so the views exist when onPostExecute runs.
        new FilmLoader().execute(new String[0]);
    }
}
