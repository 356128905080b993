/*
 * Backs a dialog list of quality levels: each row shows the level's toString text, set through
 * HtmlTextSetter, and an icon chosen by the row's index, then replays a zoom-in as it is bound.
 * The list is kept by reference, so the caller's ArrayList is what the dialog shows.
 */
package angry.developer.kino.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import angry.developer.kino.builder.HtmlTextSetter;
import angry.developer.kino.model.QualityLevel;

import java.util.ArrayList;

import kinogo.by.app.R;

public class QualityAdapter extends BaseAdapter {
    ArrayList<QualityLevel> items;
    Context context;

    public QualityAdapter(Context context, ArrayList<QualityLevel> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain row indexes, not derived from the QualityLevel.
        return position;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        QualityViewHolder holder;
        QualityLevel data = items.get(position);
        // A new row is inflated only when no recycled view is given; the holder stored in the tag
        // saves the findViewById lookups on later binds.
        if (view == null) {
            holder = new QualityViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.dialog_item_quality, parent, false);
            holder.name = view.findViewById(R.id.name);
            holder.icon = view.findViewById(R.id.icon);
            view.setTag(holder);
        } else {
            holder = (QualityViewHolder) view.getTag();
        }
        new HtmlTextSetter(holder.name, data.toString());
        // The icon depends on the index, not on the level: 0 is ic_240p, rising to 5 for ic_4k, so
        // the list must be in that order; indexes past 5 set no icon.
        if(position == 0){
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_240p));
        }else if(position == 1){
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_360p));
        }else if(position == 2){
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_480p));
        }else if(position == 3){
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_720p));
        }else if(position == 4){
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_1080p));
        }else if(position == 5){
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_4k));
        }
        // Runs on every bind, scroll rebinds included: 500 ms from half to full size, with the
        // pivot at the view's centre.
        Animation animation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        view.startAnimation(animation);
        return view;
    }

    static class QualityViewHolder {
        TextView name;
        ImageView icon;
    }
}
