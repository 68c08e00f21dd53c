/*
 * Catches uncaught exceptions for the whole process, writes each one with app and device details
 * to a timestamped trace file under the external cache directory, and later sends every saved file
 * to the crash listener and the account API. init must run first, because it sets the directory,
 * remembers the previous default handler and installs this instance. On a crash, uncaughtException
 * writes the file and schedules the upload ten seconds later on the main looper. It then hands the
 * throwable to the previous handler, or kills the process if there is none.
 */
package com.melretec.ossdk.agent.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.api.AccountApi;
import com.melretec.ossdk.agent.listener.OSCrashInfoListener;
import com.melretec.ossdk.agent.util.AppUtil;
import com.melretec.ossdk.agent.util.LogUtil;

import org.json.JSONObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "OSSDK-CrashHandler";

    private final String FILE_NAME = "crash";
    private final String FILE_NAME_SUFFIX = ".trace";

    private static CrashHandler sInstance = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;

    private Context mContext;

    /**
     * Directory for trace files, ending in a slash. It is null until init runs, and every file
     * path is built by appending to it.
     */
    private String PATH;

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context ctx) {
        PATH = ctx.getExternalCacheDir() + "/foyogame/log/";

        // Skips saving when this instance is already the default, so a second init does not make
        // it its own previous handler and recurse on a crash.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
        mContext = ctx.getApplicationContext();
        LogUtil.log("CrashHandler init");
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        dumpExceptionToSDCard(e);
        // This only posts the upload; the process is handed on right below, so the upload takes
        // effect only if the process is still alive ten seconds later.
        uploadExceptionToServer();

        e.printStackTrace();
        if (mDefaultCrashHandler != null) {
            mDefaultCrashHandler.uncaughtException(t, e);
        } else {
            Process.killProcess(Process.myPid());
        }
    }

    private void dumpExceptionToSDCard(Throwable e) {
        File dir = new File(PATH);
        if (!dir.getParentFile().exists()) {
            dir.getParentFile().mkdir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = format.format(new Date(currentTime));
        // Names are "crash", a 14-digit yyyyMMddHHmmss stamp, then ".trace". Two crashes in the
        // same second share a name, and FileWriter overwrites the earlier file.
        File file = new File(PATH + FILE_NAME + time + FILE_NAME_SUFFIX);
        try {
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            pw.println(time);

            dumpPhoneInfo(pw);
            pw.println();
            e.printStackTrace(pw);
            Log.e(TAG, "Write file successfully : " + file.getPath());
            pw.close();
        } catch (Exception e2) {
            Log.e(TAG, "dump crash info failed : " + e2);
        }
    }

    @SuppressWarnings("deprecation")
    private void dumpPhoneInfo(PrintWriter pw) throws PackageManager.NameNotFoundException {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        pw.print("App Version: ");
        pw.print(pi.versionName + "\n");
        pw.print("_");
        pw.println(pi.versionCode + "\n");

        pw.print("OS Version: ");
        pw.print(Build.VERSION.RELEASE + "\n");
        pw.print("_");
        pw.println(Build.VERSION.SDK_INT + "\n");

        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER + "\n");

        pw.print("Model: ");
        pw.println(Build.MODEL + "\n");

        pw.print("CPU ABI: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pw.println(Arrays.toString(Build.SUPPORTED_ABIS) + "\n");
        } else {
            pw.println(Build.CPU_ABI + "\n");
        }

    }

    /**
     * Reports the saved crash files after a delay.
     */
    public void uploadExceptionToServer() {

        // Runs the file reads on the main thread after 10000 ms. The method is public, so it can
        // also be called to send files left by earlier crashes.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dealFile2Str();
            }
        }, 10000);
    }

    private void dealFile2Str() {
        File dir = new File(PATH);
        if (dir.isDirectory()) {
            // Every regular file in the directory is sent each time. Nothing here deletes files,
            // so a later call sends the same files again.
            final String[] filesStr = dir.list();
            int length = filesStr.length;
            for (int i = 0; i < length; i++) {
                File file = new File(PATH + filesStr[i]);
                if (file.isFile()) {
                    String errorText = AppUtil.readFileToString(file);
                    // JSONObject.quote escapes the text and adds the surrounding quotes, so trace
                    // lines with quotes or newlines stay valid inside the markdown payload.
                    String content = "{\"msgtype\":\"markdown\",\"markdown\":{\"title\":\"Crash\",\"text\":"
                            + JSONObject.quote(errorText) + "},\"at\":{\"atMobiles\":[\"\"],\"isAtAll\":false}}";
                    if (!errorText.isEmpty()) {
                        OSCrashInfoListener crashInfoListener = FoyoOSSDK.getInstance().getCrashInfoListener();
                        if (crashInfoListener != null) {
                            crashInfoListener.crashInfo(content, errorText);
                        }
                        // Codes depend on position. With three files, the second one (i = 1) is
                        // sent as info with 48 + 1 + 3 = 52 and as a file with 49.
                        AccountApi.getInstance().uploadCrashInfo(content, 48 + i + length);
                        AccountApi.getInstance().uploadCrashFile(file, errorText, 48 + i);

                    }

                }
            }
        }

    }

}
