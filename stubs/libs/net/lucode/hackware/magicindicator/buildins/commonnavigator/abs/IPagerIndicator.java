// Stand-in of the MagicIndicator library (net.lucode.hackware.magicindicator), written from the app's calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/** The mark under the selected title (a View laid over the titles). */
public interface IPagerIndicator {
    /** Bounds of each title (outer) and of its text (inner), in the indicator's coordinates. */
    void onTitlesLaidOut(List<Rect> outer, List<Rect> inner);

    void onPageScrolled(int position, float positionOffset);
}
