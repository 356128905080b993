/*
 * Runs the app's main screen: a list of videos, a strip of category tiles, a search box that
 * fetches server hints, a filter dialog and a bottom bar of animated buttons that lead to other
 * screens. Network work runs in the AsyncTask subclasses here and in VideoListTask and SearchTask,
 * which all meet through static fields such as filter, listMode, videoList, hasMore and gridView.
 * onCreate must run first: it fills appContext and activity, loads the stored user, settings and
 * search history, binds the views, and only then wires listeners and starts the list, category and
 * support loads. Most buttons play a short animation and do their real work in its end callback,
 * so navigation and reloads happen only after the animation finishes.
 */
package angry.developer.kino;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import angry.developer.kino.activitys.Account;
import angry.developer.kino.activitys.Channel;
import angry.developer.kino.activitys.Contacts;
import angry.developer.kino.activitys.LogIn;
import angry.developer.kino.activitys.Settings;
import angry.developer.kino.adapter.VideoAdapter;
import angry.developer.kino.builder.AdLoader;
import angry.developer.kino.builder.ContactLinkOpener;
import angry.developer.kino.builder.HtmlTextSetter;
import angry.developer.kino.builder.ImageLoader;
import angry.developer.kino.config.ApiConfig;
import angry.developer.kino.config.SearchTask;
import angry.developer.kino.config.SupportInfoTask;
import angry.developer.kino.config.VideoListTask;
import angry.developer.kino.dialog.ConfirmDialog;
import angry.developer.kino.dialog.DialogFactory;
import angry.developer.kino.dialog.IconPicker;
import angry.developer.kino.dialog.MessageDialog;
import angry.developer.kino.dialog.StarTintAnimator;
import angry.developer.kino.model2.Category;
import angry.developer.kino.model2.UserProfile;
import angry.developer.kino.model.entity.Movie;
import angry.developer.kino.model3.AppConfig;
import angry.developer.kino.model3.PlayerSettings;
import angry.developer.kino.model3.SearchFilter;
import angry.developer.kino.standart.LoadingDialog;
import angry.developer.kino.standart.PermissionRequester;
import angry.developer.kino.standart.SslConfigurer;
import angry.developer.kino.standart.ThreadPolicyConfigurer;
import angry.developer.kino.storage.AppFlagStorage;
import angry.developer.kino.storage.FavoritesStorage;
import angry.developer.kino.storage.FilterStorage;
import angry.developer.kino.storage.SearchHistoryStorage;
import angry.developer.kino.storage.SettingsStorage;
import angry.developer.kino.storage.UserStorage;
import angry.developer.kino.storage.WatchHistory;
import angry.developer.kino.model.Section;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * State is held in public static fields shared by this activity's listeners and the tasks it
 * starts, so it is usable only after one instance has run onCreate.
 */
public class MainActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Shared filter for list loads. The filter dialog edits it in place, while Home, category
     * tiles and submitted searches replace it with a fresh SearchFilter.
     */
    public static SearchFilter filter=null;
    /**
     * Which list is on screen. The scroll listener pages only for TV_LIST and TV_SEARCH and
     * returns early for FAVORITES; Favorite compares it with TV_LIST to decide whether to reload.
     */
    public static Section listMode;
    /**
     * Read here for urlSite and showADSInterCategory and never assigned in this class, so it must
     * be set before those reads run.
     */
    public static AppConfig appConfig;
    /**
     * Loaded from SettingsStorage in onCreate.
     */
    public static PlayerSettings appState;
    /**
     * Set to this activity in onCreate; the static dialog and the tasks here use it, together with
     * appContext, as their context.
     */
    public static Activity activity =null;
    public static Context appContext =null;
    public static int currentVersion = 51;
    /**
     * Bound in bindViews. Favorite swaps its adapter, and the scroll listener reads its last
     * visible position.
     */
    public static GridView gridView =null;
    /**
     * Loaded from UserStorage in onCreate. Account sends the user to LogIn while it is null and to
     * Account otherwise.
     */
    public static UserProfile userAccount =null;
    /**
     * Holder for the category tiles; CategoryLoader empties and refills it on every load.
     */
    public static LinearLayout categoryContainer =null;
    /**
     * Items behind the list. The scroll listener uses its size to find the last index, and
     * Favorite replaces it with the stored favorites.
     */
    public static ArrayList<Movie> videoList;
    /**
     * Loaded in onCreate. Search shows it as the dropdown when the box opens and skips the
     * dropdown when it is null.
     */
    public static ArrayList<String> searchHistory =null;
    /**
     * Gate for paging: while it is false the scroll listener never asks for another page.
     */
    public static boolean hasMore =false;
    /**
     * While false, onCreate loads the banner into adView; when true, that view is hidden instead.
     */
    public static boolean adsRemoved =false;
    /**
     * Fetches search suggestions for the text typed so far. The query comes through the
     * constructor, not the execute arguments, and a result is shown only if searchActive is still
     * true when it arrives.
     */
    @SuppressLint("StaticFieldLeak")
    class HintLoader extends AsyncTask<String , Integer , org.jsoup.Connection.Response >{

        /**
         * Raw text sent as the request body; empty by default.
         */
        String query="";

        public HintLoader(String query) {
            this.query = query;
        }

        @Override
        protected org.jsoup.Connection.Response doInBackground(String... objs) {
        // Any failure, including the exception Jsoup throws for an error HTTP status by default,
        // is caught. The loading dialog is dismissed and null is returned, which onPostExecute
        // treats as no suggestions.
        try {
            // URL built from the ApiConfig base and site names. The POST body is the plain query
            // text, not a form field.
            org.jsoup.Connection request = org.jsoup.Jsoup.connect(ApiConfig.baseUrl+"/"+ApiConfig.siteName+"/hs/VIDEO/HINT/");
            request.method(org.jsoup.Connection.Method.POST);
            request.header("Accept-Language", "*");
            request.requestBody(query);
            request.userAgent(ApiConfig.getDeviceUserAgent());
            return request.execute();
        }catch (Exception ex){
            LoadingDialog.dismiss();
        }
        return null;
        }

        @Override
        protected void onPostExecute(org.jsoup.Connection.Response resp) {
            // Runs on the UI thread. A null response means the request failed. searchActive turns
            // false once a search is submitted, so a late reply does not reopen the dropdown over
            // the results.
            if (resp!=null){if(searchActive) {
                // The body is read as a JSON array of strings. Each string becomes one row of a
                // simple dropdown adapter that replaces the previous one.
                ArrayList<String> items = new com.google.gson.Gson().fromJson(resp.body(), new com.google.gson.reflect.TypeToken<List<String>>() {
                }.getType());
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(appContext, android.R.layout.simple_dropdown_item_1line, items);
                searchText.setAdapter(adapter);
                searchText.showDropDown();
            }}
        }
    }

    /**
     * Loads the category list from the server and rebuilds the tile strip with staggered entry
     * animations.
     */
    @SuppressLint("StaticFieldLeak")
    class CategoryLoader extends AsyncTask<String , Integer , org.jsoup.Connection.Response >{

        @Override
        protected org.jsoup.Connection.Response doInBackground(String... objs) {
            try {
                // GET with no body; the response body is read later as a JSON array of Category
                // objects.
                org.jsoup.Connection request = org.jsoup.Jsoup.connect(ApiConfig.baseUrl+"/"+ApiConfig.siteName+"/hs/GENER/TYPES/");
                request.method(org.jsoup.Connection.Method.GET);
                request.header("Accept-Language", "*");
                request.userAgent(ApiConfig.getDeviceUserAgent());
                return request.execute();
            }catch (Exception ex){
                LoadingDialog.dismiss();
            }
            return null;
        }

        @Override
        protected void onPostExecute(org.jsoup.Connection.Response resp) {
            if (resp!=null){
                // Old tiles are removed first, so repeated loads from onCreate and then Home do
                // not stack duplicates.
                categoryContainer.removeAllViews();
                ArrayList<Category> categories= new com.google.gson.Gson().fromJson(resp.body(), new com.google.gson.reflect.TypeToken<List<Category>>(){}.getType());
                {
                    View page = LayoutInflater.from(appContext).inflate(kinogo.by.app.R.layout.item_type_40_appcolor, null);
                    ImageView icon = (ImageView) page.findViewById(kinogo.by.app.R.id.icon);
                    TextView name = (TextView) page.findViewById(kinogo.by.app.R.id.name);
                    new HtmlTextSetter(name, getString(kinogo.by.app.R.string.serials));
                    new ImageLoader(icon, kinogo.by.app.R.drawable.ic_serial);
                    // A long press only shows the tile's label in a toast. It returns true, so the
                    // normal click does not fire as well.
                    page.setOnLongClickListener((v)->{
                        Toast.makeText(appContext, getString(kinogo.by.app.R.string.only_serial), Toast.LENGTH_SHORT).show();
                        return true;
                    });
                    page.setOnClickListener((v) -> {
                        // The spin direction depends on where the icon rests. After the entry
                        // animation it sits at 360, so above 150 it spins back to 0 and then up to
                        // 360; otherwise it goes to 360 and then to 0. Either way the work runs
                        // after both 500 ms legs, about one second after the tap.
                        if (icon.getRotation() > 150f) {
                            icon.animate().rotation(0f).setDuration(500L).setListener(new AnimatorListenerAdapter(){
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    icon.animate().rotation(360f).setDuration(500L).setListener(new AnimatorListenerAdapter(){
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            // The new filter asks only for serials and replaces
                                            // any earlier filter, so genre, year and the other
                                            // choices are dropped. It is saved before the list
                                            // reload starts.
                                            SearchFilter sf = new SearchFilter();
                                            filter =sf;
                                            sf.onlySerial =true;
                                            FilterStorage.saveFilter(sf);
                                            new VideoListTask(false).execute();
                                            // An interstitial is shown only when the config
                                            // enables it, and only after the list load has been
                                            // started.
                                            if (appConfig.showADSInterCategory){
                                                AdLoader.showInterstitial(activity, appContext, "YOUR_INTERSTITIAL_AD_UNIT_ID");
                                            }
                                            // Stops whatever is still running on the icon's
                                            // animator once the reload has been started.
                                            icon.animate().cancel();
                                        }
                                    });
                                }
                            });
                        } else {
                            icon.animate().rotation(360f).setDuration(500L).setListener(new AnimatorListenerAdapter(){
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    icon.animate().rotation(0f).setDuration(500L).setListener(new AnimatorListenerAdapter(){
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            SearchFilter sf = new SearchFilter();
                                            filter =sf;
                                            sf.onlySerial =true;
                                            FilterStorage.saveFilter(sf);
                                            new VideoListTask(false).execute();
                                            if (appConfig.showADSInterCategory){
                                                AdLoader.showInterstitial(activity, appContext, "YOUR_INTERSTITIAL_AD_UNIT_ID");
                                            }
                                            icon.animate().cancel();
                                        }
                                    });
                                }
                            });
                        }});
                    categoryContainer.addView(page);
                    // The serials tile fades and spins in over 300 ms, the quickest in the strip.
                    page.animate().alpha(1f).setDuration(300L);
                    icon.animate().rotation(360f).setDuration(300L);
                }
                // Stagger for the server tiles: each one's entry takes 200 ms longer than the one
                // before.
                long step=200L;
                for (Category item : categories) {
                    View page = LayoutInflater.from(appContext).inflate(kinogo.by.app.R.layout.item_type_40_appcolor, null);
                    ImageView icon = (ImageView) page.findViewById(kinogo.by.app.R.id.icon);
                    TextView name = (TextView) page.findViewById(kinogo.by.app.R.id.name);
                    new HtmlTextSetter(name, item.name);
                    new ImageLoader(icon, item.icon);
                    page.setOnLongClickListener((v)->{
                    Toast.makeText(appContext, item.name, Toast.LENGTH_SHORT).show();
                        return true;
                    });
                    // Same two-leg spin as the serials tile, with the direction picked from the
                    // icon's current rotation.
                    page.setOnClickListener((v) -> {
                        if (icon.getRotation() > 150f) {
                            icon.animate().rotation(0f).setDuration(500L).setListener(new AnimatorListenerAdapter(){
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    icon.animate().rotation(360f).setDuration(500L).setListener(new AnimatorListenerAdapter(){
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            // Picking a category starts a fresh filter that holds
                                            // only this Category as gener, so earlier filter
                                            // choices are lost. This path shows no interstitial.
                                            SearchFilter sf = new SearchFilter();
                                            filter =sf;
                                            sf.gener =item;
                                            FilterStorage.saveFilter(sf);
                                            new VideoListTask(false).execute();
                                            icon.animate().cancel();
                                        }
                                    });
                                }
                            });
                        } else {
                            icon.animate().rotation(360f).setDuration(500L).setListener(new AnimatorListenerAdapter(){
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    icon.animate().rotation(0f).setDuration(500L).setListener(new AnimatorListenerAdapter(){
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            SearchFilter sf = new SearchFilter();
                                            filter =sf;
                                            sf.gener =item;
                                            FilterStorage.saveFilter(sf);
                                            new VideoListTask(false).execute();
                                            icon.animate().cancel();
                                        }
                                    });
                                }
                            });
                        }});
                    categoryContainer.addView(page);
                    // Worked example: the first category gets 200 + 300 = 500 ms, the second 700
                    // ms and the third 900 ms, so the tiles appear one after another.
                    long duration = step + 300L;
                    page.animate().alpha(1f).setDuration(duration);
                    icon.animate().rotation(360f).setDuration(duration);
                    step+=200L;
                }
            }
            this.cancel(true);
        }
    }

    /**
     * Opens the contacts screen through Support and stores the social flag. On later starts
     * onCreate then shows the rate prompt if not yet rated, or nothing.
     */
    private void onSocialPromptAccept(View v){
        Support(null);
        AppFlagStorage.setSocialEnabled(true);
    }

    /**
     * Same steps as onSocialPromptAccept; this one is wired to the prompt shown when neither flag
     * is set.
     */
    private void onSocialPromptDefault(View v){
        Support(null);
        AppFlagStorage.setSocialEnabled(true);
    }

    /**
     * Must run after bindViews: it touches the bottom bar icons and the search box, which are null
     * until bound.
     */
    private void setupListeners() {
        resetIconAnimations();
        // A single column makes the grid act as a vertical list.
        gridView.setNumColumns(1);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener(){
            public void onScroll(AbsListView view,int firstVisibleItem ,int visibleItemCount,int totalItemCount) { }
            // The paging check runs on scroll state changes rather than every scroll frame, so it
            // fires when the user starts, flings or stops scrolling.
            public void onScrollStateChanged(AbsListView view,int scrollState) {
                if (listMode == Section.FAVORITES) return;
                if (!hasMore) return;

                // Example: with 20 items lastIndex is 19, and a page is requested once position 19
                // is visible. With 0 or 1 items lastIndex is at most 0, so nothing is requested.
                int lastIndex = videoList.size() - 1;
                if (lastIndex <= 0) return;

                if (gridView.getLastVisiblePosition() == lastIndex) {
                    if (listMode == Section.TV_LIST) {
                        // Only the two paged modes load more. The true argument marks a follow-on
                        // page request, unlike the false used for fresh loads elsewhere.
                        new VideoListTask(true).execute();
                    } else if (listMode == Section.TV_SEARCH) {
                        // Paging a search reuses searchQuery, the last submitted text, not what is
                        // currently typed.
                        new SearchTask(appContext, searchQuery, true).execute();
                    }
                }
            }
        });

        searchText.setOnEditorActionListener((view,actionId,event)->onSearchEditorAction(view,actionId,event));
        searchText.setOnItemClickListener((parent,view,position,id)->onSearchItemClick(parent,view,position,id));

        searchText.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable editable) { }
            public void beforeTextChanged(CharSequence sequence,int start,int count,int after) { }
            // While searchActive is true, every change that leaves two or more non-blank
            // characters starts its own hint request. One character or only spaces sends nothing.
            public void onTextChanged(CharSequence sequence,int start,int before,int count) {
                if (sequence.toString().trim().length()>1) {
                    if(searchActive){new MainActivity.HintLoader(sequence.toString()).execute();}
                }
            }
        });
    }
    /**
     * Must run before anything reads these fields. findViewById returns null for an id missing
     * from activity_main.
     */
    private void bindViews(){ filterIcon=findViewById(kinogo.by.app.R.id.filterIcon); categoryContainer=findViewById(kinogo.by.app.R.id.categoryes); gridView=findViewById(kinogo.by.app.R.id.listView); settingsLayout=findViewById(kinogo.by.app.R.id.settingsLayout); supportLayout=findViewById(kinogo.by.app.R.id.support); homeLayout=findViewById(kinogo.by.app.R.id.home); accountLayout=findViewById(kinogo.by.app.R.id.account); favoriteLayout=findViewById(kinogo.by.app.R.id.favorite); settingsIcon=findViewById(kinogo.by.app.R.id.settingsIcon); supportIcon=findViewById(kinogo.by.app.R.id.supportIcon); homeIcon=findViewById(kinogo.by.app.R.id.homeIcon); accountIcon=findViewById(kinogo.by.app.R.id.accountIcon); favoriteIcon=findViewById(kinogo.by.app.R.id.favoriteIcon); inputSearchLayout=findViewById(kinogo.by.app.R.id.inputSearch); searchText=findViewById(kinogo.by.app.R.id.searchText); }
    /**
     * Replays the bottom bar intro. Listeners left by earlier clicks are cleared first so their
     * end callbacks do not fire, and the five bar items are hidden before fading back in.
     */
    private void resetIconAnimations(){ favoriteIcon.animate().setListener(null); accountIcon.animate().setListener(null); homeIcon.animate().setListener(null); supportIcon.animate().setListener(null); settingsIcon.animate().setListener(null); favoriteIcon.clearAnimation(); accountIcon.clearAnimation(); homeIcon.clearAnimation(); supportIcon.clearAnimation(); settingsIcon.clearAnimation(); favoriteLayout.setAlpha(0f); accountLayout.setAlpha(0f); homeLayout.setAlpha(0f); supportLayout.setAlpha(0f); settingsLayout.setAlpha(0f);
        // homeIcon's rotation is the shared state for the whole bar. Above 300 means the last run
        // left the icons at 360, so this run spins them back to 0, favorite first; otherwise they
        // spin to 360, settings first. Durations step from 1000 to 3000 ms by 500 ms.
        if (homeIcon.getRotation()>300f) {
            favoriteIcon.animate().rotation(0f).setDuration(1000L); accountIcon.animate().rotation(0f).setDuration(1500L); homeIcon.animate().rotation(0f).setDuration(2000L); supportIcon.animate().rotation(0f).setDuration(2500L); settingsIcon.animate().rotation(0f).setDuration(3000L); favoriteLayout.animate().alpha(1f).setDuration(1000L); accountLayout.animate().alpha(1f).setDuration(1500L); homeLayout.animate().alpha(1f).setDuration(2000L); supportLayout.animate().alpha(1f).setDuration(2500L); settingsLayout.animate().alpha(1f).setDuration(3000L);
        } else {
            settingsIcon.animate().rotation(360f).setDuration(1000L); supportIcon.animate().rotation(360f).setDuration(1500L); homeIcon.animate().rotation(360f).setDuration(2000L); accountIcon.animate().rotation(360f).setDuration(2500L); favoriteIcon.animate().rotation(360f).setDuration(3000L); settingsLayout.animate().alpha(1f).setDuration(1000L); supportLayout.animate().alpha(1f).setDuration(1500L); homeLayout.animate().alpha(1f).setDuration(2000L); accountLayout.animate().alpha(1f).setDuration(2500L); favoriteLayout.animate().alpha(1f).setDuration(3000L);
        } }

    /**
     * Offers to reopen the last watched video in a dialog. It is static and built on appContext
     * and appConfig, so it works only after onCreate has run. A null movie returns without showing
     * anything.
     */
    public static void showLastVideoDialog(Movie movie){
        if (movie==null) return;
        View view = LayoutInflater.from(appContext).inflate(kinogo.by.app.R.layout.dialog_last_video,null);
        TextView text = (TextView) view.findViewById(kinogo.by.app.R.id.text);
        Button ok = (Button) view.findViewById(kinogo.by.app.R.id.ok);
        Button cancel  = (Button) view.findViewById(kinogo.by.app.R.id.cancel);
        TextView translate = (TextView) view.findViewById(kinogo.by.app.R.id.translate);
        TextView date = (TextView) view.findViewById(kinogo.by.app.R.id.date);
        TextView name = (TextView) view.findViewById(kinogo.by.app.R.id.name);
        ImageView icon = (ImageView) view.findViewById(kinogo.by.app.R.id.icon);
        LinearLayout parent = (LinearLayout) view.findViewById(kinogo.by.app.R.id.parent);
        ImageView star1 = (ImageView) view.findViewById(kinogo.by.app.R.id.star1);
        ImageView star2 = (ImageView) view.findViewById(kinogo.by.app.R.id.star2);
        ImageView star3 = (ImageView) view.findViewById(kinogo.by.app.R.id.star3);
        ImageView star4 = (ImageView) view.findViewById(kinogo.by.app.R.id.star4);
        ImageView star5 = (ImageView) view.findViewById(kinogo.by.app.R.id.star5);
        TextView quality = (TextView) view.findViewById(kinogo.by.app.R.id.quality);
        TextView time = (TextView) view.findViewById(kinogo.by.app.R.id.time);
        LinearLayout groupTranslate = (LinearLayout) view.findViewById(kinogo.by.app.R.id.groupTranslate);
        LinearLayout groupTime = (LinearLayout) view.findViewById(kinogo.by.app.R.id.groupTime);
        LinearLayout groupQuality = (LinearLayout) view.findViewById(kinogo.by.app.R.id.groupQuality);
        // The icon path is relative, so it is joined to appConfig.urlSite.
        new ImageLoader(icon,appConfig.urlSite+movie.icon);
        new HtmlTextSetter(name,movie.name);
        new HtmlTextSetter(translate,movie.translate);
        new HtmlTextSetter(quality,movie.quality);
        new HtmlTextSetter(time,movie.time);
        new HtmlTextSetter(date,Integer.toString(movie.date));
        new HtmlTextSetter(text,appContext.getResources().getString(kinogo.by.app.R.string.is_last_showed_content_reopen_ask));
        // Stars are shown up to the rating: rate 3 shows star1 to star3. star5 needs exactly 5, so
        // a rate above 5 shows only four.
        star1.setVisibility(movie.rate>0?View.VISIBLE:View.GONE);
        star2.setVisibility(movie.rate>1?View.VISIBLE:View.GONE);
        star3.setVisibility(movie.rate>2?View.VISIBLE:View.GONE);
        star4.setVisibility(movie.rate>3?View.VISIBLE:View.GONE);
        star5.setVisibility(movie.rate==5?View.VISIBLE:View.GONE);
        // Staggered fade-in, each star 300 ms slower than the last. Stars set to GONE still
        // animate but stay out of the layout.
        star1.animate().alpha(1.0f).setDuration(300);
        star2.animate().alpha(1.0f).setDuration(600);
        star3.animate().alpha(1.0f).setDuration(900);
        star4.animate().alpha(1.0f).setDuration(1200);
        star5.animate().alpha(1.0f).setDuration(1500);
        icon.animate().alpha(1.0f).setDuration(900);
        name.animate().alpha(1.0f).setDuration(1200);
        date.animate().alpha(1.0f).setDuration(1200);
        groupTranslate.animate().alpha(1.0f).setDuration(1500);
        groupQuality.animate().alpha(1.0f).setDuration(1800);
        groupTime.animate().alpha(1.0f).setDuration(2100);
        AlertDialog dialog = DialogFactory.create(appContext,view);
        // Declining fades the view out over 500 ms, then closes the dialog and saves null as the
        // last video.
        cancel.setOnClickListener((clicked)->{ view.animate().alpha(0f).setDuration(500L).setListener(new AnimatorListenerAdapter(){public void onAnimationEnd(Animator animation) { super.onAnimationEnd(animation); dialog.cancel(); WatchHistory.saveLastVideo(null);}}); });
        // Accepting closes the dialog at once and opens Channel, passing the video's id and isFilm
        // flag as extras.
        ok.setOnClickListener((clicked)->{dialog.cancel(); appContext.startActivity(new Intent(appContext, Channel.class).putExtra("id",movie.id).putExtra("isFilm",movie.isFilm)); });
        view.animate().alpha(1.0f).setDuration(500L);
        dialog.show();
    }

    /**
     * Submits a search from the keyboard's search action. searchActive is turned off first, so a
     * hint that arrives afterwards does not reopen the dropdown.
     */
    private boolean onSearchEditorAction(android.widget.TextView view,int actionId,android.view.KeyEvent event){
        if(actionId==EditorInfo.IME_ACTION_SEARCH){
            searchActive=false;
            String q=view.getText().toString().trim();
            // A one-character query is not sent, but the box still closes. Submitting resets the
            // filter to empty, stores the query in history and starts a fresh search.
            if(q.length()>1){
                searchQuery=q;
                filter=new SearchFilter();
                SearchHistoryStorage.addSearchQuery(q);
                new SearchTask(appContext,searchQuery,false).execute();
            }
            CancelSearch(null);
            // Returning true tells the text view the action was handled. Other actions return
            // false and keep their default handling.
            return true;
        }
        return false;
    }

    /**
     * Runs when a dropdown row, either a hint or a history entry, is picked. The field's text is
     * read and sent through the same steps as a typed search.
     */
    private void onSearchItemClick(android.widget.AdapterView parent,android.view.View view,int position,long id){
        searchActive=false;
        String q=searchText.getText().toString().trim();
        if(q.length()>1){
            searchQuery=q;
            filter=new SearchFilter();
            SearchHistoryStorage.addSearchQuery(q);
            new SearchTask(appContext,q,false).execute();
        }
        CancelSearch(null);
    }

    /**
     * Cancel handler for the genre field. It nulls that part of the shared filter in place, shows
     * the placeholder label again and empties the icon. The three handlers below do the same for
     * country, quality and translate.
     */
    private void clearGenre(TextView name,ImageView icon,View view){
        filter.gener = null;
        new HtmlTextSetter(name, getString(kinogo.by.app.R.string.gener));
        icon.setImageDrawable(null);
    }

    private void clearCountry(TextView name,ImageView icon,View view){
        filter.country = null;
        new HtmlTextSetter(name, getString(kinogo.by.app.R.string.country));
        icon.setImageDrawable(null);
    }

    private void clearQuality(TextView name,ImageView icon,View view){
        filter.quality = null;
        new HtmlTextSetter(name, getString(kinogo.by.app.R.string.quality));
        icon.setImageDrawable(null);
    }

    private void clearTranslate(TextView name,ImageView icon,View view){
        filter.translate = null;
        new HtmlTextSetter(name, getString(kinogo.by.app.R.string.translate));
        icon.setImageDrawable(null);
    }

    /**
     * Cancel for the filter dialog: it closes after a 500 ms fade. Edits already made stay in
     * filter, because the dialog changes it directly.
     */
    private void fadeOutAndDismiss(View contentLayout,AlertDialog dialog,View view){
        contentLayout.animate().alpha(0f).setDuration(500L).setListener(new AnimatorListenerAdapter(){
            public void onAnimationEnd(Animator animation){super.onAnimationEnd(animation);dialog.cancel();}
        });
    }

    /**
     * Copies the year, rating and checkbox values into the shared filter, then reloads the list
     * once the dialog has faded out.
     */
    private void applyFilter(EditText yearText,ImageView yearCancel,StarTintAnimator starAnim,CheckBox onlySerial,CheckBox onlyFilms,View contentLayout,AlertDialog dialog,View view){
        try{
            // Example: "25" lies between 1 and 1000, so it becomes the current year; "2010" stays
            // 2010; "1" and "0" pass unchanged. Empty or non-numeric text throws, and the year
            // cancel button is clicked instead, which sets year to -1 and clears the box.
            int year=Integer.parseInt(yearText.getText().toString());
            if(year>1&&year<1000) year=Calendar.getInstance().get(Calendar.YEAR);
            filter.year=year;
            yearText.setText(Integer.toString(year));
        }catch(Exception e){yearCancel.callOnClick();}
        // A negative star level is stored as 0.
        filter.rate=Math.max(starAnim.level,0);
        filter.onlySerial=onlySerial.isChecked();
        filter.onlyFilms=onlyFilms.isChecked();
        // The optional interstitial, the dialog close and the reload all run only after the 500 ms
        // fade completes.
        contentLayout.animate().alpha(0f).setDuration(500L).setListener(new AnimatorListenerAdapter(){
            public void onAnimationEnd(Animator animation){
                super.onAnimationEnd(animation);
                if(appConfig.showADSInterCategory){AdLoader.showInterstitial(activity,appContext,"YOUR_INTERSTITIAL_AD_UNIT_ID");}
                dialog.cancel();
                new VideoListTask(false).execute();
            }
        });
    }

    /**
     * Sends the task to the background instead of finishing, so the activity and its static state
     * stay alive.
     */
    private void minimizeApp(View view){
        moveTaskToBack(true);
    }

    /**
     * True while the search box should fetch hints. Search sets it, and submitting a search clears
     * it.
     */
    private boolean searchActive = true;
    LinearLayout settingsLayout,supportLayout,homeLayout,accountLayout,favoriteLayout,inputSearchLayout;
    ImageView settingsIcon,supportIcon,homeIcon,accountIcon,favoriteIcon,filterIcon;
    AutoCompleteTextView searchText;
    /**
     * Last submitted query; paging of search results reuses it.
     */
    String searchQuery;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: appContext and activity are set before the stores and tasks that read
        // them, views are bound before setupListeners and the banner lookup, and the first loads
        // start only after the listeners exist.
        super.onCreate(savedInstanceState);
        setContentView(kinogo.by.app.R.layout.activity_main);
        new PermissionRequester(this, this);
        new ThreadPolicyConfigurer();
        appContext=this;
        this.activity=this;
        SslConfigurer.installTrustManager();
        AdLoader.init(this);
        userAccount= UserStorage.getUser();
        appState =SettingsStorage.getSettings();
        searchHistory =SearchHistoryStorage.getSearchHistory();
        bindViews();
        if (!adsRemoved) {
            AdView adView = findViewById(kinogo.by.app.R.id.adView);
            AdLoader.loadBanner(adView);
        } else {
            findViewById(kinogo.by.app.R.id.adView).setVisibility(View.GONE);
        }
        setupListeners();
        // Three independent background loads start together: support info, the first page of
        // videos with the false flag, and the category strip.
        new SupportInfoTask().execute();
        new VideoListTask(false).execute();
        new CategoryLoader().execute();
        // The startup prompt is chosen from two stored flags. Rated but not social asks the user
        // to follow; social but not rated asks for a store rating; neither set asks to follow;
        // both set shows nothing.
        boolean social = AppFlagStorage.isSocialEnabled();
        boolean rated = AppFlagStorage.isRated();
        if (rated && !social) {
            new ConfirmDialog(appContext, getString(kinogo.by.app.R.string.segui_noi_in_social),
                    (v) -> onSocialPromptAccept(v),
                    null);
        } else if (!rated && social) {
            new ConfirmDialog(appContext, getString(kinogo.by.app.R.string.send_rate),
                    (v) -> {
                        // Accepting opens the store page and stores the rated flag at once,
                        // whether or not a rating is actually left.
                        new ContactLinkOpener(appContext, "https://play.google.com/store/apps/details?id=kinogo.by.app");
                        AppFlagStorage.setRated(true);
                    },
                    null);
        } else if (!rated && !social) {
            new ConfirmDialog(appContext, getString(kinogo.by.app.R.string.segui_noi_in_social),
                    (v) -> onSocialPromptDefault(v),
                    null);
        }
    }
    @Override
    public void onBackPressed(){
        new ConfirmDialog(appContext, getString(kinogo.by.app.R.string.close_app),
                (v)-> minimizeApp(v),
                null);
    }

    /**
     * Returns to the unfiltered list: the filter is replaced with an empty one and saved, then
     * videos and categories reload.
     */
    public void Home(View view) {
        resetIconAnimations();
        SearchFilter sf = new SearchFilter();
        filter =sf;
        FilterStorage.saveFilter(sf);
        new VideoListTask(false).execute();
        new CategoryLoader().execute();
    }
    @SuppressLint("SetTextI18n")
    public void Filter(View view) {
        SearchFilter sf = filter == null ? new SearchFilter() : filter;
        filter = sf;

        View content = LayoutInflater.from(appContext).inflate(kinogo.by.app.R.layout.dialog_filter, null);

        Button ok = content.findViewById(kinogo.by.app.R.id.ok);
        Button cancel = content.findViewById(kinogo.by.app.R.id.cancel);

        LinearLayout generLayout = content.findViewById(kinogo.by.app.R.id.generLayout);
        LinearLayout countryLayout = content.findViewById(kinogo.by.app.R.id.countryLayout);
        LinearLayout qualityLayout = content.findViewById(kinogo.by.app.R.id.qualityLayout);
        LinearLayout translateLayout = content.findViewById(kinogo.by.app.R.id.translateLayout);
        LinearLayout yearLayout = content.findViewById(kinogo.by.app.R.id.yearLayout);
        LinearLayout starLayout = content.findViewById(kinogo.by.app.R.id.starLayout);

        ImageView generIcon = content.findViewById(kinogo.by.app.R.id.generIcon);
        ImageView countryIcon = content.findViewById(kinogo.by.app.R.id.countryIcon);
        ImageView qualityIcon = content.findViewById(kinogo.by.app.R.id.qualityIcon);
        ImageView translateIcon = content.findViewById(kinogo.by.app.R.id.translateIcon);

        TextView generText = content.findViewById(kinogo.by.app.R.id.generText);
        TextView countryText = content.findViewById(kinogo.by.app.R.id.countryText);
        TextView qualityText = content.findViewById(kinogo.by.app.R.id.qualityText);
        TextView translateText = content.findViewById(kinogo.by.app.R.id.translateText);
        EditText yearText = content.findViewById(kinogo.by.app.R.id.yearText);

        ImageView generCancel = content.findViewById(kinogo.by.app.R.id.generCancel);
        ImageView countryCancel = content.findViewById(kinogo.by.app.R.id.countryCancel);
        ImageView qualityCancel = content.findViewById(kinogo.by.app.R.id.qualityCancel);
        ImageView translateCancel = content.findViewById(kinogo.by.app.R.id.translateCancel);
        ImageView yearCancel = content.findViewById(kinogo.by.app.R.id.yearCancel);

        CheckBox onlySerial = content.findViewById(kinogo.by.app.R.id.onlySerial);
        CheckBox onlyFilms = content.findViewById(kinogo.by.app.R.id.onlyFilms);
        TextView clear=content.findViewById(kinogo.by.app.R.id.clear);

        ImageView star1 = content.findViewById(kinogo.by.app.R.id.star1);
        ImageView star2 = content.findViewById(kinogo.by.app.R.id.star2);
        ImageView star3 = content.findViewById(kinogo.by.app.R.id.star3);
        ImageView star4 = content.findViewById(kinogo.by.app.R.id.star4);
        ImageView star5 = content.findViewById(kinogo.by.app.R.id.star5);

        // Controls start from the current filter, so reopening the dialog shows earlier choices.
        onlySerial.setChecked(filter.onlySerial);
        onlyFilms.setChecked(filter.onlyFilms);

        // Each unset field shows its placeholder label and gets a null icon.
        new HtmlTextSetter(generText, filter.gener != null ? filter.gener.name : getString(kinogo.by.app.R.string.gener));
        new ImageLoader(generIcon, filter.gener != null ? filter.gener.icon : null);
        new HtmlTextSetter(countryText, filter.country != null ? filter.country.name : getString(kinogo.by.app.R.string.country));
        new ImageLoader(countryIcon, filter.country != null ? filter.country.icon : null);
        new HtmlTextSetter(qualityText, filter.quality != null ? filter.quality.name : getString(kinogo.by.app.R.string.quality));
        new ImageLoader(qualityIcon, filter.quality != null ? filter.quality.icon : null);
        new HtmlTextSetter(translateText, filter.translate != null ? filter.translate.name : getString(kinogo.by.app.R.string.translate));
        new ImageLoader(translateIcon, filter.translate != null ? filter.translate.icon : null);

        StarTintAnimator starAnim = new StarTintAnimator(
                appContext,
                star1,
                star2,
                star3,
                star4,
                star5
        );

        // Tapping star N sets the rating to N and tints the stars up to it. Only Clear brings the
        // rating back to 0.
        star1.setOnClickListener((v) -> {
            int next = 1;
            starAnim.animateToLevel(next);
            filter.rate = next;
        });

        star2.setOnClickListener((v) -> {
            int next = 2;
            starAnim.animateToLevel(next);
            filter.rate = next;
        });

        star3.setOnClickListener((v) -> {
            int next = 3;
            starAnim.animateToLevel(next);
            filter.rate = next;
        });

        star4.setOnClickListener((v) -> {
            int next = 4;
            starAnim.animateToLevel(next);
            filter.rate = next;
        });

        star5.setOnClickListener((v) -> {
            int next = 5;
            starAnim.animateToLevel(next);
            filter.rate = next;
        });

        // Clear clicks each cancel button so labels, icons and the year box reset, then replaces
        // filter with a new one and saves it. The cancel clicks edit the old object, which is then
        // dropped.
        clear.setOnClickListener((v)->{
            generCancel.callOnClick();
            countryCancel.callOnClick();
            qualityCancel.callOnClick();
            translateCancel.callOnClick();
            yearCancel.callOnClick();
            onlySerial.setChecked(false);
            onlyFilms.setChecked(false);
            starAnim.animateToLevel(0);
            SearchFilter newFilter = new SearchFilter();
            filter =newFilter;
            FilterStorage.saveFilter(newFilter);
        });

        // A year of -1 stands for none, and the year box is cleared to match.
        yearCancel.setOnClickListener((v) -> {
            filter.year = -1;
            yearText.setText("");
        });

        generCancel.setOnClickListener((v)->clearGenre(generText, generIcon, v));
        countryCancel.setOnClickListener((v)->clearCountry(countryText, countryIcon, v));
        qualityCancel.setOnClickListener((v)->clearQuality(qualityText, qualityIcon, v));
        translateCancel.setOnClickListener((v)->clearTranslate(translateText, translateIcon, v));

        generLayout.setOnClickListener((v)->{
            // Each picker opens IconPicker with a kind key. The tapped row's position selects the
            // matching entry in holder.items, which is copied into the filter and shown before the
            // picker closes.
            IconPicker.IconPickerHolder holder = new IconPicker().showIconPicker(appContext, "GENER");
            holder.grid.setOnItemClickListener((parent, item, position, id) -> {
                filter.gener = holder.items.get(position);
                generText.setText(filter.gener.name);
                new ImageLoader(generIcon, filter.gener.icon);
                holder.dialog.cancel();
            });
            holder.dialog.show();
        });

        countryLayout.setOnClickListener((v)->{
            IconPicker.IconPickerHolder holder = new IconPicker().showIconPicker(appContext, "COUNTRY");
            holder.grid.setOnItemClickListener((parent, item, position, id) -> {
                filter.country = holder.items.get(position);
                countryText.setText(filter.country.name);
                new ImageLoader(countryIcon, filter.country.icon);
                holder.dialog.cancel();
            });
            holder.dialog.show();
        });

        qualityLayout.setOnClickListener((v)->{
            IconPicker.IconPickerHolder holder = new IconPicker().showIconPicker(appContext, "QUALITY");
            holder.grid.setOnItemClickListener((parent, item, position, id) -> {
                filter.quality = holder.items.get(position);
                qualityText.setText(filter.quality.name);
                new ImageLoader(qualityIcon, filter.quality.icon);
                holder.dialog.cancel();
            });
            holder.dialog.show();
        });

        translateLayout.setOnClickListener((v)->{
            IconPicker.IconPickerHolder holder = new IconPicker().showIconPicker(appContext, "TRANSLATE");
            holder.grid.setOnItemClickListener((parent, item, position, id) -> {
                filter.translate = holder.items.get(position);
                translateText.setText(filter.translate.name);
                new ImageLoader(translateIcon, filter.translate.icon);
                holder.dialog.cancel();
            });
            holder.dialog.show();
        });

        // "Only serials" and "only films" exclude each other
        onlySerial.setOnCheckedChangeListener((button, checked) -> {
            // Only checking a box clears the other one; unchecking leaves both unchecked.
            if (checked){
                onlyFilms.setChecked(false);
            }
        });

        onlyFilms.setOnCheckedChangeListener((button, checked) -> {
            if (checked){
                onlySerial.setChecked(false);
            }
        });

        AlertDialog dialog = DialogFactory.create(appContext, content);

        cancel.setOnClickListener((v) -> fadeOutAndDismiss(content, dialog, v));

        // OK is handled by DialogClickListener, which gets this activity and the same controls
        // that applyFilterFromDialog takes.
        ok.setOnClickListener(new DialogClickListener(this, yearText, yearCancel, starAnim, onlySerial, onlyFilms, content, dialog));

        content.animate().alpha(1f).setDuration(500L);

        // Sections fade in one after another, from 800 to 2800 ms.
        generLayout.animate().alpha(1f).setDuration(800L);
        countryLayout.animate().alpha(1f).setDuration(1100L);
        qualityLayout.animate().alpha(1f).setDuration(1400L);
        translateLayout.animate().alpha(1f).setDuration(1700L);
        yearLayout.animate().alpha(1f).setDuration(2000L);
        starLayout.animate().alpha(1f).setDuration(2300L);
        onlySerial.animate().alpha(1f).setDuration(2600L);
        onlyFilms.animate().alpha(1f).setDuration(2800L);

        // A zero or negative rating shows no stars.
        int initialRate = filter.rate > 0 ? filter.rate : 0;
        starAnim.animateToLevel(initialRate);

        // Only a positive year fills the box; -1 or 0 leaves it empty.
        int initialYear = filter.year > 0 ? filter.year : -1;
        yearText.setText(initialYear > 0 ? Integer.toString(initialYear) : "");

        dialog.show();
    }

    /**
     * Public entry to the private applyFilter, so code outside this class can apply the dialog's
     * values.
     */
    public void applyFilterFromDialog(EditText yearText,ImageView yearCancel,StarTintAnimator starAnim,CheckBox onlySerial,CheckBox onlyFilms,View contentLayout,AlertDialog dialog,View view){
        applyFilter(yearText,yearCancel,starAnim,onlySerial,onlyFilms,contentLayout,dialog,view);
    }

    /**
     * Nudges the account icon 10 px and back, 100 ms each way. Then it opens LogIn when no user is
     * stored, or Account when one is.
     */
    public void Account(View view) {
        TranslateAnimation anim = new TranslateAnimation(0,0,10,0);
        anim.setDuration(100);
        anim.setRepeatMode(TranslateAnimation.REVERSE);
        anim.setRepeatCount(1);
        anim.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                if (userAccount==null){
                    MainActivity.this.startActivity(new Intent(appContext, LogIn.class));
                }else{
                    MainActivity.this.startActivity(new Intent(appContext, Account.class));
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationStart(Animation animation) { }
        });
        accountIcon.startAnimation(anim);
    }

    /**
     * Opens the search box: hides the filter icon, focuses the field, asks for the keyboard and
     * shows stored history as a dropdown when there is any. searchActive is set so that typing
     * fetches hints.
     */
    public void Search(View view) {
        searchActive = true;
        filterIcon.setVisibility(View.GONE);
        inputSearchLayout.setVisibility(View.VISIBLE);
        searchText.requestFocus();
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchText,InputMethodManager.SHOW_IMPLICIT);
        if (searchHistory!=null){
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(appContext,android.R.layout.simple_dropdown_item_1line,searchHistory);
            searchText.setAdapter(adapter);
            searchText.showDropDown();
        }
    }

    /**
     * Closes the search box and the keyboard. Clearing the text fires the text watcher with an
     * empty string, which is below the two-character limit, so no hint request starts.
     */
    public void CancelSearch(View view) {
        filterIcon.setVisibility(View.VISIBLE);
        searchText.setText("");
        inputSearchLayout.setVisibility(View.GONE);
        searchText.clearFocus();
        searchText.dismissDropDown();
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchText.getWindowToken(),0);
    }

    /**
     * Mirrors the favorite icon horizontally and back, 500 ms each way, then shows the stored
     * favorites.
     */
    public void Favorite(View view) {
        favoriteIcon.animate().scaleX(-1f).setDuration(500L).setListener(new AnimatorListenerAdapter(){
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                favoriteIcon.animate().scaleX(1f).setDuration(500L).setListener(new AnimatorListenerAdapter(){
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        ArrayList<Movie>videos= FavoritesStorage.getFavorites();
                        // With no favorites a message is shown and, unless the main list is
                        // already on screen, it is reloaded.
                        if(videos.size()<=0){
                            new MessageDialog(appContext, getString(kinogo.by.app.R.string.not_favorite_vide));
                            if(listMode!=Section.TV_LIST){
                                new VideoListTask(false).execute();
                            }
                            return;
                        }
                        // Switching to FAVORITES stops the scroll listener from paging, and a new
                        // adapter redraws the list.
                        if (appConfig.showADSInterCategory){AdLoader.showInterstitial(activity,appContext,"YOUR_INTERSTITIAL_AD_UNIT_ID");}
                        videoList=videos;
                        listMode = Section.FAVORITES;
                        gridView.setAdapter(new VideoAdapter());
                        ((VideoAdapter) gridView.getAdapter()).notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Shakes the support icon 10 px to each side in two 100 ms legs, then opens Contacts. The
     * social prompts also call it, with a null view.
     */
    public void Support(View view) {
        TranslateAnimation anim = new TranslateAnimation(-10,10,0,0);
        anim.setDuration(100);
        anim.setRepeatMode(TranslateAnimation.REVERSE);
        anim.setRepeatCount(1);
        anim.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                MainActivity.this.startActivity(new Intent(appContext, Contacts.class));
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationStart(Animation animation) { }
        });
        supportIcon.startAnimation(anim);
    }

    /**
     * Spins the settings icon in two 300 ms legs and opens Settings after both. The direction is
     * chosen from homeIcon's rotation, the flag left by resetIconAnimations, not from the settings
     * icon's own angle.
     */
    public void Settings(View view) {
        if (homeIcon.getRotation()>300f) {
            settingsIcon.animate().rotation(0f).setDuration(300).setListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    settingsIcon.animate().rotation(360f).setDuration(300).setListener(new AnimatorListenerAdapter(){
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            startActivity(new Intent(appContext, Settings.class));
                            settingsIcon.animate().cancel();
                        }
                    });
                }
            });
        } else {
            settingsIcon.animate().rotation(360f).setDuration(300).setListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    settingsIcon.animate().rotation(0f).setDuration(300).setListener(new AnimatorListenerAdapter(){
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            startActivity(new Intent(appContext, Settings.class));
                            settingsIcon.animate().cancel();
                        }
                    });
                }
            });
        }
    }

}
