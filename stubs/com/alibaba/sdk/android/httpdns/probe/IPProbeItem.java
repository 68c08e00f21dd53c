// Stand-in for Alibaba HttpDNS's probe item: a host and port to probe.
package com.alibaba.sdk.android.httpdns.probe;

public class IPProbeItem {

    private final String host;
    private final int port;

    public IPProbeItem(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
