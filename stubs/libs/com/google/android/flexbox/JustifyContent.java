// Stand-in of the Flexbox library, support-library line (com.google.android.flexbox), written from the app's calls.
package com.google.android.flexbox;

/** Values for FlexboxLayoutManager's justifyContent property. */
public @interface JustifyContent {
    int FLEX_START = 0;
    int FLEX_END = 1;
    int CENTER = 2;
}
