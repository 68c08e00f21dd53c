/*
 * Exposes static entry points that a Unity game calls to reach an account and payment SDK,
 * AppsFlyer and Android device services such as wake locks, storage, connectivity and the
 * clipboard. The SDK calls return nothing directly. Instead, the listeners that onUnityStart
 * registers once turn SDK events into UnitySendMessage calls on the UNITY_OBJECT GameObject.
 * Login, account switch and logout outcomes all pass through OnFoyoLoginCallBack, which packs a
 * numeric code and the user fields into one JSON string. Device helpers share the static mContext
 * from SetContext, and setAlwaysAwake and the clipboard methods keep their system objects in
 * static fields between calls.
 */
package com.alvavel.apo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSBindingListener;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.listener.OSLogoutListener;
import com.melretec.ossdk.agent.listener.OSPayListener;
import com.melretec.ossdk.agent.listener.OSSwitchAccountListener;
import com.melretec.ossdk.agent.model.FyosRoleInfo;
import com.melretec.ossdk.agent.model.LoginRequest;
import com.melretec.ossdk.agent.model.OrderParam;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityCall {
	static String TAG = "Apo";
	/**
	 * Unity hierarchy path of the GameObject that receives every UnitySendMessage from this class,
	 * through its OnLoginCallback, OnPayCallback and VisitorBindCallBack methods.
	 */
	static String UNITY_OBJECT = "__Globals__/SdkManager";
	/**
	 * Must be set through SetContext before setAlwaysAwake, isWIFI, getfreeDiskSpaceInBytes,
	 * copyTextToClipboard or getTextFromClipboard; those dereference it without a null check.
	 */
	private static Context mContext;
	/**
	 * Created lazily on the first setAlwaysAwake call and then reused for the rest of the process.
	 */
	private static PowerManager.WakeLock mScreenLock = null;

	public static Bundle savedInstanceState;


    //要申请的权限
	public static boolean isFinishAllPermission(Context pContext) {
		// pContext must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		Activity act = (Activity) pContext;
		// Only checks and never requests: the result is true only when all five permissions are
		// granted, so a single denied one gives false.
		return (ContextCompat.checkSelfPermission(act, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(act, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(act, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(act, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
	}


	//region Foyo Login
	public static void login(final Context pContext)
	{
		Log.i("FoyoOSSDK", "Try to FoyoOSSDK login. Step1");
		// The call returns nothing; the login result reaches Unity only through the
		// OSLoginListener that onUnityStart registers, so onUnityStart should have run first.
		FoyoOSSDK.getInstance().login((Activity)pContext);
		Log.i("FoyoOSSDK", "Try to FoyoOSSDK login. Step2");
	}

	public static void switchAccount(final Context pContext)
	{
		Log.i("FoyoOSSDK", "Try to FoyoOSSDK switch account");
		// Any exception, including a failed Activity cast, is logged and swallowed, so Unity sees
		// no error from this call; a result comes only through the switch account listener.
		try
		{
			FoyoOSSDK.getInstance().switchAccount((Activity)pContext);
		}catch (Exception e)
		{
			Log.e("FoyoOSSDK", e.toString());
		}
		Log.i("FoyoOSSDK", " FoyoOSSDK finish switch");
	}

	/*
	* Code 1:取消
	* Code 0:成功
	* Code 2:失败
	* Code 3:切换账号成功 / 登出成功
	* Code 4:登出失败
	* */
	@SuppressLint("LongLogTag")
	private static void OnFoyoLoginCallBack(int pCode, LoginRequest loginRequest)
	{
        JSONObject json = new JSONObject();
        try
        {
            // Code is sent as a string, so code 0 appears as "0" in the JSON.
            json.put("Code", "" + pCode);
            // Failure, cancel and logout pass a null request; the empty strings keep the same keys
            // in every message Unity parses.
            if(loginRequest != null)
            {
                json.put("UID", "" + loginRequest.uid);
                json.put("Token", "" + loginRequest.token);
                json.put("Ext", "" + loginRequest.extra);
				// Each login or switch that carries a request tags AppsFlyer events with that uid.
				AppsFlyerLib.getInstance().setCustomerUserId("" + loginRequest.uid);
            }else
            {
                json.put("UID", "");
                json.put("Token", "");
                json.put("Ext", "");
            }
			boolean mIsTourist = false;
			// extra is parsed as a JSON object, and a missing isVisitor key counts as false. Text
			// that is not JSON throws into the catch below, so the three flags are then left out
			// of the message.
			if(loginRequest != null && loginRequest.extra != null){
				JSONObject mJsonObject = new JSONObject(loginRequest.extra);
				mIsTourist = mJsonObject.optBoolean("isVisitor");
			}
            // Both bind flags mirror the visitor flag: isVisitor true gives IsBindAccount false,
            // IsBindEmail false and IsVisitor true.
            json.put("IsBindAccount", !mIsTourist);
            json.put("IsBindEmail", !mIsTourist);
			json.put("IsVisitor", mIsTourist);
        }
        catch (JSONException e)
        {
            Log.e("JSON exception", e.toString());
        }
        // Runs after the catch too, so Unity still gets whatever keys were put before a
        // JSONException.
        String UMessage = json.toString();
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnLoginCallback", UMessage);
    }
	//endregion

	//region Foyo Logout
	public static void logout()
	{
		Log.i("FoyoOSSDK", "Try to FoyoOSSDK logout.");
		try
		{
			// The outcome is reported through the logout listener as code 3 on success or 4 on
			// failure.
			FoyoOSSDK.getInstance().logout();
		}catch (Exception e)
		{
			Log.e("FoyoOSSDK", e.toString());
		}
		Log.i("FoyoOSSDK", "finish FoyoOSSDK logout");
	}
	//endregion

	//region Foyo Pay
	public static void Pay(int role_id, final String productId, final String productName, final String productDescription ,int server_id, final int price,String pRoleName)
	{
		Log.i("FoyoOSSDK", "RoleId:"+role_id);
		Log.i("FoyoOSSDK", "ProductId:"+productId);
		Log.i("FoyoOSSDK", "productName:"+productName);
		Log.i("FoyoOSSDK", "productDescription:"+productDescription);
		Log.i("FoyoOSSDK", "server_id:"+server_id);
		Log.i("FoyoOSSDK", "price:"+price);


		// Only the description, product id, role id, role name and server id go into the order.
		// The ints are turned into strings, and a null pRoleName becomes the text "null".
		OrderParam op = new OrderParam();
		op.setExt(productDescription);
		op.setGoodsId(productId);
		op.setRoleId(""+role_id);
        op.setRoleName(""+pRoleName);
		op.setsId(""+server_id);

		// The result arrives through the OSPayListener from onUnityStart as "0" for success, "1"
		// for cancel or "2" for onGpStatus.
		FoyoOSSDK.getInstance().pay(op);
	}
	//endregion

	//region BiSend
	public static void BiSend(String pJsonData)
	{
		try
        {
            // Malformed JSON throws and nothing is submitted; missing keys fall back to optInt's 0
            // and optString's empty string.
            JSONObject jsonObject = new JSONObject(pJsonData);
			int pType = jsonObject.optInt("type");
			String pRoleId = jsonObject.optString("roleId");
			String pLevel = jsonObject.optString("roleLevel");
			String pRoleName = jsonObject.optString("roleName");
			String pVipLevel = jsonObject.optString("roleVipLevel");
			String pServerId = jsonObject.optString("serverId");
			String pSeverName = jsonObject.optString("serverName");
			String pCreatTime = jsonObject.optString("roleCreateTime");

			Log.i("FoyoOSSDK", "pType:"+pType);
			Log.i("FoyoOSSDK", "pRoleId:"+pRoleId);
			Log.i("FoyoOSSDK", "pLevel:"+pLevel);
			Log.i("FoyoOSSDK", "pRoleName:"+pRoleName);
			Log.i("FoyoOSSDK", "pVipLevel:"+pVipLevel);
			Log.i("FoyoOSSDK", "pServerId:"+pServerId);
			Log.i("FoyoOSSDK", "pSeverName:"+pSeverName);
			Log.i("FoyoOSSDK", "pCreatTime:"+pCreatTime);

			FyosRoleInfo roleInfo = new FyosRoleInfo();
			roleInfo.type = pType;
			roleInfo.roleId = pRoleId;
			roleInfo.roleName = pRoleName;
			roleInfo.roleVipLevel = pVipLevel;
			roleInfo.roleLevel = pLevel;
			roleInfo.serverId = pServerId;
			roleInfo.serverName = pSeverName;
			if(pCreatTime != ""){
				roleInfo.roleCreateTime =pCreatTime;
			}

			FoyoOSSDK.getInstance().submitData(roleInfo);
        }
        catch (JSONException e)
        {
            Log.e("JSON exception", e.toString());
        }
	}
	//endregion

	//region foyo Associa
	public static void AssociaAccount(Context pContext)
	{
		Log.i("FoyoOSSDK", "upgrade");
		// The bind outcome is reported through the OSBindingListener to VisitorBindCallBack as
		// "Success" or "Failed".
		FoyoOSSDK.getInstance().upgrade();
	}
	//endregion

	//region UnityCallBack
	public static void onUnityStart(Context pContext) {
		Log.i("FoyoOSSDK", "Unity OnUnityStart start register in unity call");

		// The flag makes every call after the first a no-op, and nothing in this class resets it,
		// so the listeners are registered once per process.
		if (haveSetListener)
		{
			Log.i("FoyoOSSDK", "Unity OnUnityStart have set Listener");
			return;
		}
		haveSetListener = true;

		FoyoOSSDK.getInstance().setBindingListener(new OSBindingListener() {
			@Override
			public void bindSuccess() {
				UnityPlayer.UnitySendMessage(UNITY_OBJECT, "VisitorBindCallBack", "Success");
				Log.i("FoyoOSSDK", "bindSuccess: ");
			}

			@Override
			public void bindFailed(String s) {
				UnityPlayer.UnitySendMessage(UNITY_OBJECT, "VisitorBindCallBack", "Failed");
				Log.i("FoyoOSSDK", "bindFailed: " + s);
			}
		});

		/*define loginListener*/
		FoyoOSSDK.getInstance().setLoginListener(new OSLoginListener() {
		@Override
		public void osLoginSuccess(LoginRequest loginRequest) {
		/* login success,loginRequest is user info*/
			OnFoyoLoginCallBack(0, loginRequest);
			Log.i("FoyoOSSDK", " FoyoOSSDK login Success");
		}
		@Override
		public void osLoginFail(String errorMessage) {
			OnFoyoLoginCallBack(2,null);
			Log.i("FoyoOSSDK", " FoyoOSSDK login Fail " + errorMessage);
		}
		@Override
		public void osLoginCancel() {
			OnFoyoLoginCallBack(1,null);
			Log.i("FoyoOSSDK", " FoyoOSSDK login Cancel ");
		}
		});

		/*define SwitchAccountListener*/
		FoyoOSSDK.getInstance().setSwitchAccountListener(new OSSwitchAccountListener() {
		@Override
		public void osLoginSuccess(LoginRequest loginRequest) {
        /*swtich account success,loginRequest is user info*/
			OnFoyoLoginCallBack(3,loginRequest);
			Log.i("FoyoOSSDK", " FoyoOSSDK SwitchAccount Success");
		}
		@Override
		public void osLoginFail(String errorMessage) {
			OnFoyoLoginCallBack(2,null);
			Log.i("FoyoOSSDK", " FoyoOSSDK SwitchAccount Fail " + errorMessage);
		}
		@Override
		public void osLoginCancel() {
			OnFoyoLoginCallBack(1,null);
			Log.i("FoyoOSSDK", " FoyoOSSDK SwitchAccount Cancel ");
		}
		});

		/*define LogoutListener*/
		FoyoOSSDK.getInstance().setLogoutListener(new OSLogoutListener() {
		@Override
		public void LogoutSuccess() {
			OnFoyoLoginCallBack(3,null);
		}
		@Override
		public void LogoutFailed() {
			OnFoyoLoginCallBack(4,null);
		}
		});

		// Pay outcomes go to OnPayCallback as bare strings, not JSON.
		FoyoOSSDK.getInstance().setPayListener(new OSPayListener() {
			@Override
			public void onSuccess() {
				UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnPayCallback", "0");
			}

			@Override
			public void onGpStatus(String s) {
				// Any onGpStatus call is reported as "2" whatever its text; the text only goes to
				// the log.
				UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnPayCallback", "2");

				Log.i("FoyoOSSDK", "onGpStatus: " + s);
			}

			@Override
			public void onCancel() {
				UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnPayCallback", "1");
			}

		});

	}
	//endregion

	private static boolean haveSetListener = false;

	/**
	 * Shared by the two clipboard methods, each of which overwrites it with a fresh service
	 * lookup.
	 */
	public static ClipboardManager clipboard = null;
	public static void AndroidFirstEnter() {
		Log.i(TAG, "AndroidFirstEnter ");
	}

	public static void SetContext(Context pContext) {
		// Kept in a static field for the rest of the process; a later call replaces it for every
		// helper that reads mContext.
		mContext = pContext;
	}

	public static void showUserCenter() {
		Log.i(TAG, "calling showUserCenter");
	}

	// 应用主动调用设备保持唤醒状态
	public static void setAlwaysAwake(boolean isAlwaysAwake) {
		// The wake lock is created once and reused. It is not reference counted, so one false call
		// releases it however many true calls came before.
		if (mScreenLock == null) {
			PowerManager pm = (PowerManager) mContext .getSystemService(Context.POWER_SERVICE);
			// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held.
			mScreenLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Wjs");
			mScreenLock.setReferenceCounted(false);
		}
		if (isAlwaysAwake) {
			// Acquired without a timeout, so the lock stays held until setAlwaysAwake(false) is
			// called.
			mScreenLock.acquire();
		} else if (!isAlwaysAwake && mScreenLock.isHeld()) {
			// Release is attempted only when the lock is held, so a false call before any true
			// call does nothing.
			mScreenLock.release();
		}
	}
	public static void UpdateClient(String version, String content, String url) {

	}

	public static String getChannelId() {
		// Fixed channel name, whatever the build.
		return "google";
	}

	public static int GetServerlistId(Context pContext) {
		int mInt = 0;
		try{
			// Reads the integer meta-data ServerlistId from the manifest. A missing key gives 0,
			// and a missing meta-data bundle throws into the catch, so that case also returns 0.
			ApplicationInfo mApplicationInfo = pContext.getPackageManager().getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
			mInt = mApplicationInfo.metaData.getInt("ServerlistId");
		} catch (Exception e){
			Log.i(TAG, e.toString());
		}
		return mInt;
	}

	public static void OpenAnnounce(Context pContext) {
		Log.i(TAG, "OpenAnnounce");
	}

	public static void OpenAdvertise(Context pContext) {
		Log.i(TAG, "OpenAdvertise");
	}

	public static void LogEvent(String event) {
	}



	public static void FacebookFeed(String url)
	{
		Map<String, String> data = new HashMap<String, String>();
		data.put("Url", url);
		Log.i(TAG, "Fb.FacebookFeed called, url = " + url);
	}
	public static void FacebookFriendGet(){
		Log.i(TAG, "Call Fb.friendList()");
	}
	public static void FacebookFriendInvite(String message, String toIds){
		Log.i(TAG, "Call Fb.request()");
		Log.i(TAG, "message = " +  message);
	}

	public static void openWebView(Context pContext,String url)
	{
	}

	public static boolean isWIFI() {
		boolean connected = true;
		ConnectivityManager connManager = (ConnectivityManager) mContext .getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports true only when the Wi-Fi network info says connected; other networks such as
		// mobile data count as false.
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi.isConnected()) {
			Log.i(TAG, "wifi\u95ba\u581f\u5e34\u6d93?");
		} else {
			Log.i(TAG, "\u5a0c\u2103\u6e41\u6769\u70b4\u5e34wifi");
			connected = false;
		}
		return connected;
	}

	public static long getRunMemory() {
		long MemorySize;
		// totalMemory is the heap the Java runtime has reserved in this process, not device RAM or
		// memory actually in use.
		MemorySize = Runtime.getRuntime().totalMemory();
		return MemorySize;
	}

	public static String getfreeDiskSpaceInBytes()
	{
		boolean l_isInstaledOnSDCard = false;

		// The app counts as installed on the SD card only when its FLAG_EXTERNAL_STORAGE flag is
		// set and external storage is mounted; otherwise the data partition is measured.
		if((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0 && hasSDCard())
		{
			l_isInstaledOnSDCard = true;
		}

		Log.i("Wjs", "This app is instaled on sd card : -----"+l_isInstaledOnSDCard);

		File l_filePath = null;
		if(l_isInstaledOnSDCard)
		{
			l_filePath = Environment.getExternalStorageDirectory();
		}
		else
		{
			l_filePath = Environment.getDataDirectory();
		}

		// StatFs reads block counts for the file system that holds the chosen path.
		StatFs l_sizeInfo = new StatFs(l_filePath.getPath());

		long l_availSize = 0;

		// API 18 added long getters. The older branch casts both ints to long before multiplying,
		// because, for example, 1,000,000 blocks of 4096 bytes is 4,096,000,000, which is beyond
		// int range.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			long l_blockSize = l_sizeInfo.getBlockSizeLong();
			Log.i("Wjs", "Get the block size is : -----------"+l_blockSize+"bytes");
			l_availSize = l_blockSize * l_sizeInfo.getAvailableBlocksLong();
		}
		else
		{
			l_availSize = (long)l_sizeInfo.getAvailableBlocks() * (long)l_sizeInfo.getBlockSize();
			Log.i("Wjs", "Get the block size is : -----------"+l_sizeInfo.getBlockSize()+"bytes");
		}

		Log.i("Wjs", "GetDiskFreeSizeWithBytes: -----------"+l_availSize/1024+"KB");
		Log.i("Wjs", "GetDiskFreeSizeWithBytes: -----------"+l_availSize/1024/1024+"MB");

		// Returned as a decimal string of bytes; the KB and MB values are only logged.
		return Long.toString(l_availSize);
	}
	public static boolean hasSDCard() { // 判断SD卡是否存在
		// True only for MEDIA_MOUNTED, so read-only or removed storage counts as absent.
		return Environment.MEDIA_MOUNTED.equals(Environment .getExternalStorageState());
	}

	/*
	 * 得到SD卡路径
	 */
	public static String getSDCardPath() {
		String path = "";
		File sdcardDir = null;
		boolean sdcardExist = hasSDCard();
		// Either branch returns the external storage directory path; the mounted state only
		// changes the log message.
		if (!sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory();
			path = sdcardDir.getAbsolutePath();
			Log.i(TAG, "has no SD card, path = " + path);
		} else {
			// 存在,获取SD卡
			sdcardDir = Environment.getExternalStorageDirectory();
			path = sdcardDir.getAbsolutePath();
			Log.i(TAG, "has SD card, path = " + path);
		}
		return path;
	}

	public static void startPush(double mTimer,String mString, int dayInterval) {
	}

	public static void stopPush() {
		Log.i(TAG, "\u934f\u62bd\u68f4\u93ba\u3129?\u4f79\u5e34\u9359? stopPush");
	}

	public static boolean isServiceRun() {
		return false;
	}

	public static int getAndroidSDKVersion() {
		int Version = 0;
		try {
			// Returns the running device's API level, for example 28 on Android 9.
			Version = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {
			Log.e(e.toString(), null);
		}
		return Version;
	}

	public static String GetPackageName(Context pContext)
	{
		// A null context yields a fixed placeholder name instead of throwing.
		if(pContext == null)
		{
			return "ExampleStudio";
		}
		return pContext.getPackageName();
	}

	public static String GetDeviceId(Context pContext)
	{
		return "";
	}

	public static void showToolBar() {
    }

    public static void hideToolBar() {
    }

	/**
	 * Stores the manager in the shared field, which getTextFromClipboard also fills.
	 */
	public static void copyTextToClipboard(String str) throws Exception {
		// Below API 11 the call does nothing and the clipboard is left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			// The label only describes the clip; str is the content other apps paste.
			ClipData textCd = ClipData.newPlainText("UnityClipData",str);
			clipboard.setPrimaryClip(textCd);
		}
	}

	public static String getTextFromClipboard() {
		String ret = "";
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ret = "";
		} else {
			clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			// Returns text only when the primary clip is declared plain text, taking its first
			// item; anything else yields an empty string.
			if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
				ret = item.getText().toString();
			}
		}
		return ret;
	}

	// 获得版本号
	public static String GetClientVersion(Context context) {
		try {
			// Joins the name and the code, so versionName "1.2" with versionCode 15 gives
			// "1.2.15"; any lookup failure returns "0.0.0".
			String pkName = context.getPackageName();
			String versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
			int versionCode = context.getPackageManager() .getPackageInfo(pkName, 0).versionCode;
			return versionName + "." + versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0.0.0";
	}

	public static void CheckUpdate(final Context context)
	{

	}

	public static void OpenForum()
	{

	}

	public static void OpenVPlus()
	{

	}

	public static void ShowGoogleAchievements() {
		Log.i(TAG, "ShowGoogleAchievements");
	}
	public static void GoogleAchievementUnlock(String achieveId) {
		Log.i(TAG, "GoogleAchievementUnlock" + ": " + achieveId);
	}

	public static void _SavePhoto(Context context, String path) {
		try {
			File mIFile = new File(path);
			Log.i(TAG, mIFile.getPath() + "--" + mIFile.length());
			try {
				// Adds a gallery entry built from the file and titled with its file name. A
				// missing file is only printed, and the scan broadcast below still goes out.
				MediaStore.Images.Media.insertImage(context.getContentResolver(),
						mIFile.getAbsolutePath(), mIFile.getName(),
						"Save photo to album");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Log.i(TAG, mIFile.getPath() + "--" + mIFile.length());

			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://" + mIFile.getPath())));
		} catch (Exception mException) {
			Log.e(TAG, mException.getMessage());
		}
	}
}
