/*
 * Hosts a Cocos2d-x game and bridges its Lua scripts to the LemonGame SDK and to JPush. onCreate
 * stores the activity in the static mContext, then reads the language and MAC address, initializes
 * both SDKs and registers a broadcast receiver. Every static helper reads mContext, so onCreate
 * must run before Lua calls any of them. Lua registers callback handles through the set*Callback
 * methods. SDK results come back on other threads and reach Lua through the notice* methods, which
 * post to the GL thread. Lifecycle overrides forward each event to LemonGame and JPush.
 */
package com.zenmelin.low;

import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lemongame.android.LemonGame;
import com.lemongame.android.utils.LemonGameLogUtil;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AppActivity extends Cocos2dxActivity {
	public static final String MESSAGE_RECEIVED_ACTION = "com.zenmelin.low.MESSAGE_RECEIVED_ACTION";

	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * Set true in onResume and false in onPause, so it is true only while the activity is resumed.
	 */
	public static boolean isForeground = false;
	
    static String TAG = "Lord of War";
	/**
	 * Assigned in onCreate and cast to AppActivity or Activity by the static helpers; a call made
	 * before onCreate would dereference null.
	 */
	static Context mContext;	
    private static String gameId = "1320006";
    private static String gameLanguage = "zh-tw2";
    private static String clientVersion = "1.1.0";
    private static String unionId = "";
    private static String unionSid = "";
    private static String gameCode = "Hahaplay_Taiwan_Android";
    private static String userLanguage = "";
    private static String macAddress = "";
	
	/**
	 * Lua function handles from the bridge; 0 means none has been registered, and every notice
	 * method checks for that before calling Lua.
	 */
	private static int luaInitCallback = 0;
	private static int luaLoginCallback = 0;
	private static int luaPayCallback = 0;
	private MessageReceiver mMessageReceiver;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mContext = this;
        // Both values are cached once per onCreate; getUserLanguage runs before initSDK because
        // the SDK init receives it.
        userLanguage = getUserLanguage();
        macAddress = getUserMacAddress();
        
        initSDK();
    
        initJPush();
        //jpush
        registerMessageReceiver();  // used for receive msg
    }
    
    public static void initJPush() {
    	JPushInterface.setDebugMode(true);
    	JPushInterface.init(mContext);
    	
    	// Notifications use vibration and lights
    	BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(mContext);
    	builder.notificationDefaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS; 
    	// Builder id 1 is the id JPush links to this vibrate-and-lights builder.
    	JPushInterface.setPushNotificationBuilder(1, builder);

    }
    
    public static void setJPushTag(String tag) {

	    Set<String> tagSet = new HashSet<String>();  
	    tagSet.add(tag);
	    
	    
	    // The callback ignores the result, so a failed tag update is silent to callers.
	    JPushInterface.setTags(mContext, tagSet, new TagAliasCallback(){
	    	public void gotResult(int code, String msg, Set<String> tags) 
	    	{
	    	}
	    });
    }
    
    public static String getRegistrationID() {
    	return JPushInterface.getRegistrationID(mContext);
    }
    
  //for received msg
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	// Only intents with this action are handled. The receiver is registered in onCreate at
        	// system-high priority and unregistered in onDestroy.
        	if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
        		String message = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
            	StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + message + "\n");
                // The extras line is appended only when extras are non-empty.
                if (!ExampleUtil.isEmpty(extras)) {
              	  showMsg.append("extras : " + extras + "\n");
                }
        	}

        }
    }
    
  //for received msg
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }
    
    public static void openUrl(String url) {
    	Uri uri = Uri.parse(url);  
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
    	// Starting from the stored context lets this static method be called from Lua without an
    	// activity argument.
    	mContext.startActivity(intent);
    }
    
    public static String getLocalLanguage() {
    	return Locale.getDefault().getLanguage();
    }
    
    public static String getLocalCountry() {
    	return Locale.getDefault().getCountry();
    }
    
    public static String getPhoneModel()
	{
	    return Build.MODEL;
	}
    
    public static String getPhoneManufacturer()
	{
	    return Build.MANUFACTURER;
	}
    
    public static String getSystemVersion()
	{
	    return Build.VERSION.RELEASE;
	}
    
    public static String getUniqueid(){
    	// Returns the value cached in onCreate, so it is empty when no Wi-Fi MAC was available
    	// then.
    	return macAddress;
    }
    
    public static void setInitLuaCallbak(int handler){
    	luaInitCallback = handler;
    	// Retaining keeps the Lua function alive after the Lua call that passed it returns, so the
    	// handle stays valid for later notices.
    	Cocos2dxLuaJavaBridge.retainLuaFunction(luaInitCallback);
    }
    
    public static void noticeLuaInit() {
    	((AppActivity)mContext).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (luaInitCallback != 0) {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaInitCallback, "");
				}
			}
		});
    	
    }
    
    public static void setLoginLuaCallback(int handler){
    	luaLoginCallback = handler;
    	Cocos2dxLuaJavaBridge.retainLuaFunction(luaLoginCallback);
    }
    
    public static void noticeLuaLogin(final int code, final String type, final String data) {
    	((AppActivity)mContext).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				String retString;
				// On success the extra fields are spliced in before each closing brace; data
				// {"uid":"5"} with type "fb" becomes {"uid":"5","code":0,"type":"fb"}. On failure
				// Lua gets only the code, e.g. {"code":3}.
				if (code == 0) {
					retString = data.replace("}", ",\"code\":" + code + ",\"type\":\"" + type + "\"}");					
				}
				else {
					retString = "{\"code\":"+code+"}";		
				}

				if (luaLoginCallback != 0) {
		        	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaLoginCallback, retString);
				}
			}
		});
    	
    }
    
    public static void setPayLuaCallback(int handler){
    	luaPayCallback = handler;
    	Cocos2dxLuaJavaBridge.retainLuaFunction(luaPayCallback);
    }
    
    public static void noticeLuaPay() {
    	((AppActivity)mContext).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (luaPayCallback != 0) {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaPayCallback, "");
				}
			}
		});
    	
    }
    
    public static String getUserMacAddress() {
    	WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    	if (wifi == null) {
    		return "";
    	}
        WifiInfo info = wifi.getConnectionInfo();
        // Either a missing WifiInfo or a null address yields the empty string, which getUniqueid
        // then returns.
        if (info == null || info.getMacAddress() == null) {
        	return "";
        }
        
        // Colons are removed and letters lowered, so "AA:BB:CC:11:22:33" becomes "aabbcc112233".
        return info.getMacAddress().replaceAll(":", "").toLowerCase();
    }
    
    public static String getUserLanguage() {
    	// Maps the default locale to an SDK language code: zh with country CN gives "zh-cn", zh
    	// with any other country (e.g. TW) gives "zh-tw2", ko gives "ko-kr", and any other
    	// language, such as fr, gives "en".
    	String retVal = Locale.getDefault().getLanguage();
		if ("zh".equals(retVal)) {
			String countryCode = Locale.getDefault().getCountry();
				if ("CN".equals(countryCode)) {
					retVal = "zh-cn";
				} else {
					retVal = "zh-tw2";
				}
		}else if ("ko".equals(retVal)) {
			retVal = "ko-kr";
		}else {
				retVal = "en";
		}
		return retVal;
    }			    
     
    private static void initSDK() {
		LemonGame.init(mContext, gameLanguage, gameId, clientVersion, unionId, unionSid, gameCode, userLanguage, new LemonGame.IInitCallbackListener() {
			@Override
			public void onComplete(int code, String str) {
				if (code == 0) { //返回为0时表示成功
					LemonGameLogUtil.i(TAG, "初始化成功");
					// Lua hears about init only on success; the failure branch re-enters initSDK,
					// so each failure starts a new init attempt with the same arguments.
					noticeLuaInit();
				}
				else {
					LemonGameLogUtil.i(TAG, "初始化失败");
					initSDK();//初始化失败时，连续多次调用初始化操作，直到初始化成功
				}
			}
		});
	}
    
    public static void lemonLoginCenter() {
    	((AppActivity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LemonGame.lemonLoginCenter(mContext, new LemonGame.ILemonLoginCenterListener() {
					@Override
					public void onComplete(String type, int code, String msg, String data) {
						LemonGameLogUtil.i(TAG, type);
						LemonGameLogUtil.i(TAG, code);
						LemonGameLogUtil.i(TAG, msg);
						LemonGameLogUtil.i(TAG, data);

						noticeLuaLogin(code, type, data);						
					}
				});
			}    		
    	});       
    }
    
    public static void webPurchase(final String pay_ext, final String item, final String serverId) {
    	((AppActivity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When no user is logged in the purchase is skipped and Lua receives no callback.
				if (LemonGame.isLogin()) {
					LemonGame.webPurchase((Activity)mContext, pay_ext, item, serverId, new LemonGame.IPurchaseListener() {						
						@Override
						public void onComplete(int type, String message) {
							// Only type 0 with "cmd_finish" counts as success and notifies Lua;
							// the close and back-pressed results are logged only.
							if (type == 0 && "cmd_finish".equals(message)) {
                                LemonGameLogUtil.i(TAG, "支付成功");
                                // Queued on the GL surface view; noticeLuaPay then posts once more
                                // to the GL thread before calling the Lua handler.
                                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        noticeLuaPay();
                                    }
                                });
							}
							else if(type == 1 && "cmd_close".equals(message)) {
                                LemonGameLogUtil.i(TAG, "支付关闭");
							}
							else if(type == 1 && "cmd_OnBackPressed".equals(message)) {
                                LemonGameLogUtil.i(TAG, "支付回退");
							}							
						}
					});
				}
			}    		
    	});
		
	}
    
    public static void facebookShare() {
    	// The share is started with empty strings and a null argument, and the completion result
    	// is ignored.
    	LemonGame.facebookSharePicWithSdkDialog(mContext, "", null, "", new LemonGame.IFacebookShareListener() {				
			@Override
			public void onComplete(int code, String message) {
			}
		});
		
	}
    
    @Override
    protected void onStart() {
    	super.onStart();  
    	// Each lifecycle override calls super first, then the matching LemonGame hook.
    	LemonGame.lemonSDKonstart(this);
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
    	LemonGame.lemonSDKonRestart(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	LemonGame.lemonSDKonPause(this);
    	//jpush
    	JPushInterface.onPause(mContext);
    	isForeground = false;
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	LemonGame.lemonSDKonResume(this);
    	//jpush
    	JPushInterface.onResume(mContext);
    	isForeground = true;
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	LemonGame.lemonSDKonStop(this);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	LemonGame.lemonSDKonDestory(this);
    	// Pairs with registerMessageReceiver in onCreate, so the receiver is registered only while
    	// the activity exists.
    	unregisterReceiver(mMessageReceiver);
    }
}
