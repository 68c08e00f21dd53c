/*
 * Converts an account between an object and JSON in both directions, and identifies it by user id
 * alone. toJson writes every field, including the password, and fromJson reads the same keys back,
 * so a saved copy round-trips through the preferences. equals and hashCode use only userId, which
 * lets list removal in AccountUtil match an account whose other fields have changed.
 */
package com.melretec.ossdk.agent.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A logged-in account. tag 0 is an email account, 1 a phone account. Two UserInfo are equal when
 * their user ids are, so saved lists remove by id.
 */
public class UserInfo {
    /**
     * The text fields start as "" rather than null, and there is no setter for userId, so equals
     * and hashCode can use it without a null check.
     */
    private String userId = "";
    private String token = "";
    private String nickName = "";
    private String email = "";
    private String areaCode = "";
    private String phoneNum = "";
    private String password = "";
    private int tag;
    private int unionid;
    private boolean vip;
    private boolean rememberPwd;

    /**
     * Chains every put into one object, so a caught JSONException returns only the keys that were
     * put before the failure.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // The phone number goes out under the key "mobile", the same key fromJson reads it
            // from.
            json.put("userId", userId).put("token", token).put("nickName", nickName)
                    .put("email", email).put("areaCode", areaCode).put("mobile", phoneNum)
                    .put("password", password).put("tag", tag).put("unionid", unionid)
                    .put("vip", vip).put("rememberPwd", rememberPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Reads the server's user object as well as a saved one.
     */
    public static UserInfo fromJson(JSONObject json) {
        // optString, optInt and optBoolean give "", 0 and false for a missing key. An object
        // without "tag" therefore reads as tag 0, an email account, and a missing userId becomes
        // "".
        UserInfo user = new UserInfo();
        user.userId = json.optString("userId");
        user.token = json.optString("token");
        user.nickName = json.optString("nickName");
        user.email = json.optString("email");
        user.areaCode = json.optString("areaCode");
        user.phoneNum = json.optString("mobile");
        user.password = json.optString("password");
        user.tag = json.optInt("tag");
        user.unionid = json.optInt("unionid");
        user.vip = json.optBoolean("vip");
        user.rememberPwd = json.optBoolean("rememberPwd");
        return user;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickName() {
        return nickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setUnionid(int unionid) {
        this.unionid = unionid;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isRememberPwd() {
        return rememberPwd;
    }

    public void setRememberPwd(boolean rememberPwd) {
        this.rememberPwd = rememberPwd;
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids only. Two users that both have an empty id count as equal, so saving one of
        // them replaces the other in a saved list.
        return o instanceof UserInfo && userId.equals(((UserInfo) o).userId);
    }

    @Override
    public int hashCode() {
        // Built from the same userId that equals uses, so equal users hash alike in hashed
        // collections.
        return userId.hashCode();
    }
}
