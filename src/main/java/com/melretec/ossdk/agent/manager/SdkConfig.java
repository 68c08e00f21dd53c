/*
 * Holds the server-delivered global configuration as a singleton and answers UI and feature
 * questions from it. Until init runs, it serves a default GlobalBean with an empty phone-code list
 * and an empty agreement. init swaps in the delivered bean and points the API and stats domains at
 * its values. When HTTP DNS is on and the API domain has changed, init also re-registers that
 * domain for probing and pre-resolution and refreshes the resolver. Feature flags read as on only
 * for the exact string "1". Area-code lookups fall back to string resources.
 */
package com.melretec.ossdk.agent.manager;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.alibaba.sdk.android.httpdns.probe.IPProbeItem;
import com.melretec.ossdk.agent.api.AccountApi;
import com.melretec.ossdk.agent.net.DomainConfig;
import com.melretec.ossdk.agent.util.AppUtil;
import com.melretec.ossdk.agent.util.ResUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SdkConfig {
    /**
     * Static, so it reports whether init has ever run, independent of which config is currently
     * held.
     */
    private static boolean initialized = false;
    private GlobalBean config = new GlobalBean();

    public static final int COUNTRY_CODE_EMAIL = 0;
    public static final int COUNTRY_CODE_MOBILE = 1;
    public static final int COUNTRY_CODE_MOBILE_EMAIL = 2;

    /**
     * Starts at 0, which equals COUNTRY_CODE_EMAIL and selects the email hint in getAreaCodeHint.
     */
    private int areaCodeType;
    private List<AreaCode> areaCodes;

    private SdkConfig() {
        config.phonecode = new ArrayList<>();
        config.agreement = new GlobalBean.Agreement();
    }

    public static SdkConfig getInstance() {
        return SdkConfig.Holder.instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void init(GlobalBean config) {
        this.config = config;
        initialized = true;
        // 配置url
        String previousApiDomain = DomainConfig.API.getDomain();
        DomainConfig.API.setDomain(config.apiDomain);
        DomainConfig.STAT.setDomain(config.tjDomain);

        // The domains above are updated even when HTTP DNS is off; only the resolver work is
        // skipped.
        if (!isHttpDnsEnabled()){
            return;
        }

        // An unchanged API domain skips re-registration, so repeating init with the same config
        // does no resolver work.
        if(previousApiDomain.equals(config.apiDomain)){
            return;
        }
        // 获取 httpdnsService 如果不为null，将下发域名设置进去
        HttpDnsService httpdns = AccountApi.getInstance().getHttpDnsService();
        if(httpdns != null ){
            List<IPProbeItem> list = new ArrayList<>();
            // Probes the host part of apiDomain on port 443 and pre-resolves the full apiDomain
            // value. refreshHttpDns runs last so that it sees both new lists.
            IPProbeItem ipProbeItem = new IPProbeItem(AppUtil.getHost(config.apiDomain), 443);
            list.add(ipProbeItem);
            httpdns.setIPProbeList(list);
            httpdns.setPreResolveHosts(new ArrayList<>(Arrays.asList(config.apiDomain)));
            AccountApi.getInstance().refreshHttpDns();
        }
    }

    public int getAreaCodeHint() {
        if (areaCodeType == COUNTRY_CODE_EMAIL) {
            return ResUtil.getStringId("fyos_eg_email");
        } else if (areaCodeType == COUNTRY_CODE_MOBILE) {
            return ResUtil.getStringId("fyos_please_input_phone_num");
        } else if (areaCodeType == COUNTRY_CODE_MOBILE_EMAIL) {
            return ResUtil.getStringId("fyos_please_input_num_or_email");
        } else {
            return ResUtil.getStringId("");
        }
    }

    public boolean isAgreed() {
        // A missing config or agreement counts as not agreed.
        return config != null && config.agreement != null && "1".equals(config.agreement.status);
    }

    public String getAgreementText() {
        return config == null || config.agreement == null ?
        "" : config.agreement.content;
    }

    public String getAreaCodeJson() {
        // An empty JSON string from the bean is replaced by "{}".
        return config == null || config.getAreaCodeJson().isEmpty() ?
        "{}" : config.getAreaCodeJson();
    }

    public List<AreaCode> getAreaCodes() {
        // With no config or no list, a new empty list is returned and also stored in areaCodes.
        // Otherwise the config's own list is returned, so a caller that changes it changes the
        // config.
        return config == null || config.phonecode == null ?
        areaCodes = new ArrayList<>() : config.phonecode;
    }

    public String getMobile() {
        return config == null ? "" : config.mobile;
    }

    public boolean isMobileEnabled() {
        return config != null && "1".equals(config.mobile);
    }

    public boolean isPasswordEnabled() {
        return config != null && "1".equals(config.password);
    }

    public boolean isFloatingEnabled() {
        return config != null && "1".equals(config.floating);
    }
    public String getBindTips() {
        // Normalises bindtips to "0", "1" or "2". A null config, a null value or any other value
        // gives "0"; for example "3" gives "0".
        if (config == null) {
             return "0";
        } else {
            if ("0".equals(config.bindtips)) {
                return "0";
            } else if ("1".equals(config.bindtips)) {
                return "1";
            } else if ("2".equals(config.bindtips)) {
                return "2";
            } else {
                return "0";
            }
        }
    }

    public String getDefaultAreaCode(Context context) {
        if (config == null || config.phonecode == null || config.phonecode.isEmpty()) {
            return ResUtil.getString("fyos_area");
        } else {
            // The SIM-derived code is returned only if some delivered entry has exactly that code.
            // For example, a Malaysian SIM gives "+60", which is returned only if an entry's code
            // is "+60"; otherwise the fyos_area resource is returned.
            String areaCode = getSimAreaCode(context);
            for (AreaCode bean : config.phonecode) {
                if (bean.code.equals(areaCode)) {
                    return bean.code;
                }
            }
        }
        return ResUtil.getString("fyos_area");
    }
    /**
     * 获取手机cc，中国  +86  马来西亚     +60    新加坡    +65
     */
    public String getSimAreaCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.
        getSystemService(Context.TELEPHONY_SERVICE);
        // getSimCountryIso returns a two-letter code such as "my", and lower-casing makes the
        // match case-insensitive. A null code gives the fyos_area resource, while an unlisted
        // country gives fyos_area_code instead.
        String cc = telephonyManager.getSimCountryIso();
        String areaCode = null;
        if (cc == null) {
           return ResUtil.getString("fyos_area");
        } else {
            switch (cc.toLowerCase()) {
                case "mo":
                    areaCode = "+853";
                    break;
                case "hk":
                    areaCode = "+852";
                    break;
                case "tw":
                    areaCode = "+886";
                    break;
                case "sg":
                    areaCode = "+65";
                    break;
                case "my":
                    areaCode = "+60";
                    break;
                case "cn":
                    areaCode = "+86";
                    break;
                default:
                    areaCode = ResUtil.getString("fyos_area_code");
                    break;
            }
        }
        return areaCode;
    }

    public boolean isHttpDnsEnabled() {
        return config != null && "1".equals(config.httpDns);
    }

    private static class Holder {
        public static SdkConfig instance = new SdkConfig();
    }
}
