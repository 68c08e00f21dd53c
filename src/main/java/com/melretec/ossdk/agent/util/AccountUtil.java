/*
 * Keeps the current user in memory and stores accounts in the SDK preferences. The last user is
 * stored as a single JSON object, while the account list and the remembered list are each a JSON
 * array under their own key. Every change to a list reads the whole array, edits it in memory and
 * writes it back, so entries stay unique by user id and the most recently saved entry comes first.
 */
package com.melretec.ossdk.agent.util;

import com.melretec.ossdk.agent.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user, and what the device keeps as JSON in the preferences: the last user, the
 * accounts logged in with email or phone, and the email accounts whose password is remembered.
 */
public class AccountUtil {
    private static final String LAST_USER = "last_user";
    private static final String ACCOUNTS = "accounts";
    private static final String REMEMBERED = "remembered";

    /**
     * Held in memory only and null until setCurrentUser runs, so it is lost when the process ends
     * even though the saved entries remain.
     */
    private static UserInfo currentUser;

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(UserInfo user) {
        currentUser = user;
    }

    public static boolean isLoggedIn() {
        return currentUser != null;
    }

    public static void saveUserInfo(UserInfo user) {
        // Overwrites the previous last user, and the stored JSON includes the password that
        // getSavedPassword later returns.
        AppUtil.getPreferences().edit().putString(LAST_USER, user.toJson().toString()).apply();
    }

    public static UserInfo getLastUser() {
        String text = AppUtil.getPreferences().getString(LAST_USER, "");
        try {
            // Returns null both when nothing is saved and when the saved text is not valid JSON.
            return text.isEmpty() ? null : UserInfo.fromJson(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getSavedPassword() {
        UserInfo user = getLastUser();
        // Gives "" when no last user is saved, so callers always get a string.
        return user == null ? "" : user.getPassword();
    }

    public static void removeLocalUser(UserInfo user) {
        // Matches by user id only. When no last user is saved, equals(null) is false and nothing
        // is removed.
        if (user.equals(getLastUser())) {
            AppUtil.getPreferences().edit().remove(LAST_USER).apply();
        }
    }

    public static void saveAccount(UserInfo user) {
        saveTo(ACCOUNTS, user);
    }

    public static List<UserInfo> getAccounts() {
        return read(ACCOUNTS);
    }

    public static void removeAccount(UserInfo user) {
        removeFrom(ACCOUNTS, user);
    }

    public static void rememberUser(UserInfo user) {
        saveTo(REMEMBERED, user);
    }

    public static List<UserInfo> getRememberedUsers() {
        return read(REMEMBERED);
    }

    public static void removeRememberedUser(UserInfo user) {
        removeFrom(REMEMBERED, user);
    }

    private static List<UserInfo> read(String key) {
        List<UserInfo> users = new ArrayList<>();
        try {
            // A missing key reads as the empty array "[]", which gives an empty list.
            JSONArray array = new JSONArray(AppUtil.getPreferences().getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                users.add(UserInfo.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // A parse error part of the way through keeps the users read before it, so the caller
            // gets that partial list rather than an error.
            LogUtil.log("saved " + key + " unreadable: " + e);
        }
        return users;
    }

    private static void write(String key, List<UserInfo> users) {
        JSONArray array = new JSONArray();
        for (UserInfo user : users) {
            array.put(user.toJson());
        }
        // Replaces the whole stored array. The apply call writes it to disk in the background,
        // while later reads already see the new value.
        AppUtil.getPreferences().edit().putString(key, array.toString()).apply();
    }

    /**
     * A user saved again replaces its old entry and moves to the front.
     */
    private static void saveTo(String key, UserInfo user) {
        List<UserInfo> users = read(key);
        // Removes the old entry by user id before inserting, so saving B into [A, B, C] gives [B,
        // A, C] rather than a duplicate.
        users.remove(user);
        users.add(0, user);
        write(key, users);
    }

    private static void removeFrom(String key, UserInfo user) {
        List<UserInfo> users = read(key);
        // Removing a user who is not in the list still writes the unchanged array back.
        users.remove(user);
        write(key, users);
    }
}
