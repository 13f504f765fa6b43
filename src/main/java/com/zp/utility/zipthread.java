/*
 * Runs one asset zip extraction on a worker thread, with SetData supplying the arguments before
 * the thread starts and run doing the work.
 */
package com.zp.utility;

import java.io.File;

/**
 * Extracts an asset zip on its own thread (api.UnZipFile). UnZipFileTemp keeps files that already
 * exist, so cover first deletes the folder's old contents.
 */
public class zipthread implements Runnable {
    private Object context;
    private String file;
    private String outputDirectory;
    private boolean cover;

    public void SetData(Object context, String file, String outputDirectory, boolean cover) {
        this.context = context;
        this.file = file;
        this.outputDirectory = outputDirectory;
        this.cover = cover;
    }

    @Override
    public void run() {
        if (cover) {
            // With cover set, the output folder itself and everything under it are removed before
            // extraction begins.
            delete(new File(outputDirectory));
        }
        api.instance().UnZipFileTemp(context, file, outputDirectory);
    }

    /**
     * Depth first: children go before their folder, because File.delete fails on a non-empty
     * directory. A plain file lists as null and is deleted directly.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
