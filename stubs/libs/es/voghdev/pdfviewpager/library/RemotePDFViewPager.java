// Stand-in of the PdfViewPager library (es.voghdev.pdfviewpager.library), written from the app's calls.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.support.v4.view.ViewPager;

import java.io.File;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

/**
 * A ViewPager that, once made, downloads the PDF at url into the app's cache folder (under the
 * URL's file name) and tells the listener; the caller then sets a PDFPagerAdapter on the file.
 */
public class RemotePDFViewPager extends ViewPager {
    public RemotePDFViewPager(Context context, String url, DownloadFile.Listener listener) {
        super(context);
        File destination = new File(context.getCacheDir(), FileUtil.extractFileNameFromURL(url));
        new DownloadFile(listener).download(url, destination.getAbsolutePath());
    }
}
