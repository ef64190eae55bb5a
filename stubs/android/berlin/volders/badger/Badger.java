// Stand-in for Badger (berlin.volders:badger), which no registry here serves: sett puts a count
// badge over the menu item's icon (or finds the one already there) and returns it.
package berlin.volders.badger;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

public class Badger {

    public static CountBadge sett(MenuItem item, CountBadge.Factory factory) {
        Drawable icon = item.getIcon();
        if (icon instanceof CountBadge)
            return (CountBadge) icon;
        CountBadge badge = factory.createBadge(icon);
        item.setIcon(badge);
        return badge;
    }
}
