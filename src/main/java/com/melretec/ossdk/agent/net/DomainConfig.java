/*
 * Each constant reads its server domain lazily from the manifest meta-data key it was built with,
 * and keeps that value until setDomain replaces it.
 */
package com.melretec.ossdk.agent.net;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.util.AppUtil;

/**
 * The SDK's two servers: API for accounts and orders, STAT for reports. The first domains come
 * from the manifest's meta-data; the init config replaces them.
 */
public enum DomainConfig {
    API("os_api_domain"),
    STAT("os_stat_domain");

    private final String metaDataKey;
    private String domain;

    DomainConfig(String metaDataKey) {
        this.metaDataKey = metaDataKey;
    }

    public String getDomain() {
        // A null or empty domain counts as unset. After setDomain("") the next read falls back to
        // the meta-data, and while the meta-data key is absent, getConfigValue returns "" and
        // every call reads it again.
        if (domain == null || domain.isEmpty()) {
            domain = AppUtil.getConfigValue(FoyoOSSDK.getInstance().getActivity(), metaDataKey);
        }
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
