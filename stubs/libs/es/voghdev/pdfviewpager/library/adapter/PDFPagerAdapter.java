// Stand-in of the PdfViewPager library (es.voghdev.pdfviewpager.library), written from the app's calls.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

/**
 * One page of a local PDF per pager page, drawn with android.graphics.pdf.PdfRenderer (API 21+)
 * at the screen width. pdfPath is a file path, or a file name in the app's cache folder (where
 * RemotePDFViewPager downloads). A file that cannot be read has no pages.
 */
public class PDFPagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final File mFile;
    private final int mCount;

    public PDFPagerAdapter(Context context, String pdfPath) {
        mContext = context;
        File file = new File(pdfPath);
        mFile = file.isAbsolute() ? file : new File(context.getCacheDir(), pdfPath);
        int count = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                PdfRenderer renderer = open();
                count = renderer.getPageCount();
                renderer.close();
            } catch (Exception e) {
                count = 0;
            }
        }
        mCount = count;
    }

    private PdfRenderer open() throws IOException {
        return new PdfRenderer(ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY));
    }

    /** Releases what the adapter holds; this stand-in closes its renderer after each use, so nothing is held. */
    public void close() {
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(mContext);
        view.setAdjustViewBounds(true);
        view.setBackgroundColor(Color.WHITE);
        try {
            PdfRenderer renderer = open();
            PdfRenderer.Page page = renderer.openPage(position);
            int width = mContext.getResources().getDisplayMetrics().widthPixels;
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            renderer.close();
            view.setImageBitmap(bitmap);
        } catch (Exception e) {
            view.setImageDrawable(null);
        }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
