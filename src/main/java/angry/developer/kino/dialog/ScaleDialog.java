/*
 * Builds a cancelable dialog with a grid of every scale type, following the same steps as the
 * quality dialog. It returns dialog, grid and list in a Holder, so the caller can show it and read
 * the picked type by position.
 */
package angry.developer.kino.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import angry.developer.kino.adapter.ScaleModeAdapter;
import angry.developer.kino.model.ScaleType;

import java.util.ArrayList;

import kinogo.by.app.R;

public class ScaleDialog {

    /**
     * Returns a fresh five-entry list on each call, in the order fit, fixed width, fixed height,
     * fill, zoom.
     */
    public static ArrayList<ScaleType> allScaleTypes() {
        ArrayList<ScaleType> result = new ArrayList<>();
        result.add(ScaleType.fit);
        result.add(ScaleType.fixedWidth);
        result.add(ScaleType.fixedHeight);
        result.add(ScaleType.fill);
        result.add(ScaleType.zoom);
        return result;
    }

    public Holder createDialog(Context target) {
        Holder holder = new Holder();
        View layout = LayoutInflater.from(target).inflate(R.layout.select_user_icons, null);
        holder.grid = layout.findViewById(R.id.gridView);
        holder.dialog = DialogFactory.create(target, layout);
        holder.dialog.setCancelable(true);
        // Only landscape sets four columns; portrait uses the layout's own column count.
        if (target.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            holder.grid.setNumColumns(4);
        }
        // The list stored here is the one the adapter shows, so grid positions and list indices
        // match.
        holder.scaleTypes = allScaleTypes();
        holder.grid.setAdapter(new ScaleModeAdapter(target, holder.scaleTypes));
        ((ScaleModeAdapter) holder.grid.getAdapter()).notifyDataSetChanged();
        return holder;
    }

    /**
     * Returned by createDialog with dialog, grid and scaleTypes all filled in.
     */
    public static class Holder {
        public AlertDialog dialog;
        public GridView grid;

        public ArrayList<ScaleType> scaleTypes;
    }
}
