/*
 * Application subclass that, at process start, builds the Picasso instance handed out as the
 * app-wide default.
 */
package angry.developer.kino.standart;

import android.app.Application;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

public class Global extends Application
{

    @Override
    public void onCreate()
    {
        super.onCreate();
        Picasso.Builder builder = new Picasso.Builder(this);
        builder.downloader(new OkHttp3Downloader(this, Integer.MAX_VALUE));
        Picasso built = builder.build();
        built.setIndicatorsEnabled(true);
        // setSingletonInstance throws if a default instance already exists, so this must run
        // before the default is first requested, which is why it sits in onCreate.
        Picasso.setSingletonInstance(built);
    }

}
