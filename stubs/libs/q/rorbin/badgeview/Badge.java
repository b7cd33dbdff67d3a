// Stand-in for q.rorbin:badgeview's Badge interface, which no registry serves.
package q.rorbin.badgeview;

import android.view.View;

/**
 * A badge drawn over a target view: a number, or a dot for -1, or nothing for 0.
 */
public interface Badge {
    /** Wraps the target in a container that draws the badge over it. */
    Badge bindTarget(View view);

    Badge setBadgeNumber(int badgeNum);

    /** Where the badge sits over the target, as Gravity flags (default END | TOP). */
    Badge setBadgeGravity(int gravity);

    /** Distance of the badge from the target's edges, in dp when isDpValue, else in pixels. */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    /** Space around the number; the radius of a dot badge. */
    Badge setBadgePadding(float padding, boolean isDpValue);

    View getTargetView();
}
