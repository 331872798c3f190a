/*
 * Stand-in of pdfium-android (com.shockwave.pdfium; the served artifact carries only Android-built native
 * libraries, which a desktop JVM cannot load), written from the calls of the served viewer
 * (com.github.mhiew:android-pdf-viewer) and of the app. An opened document: its page sizes, its outline and the file it was read from.
 */
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.util.ArrayList;
import java.util.List;

public class PdfDocument {
    ParcelFileDescriptor parcelFileDescriptor;
    final List<Size> pageSizes = new ArrayList<>();
    final List<Bookmark> bookmarks = new ArrayList<>();

    PdfDocument() {
    }

    /** An entry of the document's outline (table of contents). */
    public static class Bookmark {
        final List<Bookmark> children = new ArrayList<>();
        String title;
        long pageIdx;

        public List<Bookmark> getChildren() {
            return children;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public String getTitle() {
            return title;
        }

        public long getPageIdx() {
            return pageIdx;
        }
    }

    /** The document's information (none is read by this stand-in). */
    public static class Meta {
    }

    /** A link area of a page. */
    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }

        public RectF getBounds() {
            return bounds;
        }
    }
}
