// Stand-in of the Flexbox library, support-library line (com.google.android.flexbox), written from the app's calls.
package com.google.android.flexbox;

/** Values for FlexboxLayoutManager's flexDirection property. */
public @interface FlexDirection {
    int ROW = 0;
}
