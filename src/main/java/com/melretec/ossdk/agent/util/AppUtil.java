/*
 * Collects shared helpers: manifest meta-data lookup, the SDK's preferences file, URL host
 * parsing, reading files and streams to text, and format checks for email, phone and password. The
 * preferences and ResUtil both reach the app context through FoyoOSSDK's activity, so they need
 * that activity to be set before their first use.
 */
package com.melretec.ossdk.agent.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.melretec.ossdk.agent.FoyoOSSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

public class AppUtil {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Digits only, 5 to 15 of them, so a leading "+", spaces or dashes make the check fail.
     */
    private static final Pattern PHONE = Pattern.compile("^\\d{5,15}$");

    /**
     * The manifest's meta-data value as it is stored (a number stays a number), "" when absent.
     */
    public static Object getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Returns the stored value as it is; a missing Bundle or a missing key falls through
            // to "".
            if (metaData != null && metaData.get(key) != null) {
                return metaData.get(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.log(e.toString());
        }
        return "";
    }

    public static String getConfigValue(Context context, String key) {
        // String.valueOf turns a numeric meta-data value into its text, so an integer 7 becomes
        // "7", while a missing key stays "".
        return String.valueOf(getMetaData(context, key));
    }

    /**
     * The SDK's own preferences: language, device id and saved accounts.
     */
    public static SharedPreferences getPreferences() {
        // Opened through the application context, so the same "fyos_sdk" file is used whichever
        // activity is current.
        return FoyoOSSDK.getInstance().getActivity().getApplicationContext()
                .getSharedPreferences("fyos_sdk", Context.MODE_PRIVATE);
    }

    public static String getHost(String url) {
        // Uri.getHost returns null for a URL without a host, such as a relative path, and that
        // case gives "" here.
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    /**
     * The file's text, "" when it can't be read.
     */
    public static String readFileToString(File file) {
        // The try-with-resources closes the stream whether the read succeeds or not.
        try (InputStream in = new FileInputStream(file)) {
            return readStream(in);
        } catch (IOException e) {
            LogUtil.log("read " + file + " failed: " + e);
            return "";
        }
    }

    /**
     * The stream's text as UTF-8, read to its end.
     */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Stops when read returns -1 at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // Decodes all the bytes at once after reading, so a multi-byte character split across two
        // buffers still decodes correctly.
        return out.toString("UTF-8");
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isPhoneNum(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    /**
     * 6 to 20 characters, no spaces.
     */
    public static boolean isValidPassword(String text) {
        // For example, "abc12" fails at 5 characters, "abc123" passes at 6, and 21 characters
        // fail.
        return text != null && text.length() >= 6 && text.length() <= 20 && !text.contains(" ");
    }
}
