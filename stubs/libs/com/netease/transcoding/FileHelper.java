/*
 * Stand-in of the NetEase short-video transcoding SDK (no registry serves it), written from the calls in
 * TranscodingImpl.
 */
package com.netease.transcoding;

import java.io.File;
import java.io.IOException;

public class FileHelper {

    /** Creates the file (and its folders) at path, under dir when dir is not null; true if it exists after. */
    public static boolean createFile(String dir, String path) {
        File file = new File(dir, path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
