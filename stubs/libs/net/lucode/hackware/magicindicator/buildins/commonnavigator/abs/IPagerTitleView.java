// Stand-in of the MagicIndicator library (net.lucode.hackware.magicindicator), written from the app's calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** A title of the tab strip (a View). */
public interface IPagerTitleView {
    /** How selected this title is: 0 not at all, 1 fully (fractions while the pager scrolls). */
    void onSelectionChanged(float fraction);
}
