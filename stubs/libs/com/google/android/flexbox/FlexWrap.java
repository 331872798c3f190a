// Stand-in of the Flexbox library, support-library line (com.google.android.flexbox), written from the app's calls.
package com.google.android.flexbox;

/** Values for FlexboxLayoutManager's flexWrap property. */
public @interface FlexWrap {
    int NOWRAP = 0;
    int WRAP = 1;
}
