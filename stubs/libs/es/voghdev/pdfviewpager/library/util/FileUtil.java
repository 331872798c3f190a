// Stand-in of the PdfViewPager library (es.voghdev.pdfviewpager.library), written from the app's calls.
package es.voghdev.pdfviewpager.library.util;

public final class FileUtil {
    private FileUtil() {
    }

    /** The last path segment of url, without query or fragment ("document.pdf" if there is none). */
    public static String extractFileNameFromURL(String url) {
        String path = url == null ? "" : url.replaceAll("[?#].*$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? "document.pdf" : name;
    }
}
