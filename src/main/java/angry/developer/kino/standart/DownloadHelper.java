/*
 * Constructing the object hands one download to the system DownloadManager and keeps no state, so
 * the transfer then runs in the system service.
 */
package angry.developer.kino.standart;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class DownloadHelper
{

    public DownloadHelper(Context context, String url, String nameFile)
    {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setTitle(nameFile);
        request.setVisibleInDownloadsUi(true);
        // The file lands in the public Downloads directory as nameFile plus .mp4, e.g. "clip"
        // becomes Downloads/clip.mp4, so nameFile should carry no extension.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, nameFile + ".mp4");
        downloadManager.enqueue(request);
    }

}
