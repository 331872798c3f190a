// Stand-in of the RichText library (com.zzhoujay.richtext), written from the app's calls.
package com.zzhoujay.richtext;

import android.content.Context;
import android.widget.TextView;

/**
 * Renders HTML into a TextView with android.text.Html (links clickable). Images are not fetched,
 * so there is no cache and nothing pending to clear.
 */
public class RichText {
    private RichText() {
    }

    public static void initCacheDir(Context context) {
    }

    public static void clear(Object tag) {
    }

    public static RichTextConfig.RichTextConfigBuild from(String html) {
        return new RichTextConfig.RichTextConfigBuild(html);
    }

    static RichText render(String html, TextView textView) {
        textView.setText(html == null ? "" : android.text.Html.fromHtml(html));
        textView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        return new RichText();
    }
}
