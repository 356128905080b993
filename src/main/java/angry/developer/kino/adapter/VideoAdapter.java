/*
 * Feeds the main movie list from the shared static MainActivity.videoList, binding each Movie's
 * text, poster, star rating and native ad slot into a recycled row. A tap on a row starts a
 * three-stage chain: playClickAnimation shrinks the row, ClickAnimationListener grows it back, and
 * ChannelLaunchListener opens the Channel screen for that movie. Each bind also staggers fade-ins
 * and replays a zoom-in.
 */
package angry.developer.kino.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import angry.developer.kino.MainActivity;
import angry.developer.kino.builder.AdLoader;
import angry.developer.kino.builder.HtmlTextSetter;
import angry.developer.kino.builder.ImageLoader;
import angry.developer.kino.model.entity.Movie;

import kinogo.by.app.R;

public class VideoAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        // No copy is kept: count and items are read from the static list on each call, so they
        // reflect that list as it stands at the moment of the call.
        return MainActivity.videoList.size();
    }

    @Override
    public Object getItem(int position) {
        return MainActivity.videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        VideoViewHolder holder;
        // Final so the click lambda below can capture this row's movie.
        final Movie data = MainActivity.videoList.get(position);
        // Views are inflated only when no recycled view is given; the holder in the tag keeps the
        // sixteen lookups from being repeated.
        if (view == null) {
            holder = new VideoViewHolder();
            view = LayoutInflater.from(MainActivity.appContext).inflate(R.layout.item_video, parent, false);
            holder.translate = (TextView) view.findViewById(R.id.translate);
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.parent = (LinearLayout) view.findViewById(R.id.parent);
            holder.star1 = (ImageView) view.findViewById(R.id.star1);
            holder.star2 = (ImageView) view.findViewById(R.id.star2);
            holder.star3 = (ImageView) view.findViewById(R.id.star3);
            holder.star4 = (ImageView) view.findViewById(R.id.star4);
            holder.star5 = (ImageView) view.findViewById(R.id.star5);
            holder.quality = (TextView) view.findViewById(R.id.quality);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.groupTranslate = (LinearLayout) view.findViewById(R.id.groupTranslate);
            holder.groupTime = (LinearLayout) view.findViewById(R.id.groupTime);
            holder.groupQuality = (LinearLayout) view.findViewById(R.id.groupQuality);
            holder.parentNative = (LinearLayout) view.findViewById(R.id.parentNative);
            view.setTag(holder);
        } else {
            holder = (VideoViewHolder) view.getTag();
        }

        // Native ad slot at position 1 and positions 25-29
        if (position == 1 || (position / 5 == 5)){
            // Ad slot content is decided on each bind, so a recycled row follows its position. When
            // ads are off the slot is still emptied.
            if(MainActivity.appConfig.showADSNativeList) {
                // Integer division makes the second test hold for 25 to 29: 27 / 5 = 5, while 24 /
                // 5 = 4 and 30 / 5 = 6. Clearing first keeps a rebound slot from stacking a second
                // ad.
                holder.parentNative.removeAllViews();
                AdLoader.load(MainActivity.appContext, holder.parentNative);
            }
            else {
                holder.parentNative.removeAllViews();
            }
        }else{
            // Other rows are emptied too, since a recycled view may come from an ad row.
            holder.parentNative.removeAllViews();
        }
        // The view parameter is reassigned above, so the lambda needs this final copy.
        final View finalView = view;
        // The image path is appended to appConfig.urlSite by plain concatenation, with no separator
        // added.
        new ImageLoader(holder.icon, MainActivity.appConfig.urlSite+data.icon);
        new HtmlTextSetter(holder.name, data.name);
        new HtmlTextSetter(holder.translate, data.translate);
        new HtmlTextSetter(holder.quality, data.quality);
        new HtmlTextSetter(holder.time, data.time);
        // date is an int and is shown as its decimal text.
        new HtmlTextSetter(holder.date, Integer.toString(data.date));
        // Star n shows when rate exceeds n - 1, except star5, which needs rate exactly 5: rate 3
        // shows stars one to three, and rate 0 hides all.
        holder.star1.setVisibility((data.rate > 0)?View.VISIBLE:View.GONE);
        holder.star2.setVisibility((data.rate > 1)?View.VISIBLE:View.GONE);
        holder.star3.setVisibility((data.rate > 2)?View.VISIBLE:View.GONE);
        holder.star4.setVisibility((data.rate > 3)?View.VISIBLE:View.GONE);
        holder.star5.setVisibility((data.rate == 5)?View.VISIBLE:View.GONE);
        // All fades start together; the rising durations, 300 to 2100 ms, make the parts appear in
        // a cascade.
        holder.star1.animate().alpha(1f).setDuration(300);
        holder.star2.animate().alpha(1f).setDuration(600);
        holder.star3.animate().alpha(1f).setDuration(900);
        holder.star4.animate().alpha(1f).setDuration(1200);
        holder.star5.animate().alpha(1f).setDuration(1500);
        holder.icon.animate().alpha(1f).setDuration(900);
        holder.name.animate().alpha(1f).setDuration(1200);
        holder.date.animate().alpha(1f).setDuration(1200);
        holder.groupTranslate.animate().alpha(1f).setDuration(1500);
        holder.groupQuality.animate().alpha(1f).setDuration(1800);
        holder.groupTime.animate().alpha(1f).setDuration(2100);

        // Set on every bind so a recycled row opens its current movie. The tap lands on the parent
        // layout, but the whole row, finalView, is what animates.
        holder.parent.setOnClickListener(view1 -> playClickAnimation(finalView, data, view1));

        // Replayed on each bind, scroll rebinds included: 500 ms from half to full size about the
        // centre.
        Animation animation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        view.startAnimation(animation);
        return view;
    }

    static class VideoViewHolder {
        TextView name;
        TextView date;
        TextView translate;
        TextView quality;
        TextView time;
        ImageView icon;
        ImageView star1;
        ImageView star2;
        ImageView star3;
        ImageView star4;
        ImageView star5;
        LinearLayout groupTranslate;
        LinearLayout groupQuality;
        LinearLayout groupTime;
        LinearLayout parent;
        LinearLayout parentNative;
    }
    /**
     * First stage of the tap chain: shrinks the row from full to half size about its centre over
     * 300 ms; the ClickAnimationListener attached here gets the row and movie for the next stages.
     */
    private void playClickAnimation(View v, final Movie data, View view) {
        Animation animation = new ScaleAnimation(1f, 0.5f, 1f, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setAnimationListener(new ClickAnimationListener(this, v, data));
        animation.setDuration(300);
        v.startAnimation(animation);
    }
}
