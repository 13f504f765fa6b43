/*
 * One shared instance must receive context, config and SDK through init before any crash, because
 * uncaughtException reads all three. On a crash it builds one block with channel, game_id, thread
 * name and stack, logs it, stores it, and only then passes the crash on.
 */
package com.midevio.master.utils;

import android.content.Context;

import com.midevio.master.api.JSMasterBaseSDK;
import com.midevio.master.entity.JSMasterSDKConfigInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Uncaught-exception hook: writes the trace, with the SDK's channel and game, to
 * files/crash.log, then hands the crash to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    private JSMasterSDKConfigInfo configInfo;
    private JSMasterBaseSDK sdk;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context, JSMasterSDKConfigInfo configInfo, JSMasterBaseSDK sdk) {
        this.context = context.getApplicationContext();
        this.configInfo = configInfo;
        this.sdk = sdk;
        // This check stops a second init from recording this handler as its own predecessor, which
        // would make it call itself endlessly.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        String text = "channel=" + sdk.getChannelName() + " game=" + configInfo.getSdkConfigMap().get("game_id")
                + " thread=" + thread.getName() + "\n" + trace + "\n";
        LogUtil.e(text);
        // The file is opened in append mode, so each crash adds to it. A write error is only
        // printed and does not stop the handover.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "crash.log"), true)) {
            out.write(text.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no previous handler, the crash goes no further than this method.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
