/*
 * Binds a list of categories to rows of icon and name: the name goes through HtmlTextSetter and
 * the icon URL to ImageLoader, and each bind starts a fade and a spin on the row. Views are
 * recycled through a holder kept in the view's tag.
 */
package angry.developer.kino.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import angry.developer.kino.builder.ImageLoader;
import angry.developer.kino.builder.HtmlTextSetter;
import angry.developer.kino.model2.Category;

import java.util.ArrayList;

import kinogo.by.app.R;

public class TypeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Category> items;

    public TypeAdapter(Context context, ArrayList<Category> items) {
        this.context = context;
        this.items = items;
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Category category = items.get(position);
        TypeViewHolder holder;
        if (view == null) {
            holder = new TypeViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_type, parent, false);
            holder.icon = view.findViewById(R.id.icon);
            holder.name = view.findViewById(R.id.name);
            view.setTag(holder);
        } else {
            holder = (TypeViewHolder) view.getTag();
        }
        new HtmlTextSetter(holder.name, category.name);
        // category.icon goes to ImageLoader unchanged, with no appConfig.urlSite prefix, unlike
        // VideoAdapter.
        new ImageLoader(holder.icon, category.icon);

        // Both animations target absolute values: alpha 1 and rotation 360, each over 300 ms. A
        // fresh icon turns once, but a recycled icon already at 360 has nothing left to turn, and
        // a row already at alpha 1 shows no fade.
        view.animate()
            .alpha(1f)
            .setDuration(300);
        holder.icon.animate()
            .rotation(360f)
            .setDuration(300);

        return view;
    }

    class TypeViewHolder {
        ImageView icon;
        TextView name;
    }
}
