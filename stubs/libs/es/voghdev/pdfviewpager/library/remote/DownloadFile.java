// Stand-in of the PdfViewPager library (es.voghdev.pdfviewpager.library), written from the app's calls.
package es.voghdev.pdfviewpager.library.remote;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a URL to a file on a background thread; the listener is called on the main thread. */
public class DownloadFile {
    public interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Listener mListener;

    public DownloadFile(Listener listener) {
        mListener = listener;
    }

    /**
     * In this stub DownloadFile is a class that does the download itself with HttpURLConnection on
     * a new thread; in the library DownloadFile is an interface, and an implementing class does
     * the work.
     */
    public void download(final String url, final String destinationPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, new File(destinationPath));
                    mMain.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onSuccess(url, destinationPath);
                        }
                    });
                } catch (final Exception e) {
                    mMain.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onFailure(e);
                        }
                    });
                }
            }
        }, "DownloadFile").start();
    }

    private void fetch(String url, File destination) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            final int total = connection.getContentLength();
            File dir = destination.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File part = new File(destination.getPath() + ".part");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int done = 0;
                long lastReport = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport > 100) {
                        lastReport = now;
                        report(done, total);
                    }
                }
                report(done, total);
            } finally {
                out.close();
                in.close();
            }
            if (destination.exists() && !destination.delete() || !part.renameTo(destination)) {
                throw new IOException("cannot write " + destination);
            }
        } finally {
            connection.disconnect();
        }
    }

    private void report(final int done, final int total) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mListener.onProgressUpdate(done, total);
            }
        });
    }
}
