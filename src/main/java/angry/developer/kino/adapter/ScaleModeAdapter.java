/*
 * Backs a dialog list of scale modes, reusing the quality dialog's row layout: each row shows the
 * mode's toString text through HtmlTextSetter and an icon chosen by index, and zooms in each time
 * it is bound. The list is kept by reference, not copied.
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
import angry.developer.kino.model.ScaleType;

import java.util.ArrayList;

import kinogo.by.app.R;

public class ScaleModeAdapter extends BaseAdapter {
    ArrayList<ScaleType> modes;
    Context context;

    public ScaleModeAdapter(Context context, ArrayList<ScaleType> modes) {
        this.modes = modes;
        this.context = context;
    }

    @Override
    public int getCount() {
        return modes.size();
    }

    @Override
    public Object getItem(int position) {
        return modes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ScaleModeViewHolder holder;
        ScaleType data = modes.get(position);
        // Inflation happens only without a recycled view; the holder in the view's tag carries the
        // name and icon views to later binds.
        if (view == null) {
            holder = new ScaleModeViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.dialog_item_quality, parent, false);
            holder.name = view.findViewById(R.id.name);
            holder.icon = view.findViewById(R.id.icon);
            view.setTag(holder);
        } else {
            holder = (ScaleModeViewHolder) view.getTag();
        }
        new HtmlTextSetter(holder.name, data.toString());
        // Icon order by index is fit, fixed width, fixed height, fill, zoom, so the ScaleType list
        // must follow that order; indexes from 5 up set no icon.
        if(position == 0){
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fit));
        }else if(position == 1){
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fixed_width));
        }else if(position == 2){
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fixed_height));
        }else if(position == 3){
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fill));
        }else if(position == 4){
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_zoom));
        }
        // Every bind, scroll rebinds included, scales the row from 0.5 to 1 about its centre over
        // 500 ms.
        Animation animation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        view.startAnimation(animation);
        return view;
    }

    static class ScaleModeViewHolder {
        TextView name;
        ImageView icon;
    }
}
