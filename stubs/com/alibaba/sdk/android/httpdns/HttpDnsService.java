// Stand-in for Alibaba HttpDNS's service: keeps the probe list, resolves hosts with InetAddress
// on a background thread and keeps the answers.
package com.alibaba.sdk.android.httpdns;

import android.util.Log;

import com.alibaba.sdk.android.httpdns.probe.IPProbeItem;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsService {

    private final Map<String, String> ips = new ConcurrentHashMap<String, String>();
    private List<IPProbeItem> probeList = new ArrayList<IPProbeItem>();

    HttpDnsService() {
    }

    public void setIPProbeList(List<IPProbeItem> list) {
        probeList = list;
    }

    public void setPreResolveHosts(List<String> hosts) {
        for (String host : hosts) {
            resolve(host);
        }
    }

    /**
     * The kept IP of the host, or null (and the host starts resolving).
     */
    public String getIpByHostAsync(String host) {
        String ip = ips.get(host);
        if (ip == null) {
            resolve(host);
        }
        return ip;
    }

    private void resolve(final String host) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Resolves through the system resolver with InetAddress, unlike Alibaba
                    // HttpDNS, which asks its own servers over HTTP.
                    ips.put(host, InetAddress.getByName(host).getHostAddress());
                } catch (Exception e) {
                    Log.i("HttpDns", "resolve " + host + " failed: " + e);
                }
            }
        }).start();
    }
}
