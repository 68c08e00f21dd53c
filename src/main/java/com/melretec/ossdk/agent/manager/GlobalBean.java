/*
 * Parses the init answer's data object into plain fields, where optString gives "" for any missing
 * key. It also turns the area code list back into JSON for web pages. agreement and phonecode are
 * never null after fromJson: a missing object leaves an Agreement with null fields, and a missing
 * array leaves an empty list.
 */
package com.melretec.ossdk.agent.manager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The config the server sends at init. Flags are "1" for on.
 */
public class GlobalBean {
    public String apiDomain;
    public String tjDomain;
    public List<AreaCode> phonecode;
    public Agreement agreement;
    public String mobile;
    public String password;
    public String floating;
    public String bindtips;
    public String httpDns;

    public static class Agreement {
        public String status;
        public String content;
    }

    public static GlobalBean fromJson(JSONObject json) {
        GlobalBean bean = new GlobalBean();
        bean.apiDomain = json.optString("apiDomain");
        bean.tjDomain = json.optString("tjDomain");
        bean.mobile = json.optString("mobile");
        bean.password = json.optString("password");
        bean.floating = json.optString("floating");
        bean.bindtips = json.optString("bindtips");
        bean.httpDns = json.optString("httpDns");
        bean.agreement = new Agreement();
        JSONObject agreement = json.optJSONObject("agreement");
        if (agreement != null) {
            bean.agreement.status = agreement.optString("status");
            bean.agreement.content = agreement.optString("content");
        }
        bean.phonecode = new ArrayList<>();
        JSONArray codes = json.optJSONArray("phonecode");
        // The null check sits in the loop condition, so a missing phonecode array simply runs the
        // loop zero times.
        for (int i = 0; codes != null && i < codes.length(); i++) {
            AreaCode areaCode = new AreaCode();
            areaCode.country = codes.optJSONObject(i).optString("country");
            areaCode.code = codes.optJSONObject(i).optString("code");
            bean.phonecode.add(areaCode);
        }
        return bean;
    }

    /**
     * The area codes for the web pages, as {"phonecode":[{"country":..,"code":..}]}; "" when
     * there are none.
     */
    public String getAreaCodeJson() {
        if (phonecode == null || phonecode.isEmpty()) {
            return "";
        }
        JSONArray array = new JSONArray();
        try {
            for (AreaCode areaCode : phonecode) {
                // JSONObject.put removes the key when the value is null, so an entry with a null
                // country or code comes out without that key.
                array.put(new JSONObject().put("country", areaCode.country).put("code", areaCode.code));
            }
            return new JSONObject().put("phonecode", array).toString();
        } catch (JSONException e) {
            // Any failure while building gives "", the same answer as an empty list.
            return "";
        }
    }
}
