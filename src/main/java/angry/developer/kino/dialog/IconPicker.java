/*
 * Builds a dialog holding a grid and fills the grid with categories fetched for a given category.
 * showIconPicker creates the holder and dialog, then starts TypesLoadTask. That task shows a
 * loading dialog, sends a GET in the background and, on success, parses the JSON body into a
 * Category list for a TypeAdapter. The holder is returned before loading finishes, so its items
 * field stays null until the task completes, or for good if the request fails.
 */
package angry.developer.kino.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import angry.developer.kino.adapter.TypeAdapter;
import angry.developer.kino.config.ApiConfig;
import angry.developer.kino.model2.Category;
import angry.developer.kino.standart.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.jsoup.Jsoup;

import java.util.ArrayList;
import java.util.List;

import kinogo.by.app.R;

public class IconPicker {
  /**
   * Returned to the caller so it can reach the dialog, the grid and the items once they are
   * loaded.
   */
  static public class IconPickerHolder {
    public AlertDialog dialog;
    public GridView grid;
    public ArrayList<Category> items;
  }
  /**
   * Set by showIconPicker and read later by the task for the loading dialog and the adapter.
   */
  private Context context;
  public IconPickerHolder showIconPicker(Context context, String category) {
    this.context = context;
    IconPickerHolder picker = new IconPickerHolder();
    View view = LayoutInflater.from(context).inflate(R.layout.select_user_icons,null);
    picker.grid = view.findViewById(R.id.gridView);

    picker.dialog = DialogFactory.create(context,view);
    // Lets the back key close the dialog.
    picker.dialog.setCancelable(true);
    new TypesLoadTask(picker,category).execute();
    return picker;
  }

  @SuppressLint("StaticFieldLeak")
  class TypesLoadTask extends AsyncTask<String, Integer, org.jsoup.Connection.Response> {
    IconPickerHolder picker;
    String category;

    TypesLoadTask(IconPickerHolder picker, String category) {
      // The loading dialog appears when the task is constructed, before execute is called.
      new LoadingDialog(context,"");
      this.picker = picker;
      this.category = category;
    }

    @Override
    protected org.jsoup.Connection.Response doInBackground(String... query) {
      try {
        // The category given to showIconPicker becomes a path segment of the request URL.
        org.jsoup.Connection request = Jsoup.connect(ApiConfig.baseUrl + "/" + ApiConfig.siteName + "/hs/" + category + "/TYPES/");
        request.method(org.jsoup.Connection.Method.GET);
        request.header("Accept-Language", "*");
        request.userAgent(ApiConfig.getDeviceUserAgent());
        return request.execute();
      } catch (Exception exs) {
        LoadingDialog.dismiss();
      }
      return null;
    }

    @Override
    protected void onPostExecute(org.jsoup.Connection.Response result) {

      if (result != null) {
        // The parsed list is kept in the holder and is also the list handed to the adapter.
        picker.items = new Gson().fromJson(result.body(),new TypeToken<List<Category>>() {}.getType());

        picker.grid.setAdapter(new TypeAdapter(context,picker.items));
        ((TypeAdapter)picker.grid.getAdapter()).notifyDataSetChanged();
      }
      LoadingDialog.dismiss();
      cancel(true);
    }
  }
}
