/*
 * Singleton that starts a guest login on the SDK's current activity. The answer goes through
 * AccountApi's common login handling, which saves no password for a guest.
 */
package com.melretec.ossdk.agent.login;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.api.AccountApi;
import com.melretec.ossdk.agent.util.DeviceUtil;

/**
 * Guest login: the device's uuid is the account.
 */
public class GuestLoginPlugin {

    private GuestLoginPlugin() {
    }

    public static GuestLoginPlugin getInstance() {
        return Holder.instance;
    }

    public void login() {
        AccountApi.getInstance().guestLogin(FoyoOSSDK.getInstance().getActivity(), DeviceUtil.getUuid());
    }

    private static class Holder {
        private static GuestLoginPlugin instance = new GuestLoginPlugin();
    }
}
