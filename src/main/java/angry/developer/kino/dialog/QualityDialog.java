/*
 * Builds a cancelable dialog with a grid of every quality level. It returns the dialog, the grid
 * and the shown list together in a Holder, so the caller can show the dialog and index the list by
 * grid position.
 */
package angry.developer.kino.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import angry.developer.kino.adapter.QualityAdapter;
import angry.developer.kino.model.QualityLevel;

import java.util.ArrayList;

import kinogo.by.app.R;

public class QualityDialog {

    /**
     * Builds a new six-entry list on each call, in constant order from 240p to 4K, so a caller may
     * change its copy without affecting later dialogs.
     */
    public static ArrayList<QualityLevel> allQualities(){
        ArrayList<QualityLevel> result = new ArrayList<>();
        result.add(QualityLevel.p240);
        result.add(QualityLevel.p360);
        result.add(QualityLevel.p480);
        result.add(QualityLevel.p720);
        result.add(QualityLevel.p1080);
        result.add(QualityLevel.K4);
        return result;
    }

    public Holder createDialog(Context target) {
        Holder holder = new Holder();
        View layout = LayoutInflater.from(target).inflate(R.layout.select_user_icons, null);
        holder.grid = layout.findViewById(R.id.gridView);
        holder.dialog = DialogFactory.create(target, layout);
        holder.dialog.setCancelable(true);
        // Landscape gets four columns; in portrait the grid keeps whatever column count the
        // inflated layout gives it.
        if (target.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            holder.grid.setNumColumns(4);
        }
        // The Holder keeps the same list instance the adapter displays, so a clicked grid position
        // indexes it directly.
        holder.qualities = allQualities();
        holder.grid.setAdapter(new QualityAdapter(target, holder.qualities));
        ((QualityAdapter) holder.grid.getAdapter()).notifyDataSetChanged();
        return holder;
    }

    /**
     * Plain carrier returned by createDialog; all three fields are set before it is returned.
     */
    public static class Holder {
        public AlertDialog dialog;
        public GridView grid;

        public ArrayList<QualityLevel> qualities;
    }
}
