// Stand-in for QBadgeView's Badge (q.rorbin.badgeview): a number or text badge bound to a target view.
package q.rorbin.badgeview;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface Badge {

    /** Shows the badge over target, which must have a ViewGroup parent. */
    Badge bindTarget(View target);

    /** Shows the number; 0 hides the badge. */
    Badge setBadgeNumber(int badgeNumber);

    int getBadgeNumber();

    /** Shows the text in place of a number; null hides the badge. */
    Badge setBadgeText(String badgeText);

    String getBadgeText();

    /** Distance of the badge from the target's right and top edges, in dp when isDpValue. */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setShowShadow(boolean showShadow);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setBadgeBackgroundColor(int color);

    /** Draws the badge with this drawable instead of the background colour. */
    Badge setBadgeBackground(Drawable drawable);
}
