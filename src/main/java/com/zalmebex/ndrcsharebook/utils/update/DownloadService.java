/*
 * Background download worker. It reads a URL, a destination path and a ResultReceiver from the
 * intent extras, then streams the response into that file. It reports percentage progress to the
 * receiver under UPDATE_PROGRESS. IntentService handles each request on a worker thread, one at a
 * time. After both streams are closed it always sends a final progress of 100, which the receiver
 * treats as the end of the download.
 */
package com.zalmebex.ndrcsharebook.utils.update;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.zalmebex.ndrcsharebook.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends IntentService {
    /**
     * Result code the receiver checks to recognise progress bundles.
     */
    public static final int UPDATE_PROGRESS = 8344;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String urlToDownload = intent.getStringExtra("url");
        String destPath = intent.getStringExtra("dest");
        ResultReceiver receiver = intent.getParcelableExtra("receiver");

        InputStream in = null;
        OutputStream output = null;
        boolean failed = false;
        try {
            URL url = new URL(urlToDownload);
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress
            // bar
            int fileLength = connection.getContentLength();
            // download the file
            in = new BufferedInputStream(connection.getInputStream());
            output = new FileOutputStream(destPath);
            LogUtils.Companion.e("----------->>output: " + output.toString());
            // Reads in chunks of at most 100 bytes, so a progress bundle is sent after each chunk.
            byte data[] = new byte[100];
            long total = 0;
            int count;
            while ((count = in.read(data)) != -1) {
                total += count;
                // publishing the progress
                if (fileLength > 0) {
                    Bundle resultData = new Bundle();
                    // The content length is -1 when the server does not report it, and then no
                    // intermediate progress is sent. For example, 512 of 2048 bytes gives
                    // 512*100/2048 = 25. The product is computed in long, so large files do not
                    // overflow before the division.
                    resultData.putInt("progress", (int) (total * 100 / fileLength));
                    receiver.send(UPDATE_PROGRESS, resultData);
                }
                output.write(data, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Marks the file for deletion after the finally block has closed both streams.
            failed = true;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A failed or partial download is removed, so the 100 below only closes the progress
        // dialog and no file is installed.
        if (failed && destPath != null) {
            new File(destPath).delete();
        }
        Bundle resultData = new Bundle();
        resultData.putInt("progress", 100);
        receiver.send(UPDATE_PROGRESS, resultData);

    }
}
