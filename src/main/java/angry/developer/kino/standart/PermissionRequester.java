/*
 * Constructing it checks three permissions one after another and, for each one that is not
 * granted, asks the user through the activity for all three at once. Each request carries its own
 * code, and the answers arrive asynchronously in the activity's onRequestPermissionsResult with
 * that code.
 */
package angry.developer.kino.standart;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionRequester
{

    public PermissionRequester(Context context, Activity activity)
    {
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE
        };
        // A permission counts as missing whenever its state is anything other than granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
        {
            // The codes 222, 333 and 444 let the result callback tell which check triggered the
            // request.
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 222);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED)
        {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 333);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED)
        {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 444);
        }
    }


}
