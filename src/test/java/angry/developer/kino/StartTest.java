/*
 * Checks that with no server reachable, MainActivity still builds its list view and ends with the
 * arrival-error text in the newest dialog. waitFor keeps the looper running until the failed
 * request's message appears, for up to ten seconds.
 */
package angry.developer.kino;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import angry.developer.kino.config.ApiConfig;
import kinogo.by.app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithNoServerEndsInArrivalError() {
        ApiConfig.baseUrl = "http://127.0.0.1:9";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.listView));
        String expected = activity.getString(R.string.arriv_error);
        TestSupport.waitFor(() -> expected.equals(TestSupport.dialogText(R.id.text)));
        assertEquals(expected, TestSupport.dialogText(R.id.text));
    }
}
