/*
 * Builds and starts the permission-handler chain and routes permission results into it.
 * startChecking links storage to location and adds phone, audio and contacts only for channel
 * "5002", then starts checking at the storage handler. Results are always handed to the storage
 * handler. isSettingsOpened reports whether the handler selected by the shared requestCodeBase has
 * sent the user to system settings.
 */
package com.melretec.ossdk.agent.permission;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.util.ChannelConfig;

/**
 * Singleton. The activity is the one init stored last, read again by each startChecking, so a
 * game activity made again asks from itself.
 */
public class PermissionManager {

    private Activity activity;

    private PermissionManager() {
        activity = FoyoOSSDK.getInstance().getActivity();
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Always enters at the storage handler, whatever the request code, with the activity
        // stored by the latest startChecking.
        StoragePermission.getInstance().onPermissionResult(activity, requestCode, permissions, grantResults);

    }

    public void startChecking() {
        activity = FoyoOSSDK.getInstance().getActivity();
        // Links are set on the shared singletons on each call, so repeat calls rebuild the same
        // chain. For other channels, location keeps whatever successor it already had.
        StoragePermission.getInstance().setNextHandler(LocationPermission.getInstance());
        if("5002".equals(ChannelConfig.channelId)){
            LocationPermission.getInstance().setNextHandler(PhonePermission.getInstance());
            PhonePermission.getInstance().setNextHandler(AudioPermission.getInstance());
            AudioPermission.getInstance().setNextHandler(ContactPermission.getInstance());
        }
        StoragePermission.getInstance().checkPermissions(activity);
    }

    public boolean isSettingsOpened(){
        // requestCodeBase selects the handler whose settings result is checked
       if(ContactPermission.requestCodeBase == 0){
           return ContactPermission.getInstance().settingsRequestCode == 1000 ;
       }else if(ContactPermission.requestCodeBase == 1){
           return StoragePermission.getInstance().settingsRequestCode == 1000 ;
       }else if(ContactPermission.requestCodeBase == 2){
           return LocationPermission.getInstance().settingsRequestCode == 1000 ;
       }else if(ContactPermission.requestCodeBase == 3){
           return PhonePermission.getInstance().settingsRequestCode == 1000 ;
       }else if(ContactPermission.requestCodeBase == 4){
           return AudioPermission.getInstance().settingsRequestCode == 1000 ;
       }
       return false;
    }

    public static PermissionManager getInstance() {
        return PermissionManager.Holder.instance;
    }

    private static class Holder{
        private static PermissionManager instance = new PermissionManager();
    }
}
