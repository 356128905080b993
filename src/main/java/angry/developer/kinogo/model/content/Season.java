/*
 * A season's name and its episodes, in list order.
 */
package angry.developer.kinogo.model.content;

import java.util.ArrayList;

public class Season {
    public String name;
    public ArrayList<Episode> episodes;
}
