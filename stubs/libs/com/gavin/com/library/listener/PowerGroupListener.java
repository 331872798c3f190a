// Stand-in of the StickyDecoration library (com.gavin.com.library), written from the app's calls.
package com.gavin.com.library.listener;

import android.view.View;

/** Tells the decoration which group each adapter position belongs to, and the header view of a group. */
public interface PowerGroupListener {
    /** Rows with equal names share a header; null means no group. */
    String getGroupName(int position);

    /** The header of the group that starts at position (null for none). */
    View getGroupView(int position);
}
