// Stand-in of the RichText library (com.zzhoujay.richtext), written from the app's calls.
package com.zzhoujay.richtext;

import android.widget.TextView;

public class RichTextConfig {
    private RichTextConfig() {
    }

    /** Options of one rendering; into() renders. Border and image size only concern images, which are not loaded. */
    public static class RichTextConfigBuild {
        private final String mHtml;

        RichTextConfigBuild(String html) {
            mHtml = html;
        }

        public RichTextConfigBuild bind(Object tag) {
            return this;
        }

        public RichTextConfigBuild showBorder(boolean showBorder) {
            return this;
        }

        public RichTextConfigBuild size(int width, int height) {
            return this;
        }

        public RichText into(TextView textView) {
            return RichText.render(mHtml, textView);
        }
    }
}
