/*
 * Constructing it sets a permit-all StrictMode policy on the calling thread, so disk and network
 * work there is not flagged.
 */
package angry.developer.kino.standart;

import android.os.StrictMode;

public class ThreadPolicyConfigurer
{

    public ThreadPolicyConfigurer()
    {
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(threadPolicy);
    }

}
