/*
 * Runs one asset copy on a worker thread: SetData stores the arguments and run passes them
 * unchanged to api.instance().CopyFile. SetData must be called before the thread starts, or run
 * passes nulls and false.
 */
package com.zp.utility;

/**
 * Copies one asset to a path on its own thread (api.CopyFileThread).
 */
public class copythread implements Runnable {
    private Object context;
    private String filename;
    private String newPath;
    private boolean cover;

    public void SetData(Object context, String filename, String newPath, boolean cover) {
        this.context = context;
        this.filename = filename;
        this.newPath = newPath;
        this.cover = cover;
    }

    @Override
    public void run() {
        api.instance().CopyFile(context, filename, newPath, cover);
    }
}
