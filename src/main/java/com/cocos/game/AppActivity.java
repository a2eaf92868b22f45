/*
 * Runs the game's Android activity and links the JavaScript game layer to native services:
 * rewarded ads, silent account login, analytics, in-app purchases, cloud saves, Play Games sign-in
 * and social pages. onCreate stores the instance in UseInStaticScope, and every static entry point
 * uses it as its Context, so none of them may run before onCreate. Results go back to the game as
 * calls to window functions, always queued with CocosHelper.runOnGameThread and
 * CocosJavascriptJavaBridge.evalString. A successful login triggers user-info sync, analytics
 * identity and a price lookup, while GPInit sets gpUserID before loading a save. The static fields
 * videoADEnd and openUI carry state between ad callbacks, script calls and the back key.
 */
package com.cocos.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.service.SDKWrapper;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.dorvafen.mfsdk.MFAds;
import com.dorvafen.mfsdk.MFSdk;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.enums.MFSort;
import com.dorvafen.mfsdk.listener.MInitCallback;
import com.dorvafen.mfsdk.listener.MLoginCallback;
import com.dorvafen.mfsdk.listener.MPaymentCallback;
import com.dorvafen.mfsdk.listener.MPullDataCallback;
import com.dorvafen.mfsdk.listener.MPushDataCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AppActivity extends CocosActivity{
    /**
     * Set in onCreate and read by every static method as its Context or Activity. A later onCreate
     * replaces it, so static calls always act on the newest instance.
     */
    public static AppActivity UseInStaticScope;

    /**
     * Tracks whether the open ad has granted its reward. It is set false on open and true on
     * reward, and read once at close to pick the script callback.
     */
    private static boolean videoADEnd;

    /**
     * Analytics project ID, passed to every ThinkingAnalyticsSDK.sharedInstance call so that
     * login, identify and track all use the same instance.
     */
    private static String TA_APP_ID="YOUR_TA_APP_ID";
    private static final String TAG = "末日模拟器";

    /**
     * Holds the name from the silent-login JSON. It stays empty if init or login fails.
     */
    private static String username="";

    /**
     * Play Games player ID, written only by GPInit's player lookups. While it still holds the
     * initial empty literal, saves and loads use an empty cacheId.
     */
    private static String gpUserID="";

    /**
     * Only the value "1" makes the back key ask the script to close its UI. The script changes it
     * through setOpenUIMessage.
     */
    private static String openUI="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first, then SDKWrapper, then the static reference is assigned. Static calls
        // made before this line completes still see the previous instance or null.
        super.onCreate(savedInstanceState);
        SDKWrapper.shared().init(this);
        UseInStaticScope=this;

        // Initialises only the rewarded-video ad unit, which is the only kind showAd plays.
        MFAds.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO);

        // rewardedVideoListener is an instance field initializer, so it is already built when
        // onCreate runs. It must be registered before any showAd call, or that call's open, close
        // and reward events are not delivered here.
        MFAds.setRewardedListener(rewardedVideoListener);


        // Login runs only inside the init success callback. If init fails, nothing follows:
        // username stays empty and no store prices reach the script.
        MFSdk.getInstance().MFInit(AppActivity.this, "YOUR_MF_APP_ID", "YOUR_MF_APP_KEY", new MInitCallback() {
            @Override
            public void onSuccess(String json) {
                Log.v("初始化成功","======================");


                MFSdk.getInstance().loginSilent(UseInStaticScope, new MLoginCallback() {

                    @Override
                    public void onSuccess(String json) {
                        Log.v("登录成功","======================");
                        // fastjson's getString returns null for a missing key, so a reply without
                        // "uuid" or "username" passes null to the calls below.
                        JSONObject jsonObject = JSON.parseObject(json);
                        username  = jsonObject.getString("username");
                        String uuid=jsonObject.getString("uuid");

                        Log.i("AppActivity", "MFSdk初始化成功" + "username" + username);
                        Log.i("AppActivity--uuid",uuid);
                        Log.v("mf登录",json);

                        // Order after login: push the name to the SDK, bind the analytics distinct
                        // ID to uuid, set the account ID to username, then fetch store prices for
                        // the script.
                        updateUserInfo(username);


                        ThinkingAnalyticsSDK.sharedInstance(AppActivity.UseInStaticScope,TA_APP_ID).identify(uuid);

                        ThinkingAnalyticsSDK.sharedInstance(AppActivity.UseInStaticScope,TA_APP_ID).login(username);

                        // The script receives localized prices only after a successful login.
                        // Without this call, setGodsPayMessage is never called from this class.
                        getLocalCurrency();
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // Login failure is only logged. The game keeps running with an empty
                        // username, and no price lookup happens.
                        Log.v("登录失败","======================");
                    }
                });


            }

            @Override
            public void onFailed(int code, String msg) {


            }
        });
    }

    /**
     * Shows a cancelable two-button dialog that uses val as its message. Each button shows a toast
     * and dismisses the dialog. Android builds and shows dialogs on the main UI thread, so callers
     * must be on that thread.
     */
    public void tipClick(String val) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UseInStaticScope);
        builder.setTitle("测试");
        builder.setMessage(val);
        builder.setCancelable(true);
        //设置按钮
        builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(UseInStaticScope, "你点击了是的", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("不是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(UseInStaticScope, "你点击了不是", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        // create() is used instead of show() so the show and cancel listeners can be attached
        // first. Both listeners currently do nothing.
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        alertDialog.show();
    }

    /**
     *  更新用户信息，此方法在登录成功以后调用
     */
    public static void updateUserInfo(String usernames){
        Log.v("AppActivity","updateUserInfo.********************"+usernames);
        // Only the third argument carries data. The first two are passed as empty strings.
        MFSdk.getInstance().updateUserInfo("", "", usernames);

    }
    public static void  openFeedBack(){

        // Opens the SDK's feedback screen using whatever Activity the SDK holds, since no Context
        // is passed here.
        MFSdk.getInstance().openFeedback();
    };

    /**
     * Returns true when any name in searchPkgNameList is an installed non-system app. Example:
     * installed user apps {a, b} with search list [b] returns true, and search list [c] returns
     * false.
     */
    public static boolean searchPackageName(Context context, List<String> searchPkgNameList) {

        // 获取已安装应用列表
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        // 获取用户已安装应用列表
        List<String> userAppList = new ArrayList<String>();
        // With zero visible packages, or only this app itself, the method returns true without
        // checking searchPkgNameList. Callers then act as if the target app were present.
        if (packages.size() < 1) {
            return true;
        } else if (packages.size() == 1){
            if(packages.get(0).packageName.equals(context.getPackageName())){
                return true;
            }
        }
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            // A clear FLAG_SYSTEM bit marks a user-installed app. For example, flags 0x81 & 0x1 =
            // 1 means a system app, which is skipped even if it is in the search list.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                userAppList.add(packageInfo.packageName);
            }
        }

        // A linear scan with contains on each name. An empty search list falls through to false,
        // unless the early return above fired.
        for (String pkgName : searchPkgNameList) {
            if (userAppList.contains(pkgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取包中定义的元数据
    * @param context 上下文
     * @param key 键
     * @return 返回值
     */
    public static String getMetaData(Context context, String key) {
        // Reads a string value from the application's manifest meta-data. It returns "" when the
        // package lookup fails.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = null;

                // GET_META_DATA is required. Without it, metaData is not filled in and no key can
                // be read.
                info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (info == null) {
                return "";
            }
            // Bundle.getString returns null for an absent key, so callers can receive null as well
            // as "".
            return info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only after a NameNotFoundException.
        return "";
    }

    /**
     * 打开fb粉丝页
     */
    public static void  openGroupPage(){
        Log.i("AppActivity", "MFad logEvt.......跳转到fb网页");
        Intent newIntent = new Intent();
        newIntent.setAction("android.intent.action.VIEW");
        List<String> searchPkgList = new ArrayList<String>(1);
        searchPkgList.add("com.facebook.katana");
        boolean fbList = searchPackageName(UseInStaticScope, searchPkgList);

        if (fbList) {
            Log.i("AppActivity", "MFad logEvt.......fbList");
            String pageID = AppActivity.getMetaData(UseInStaticScope, "com.facebook.PAGE_ID");
            Uri uri = Uri.parse("fb://page/"+pageID);
            newIntent.setData(uri);
        } else {
            String pageUrl =  AppActivity.getMetaData(UseInStaticScope, "com.facebook.PAGE_URL");
            Log.i("AppActivity", "MFad logEvt......." + pageUrl);
            Uri uri = Uri.parse(pageUrl);
            newIntent.setData(uri);
        }
        // If no installed app handles the URI, Android's startActivity throws
        // ActivityNotFoundException.
        UseInStaticScope.startActivity(newIntent);
    }

    /**
     * 打开discord粉丝页
     */
    public static void  openDiscordPage(){
        Log.v("AppActivity", "MFad logEvt.......跳转到discord网页");
        Log.i("AppActivity", "MFad logEvt.......跳转到discord网页");
        Intent newIntent = new Intent();
        newIntent.setAction("android.intent.action.VIEW");

        Log.i("AppActivity", "MFad logEvt.......");
        // The URL comes only from meta-data, with no installed-app check. An absent key yields a
        // null or empty string parsed as the URI.
        String pageUrl =  AppActivity.getMetaData(UseInStaticScope, "com.discord.PAGE_URL");
        Uri uri = Uri.parse(pageUrl);
        newIntent.setData(uri);


        UseInStaticScope.startActivity(newIntent);
    }



    /**
     * Called by the script when a UI opens or closes. Any value other than "1" lets the back key
     * behave normally.
     */
    public static void setOpenUIMessage(String string){
        openUI=string;
    }


    public static void showAd(){
        Log.v("广告播放！！！","======================");

        // Returns at once. The result arrives later through rewardedVideoListener: onAdOpened,
        // then onAdClosed or adWithNoEnd, or showDialog if the ad fails to show.
        MFAds.showRewarded();
    }

    public  static void logEvent(String val){
        Log.v("进入mf打点","======================");
        // Forwards a bare event name to MFSdk, separate from the analytics track calls below.
        MFSdk.getInstance().logEvent(UseInStaticScope, val);

    }
    /**
     * Parses eventVal in the form "key-value;key-value" into event properties. For example,
     * "level-3;mode-hard" becomes {"level":"3","mode":"hard"} with values kept as strings. Each
     * segment must contain '-', or option[1] throws ArrayIndexOutOfBoundsException; an empty
     * eventVal throws too, because it splits into one empty segment. In "a-b-c" only "b" is kept,
     * and a repeated key keeps its last value.
     */
    public static void  logEvt_obj(String eventID,String eventVal) throws JSONException {
        Log.v("进入ss打点","======================");

        org.json.JSONObject eventObj = new org.json.JSONObject();
        String settings[] = eventVal.split(";");
        for (int i = 0; i < settings.length; i++) {
            String option[] = settings[i].split("-");
            eventObj.put(option[0], option[1]);
        }
        Log.i("AppActivity", "MFSdk logEvt_obj......." + eventID + ":" + eventObj);
        ThinkingAnalyticsSDK.sharedInstance(UseInStaticScope,TA_APP_ID).track(eventID,eventObj);

    }
    public  static void  logEvt(String eventID){
        Log.v("进入ss打点","======================");

        // Tracks the event with no properties.
        ThinkingAnalyticsSDK.sharedInstance(UseInStaticScope,TA_APP_ID).track(eventID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MFAds.onResume(this);
        // The script hook goes through the game thread, like every evalString call here, so
        // window.appOnResume runs in the engine's script context instead of on the UI thread.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {

                Log.v("时间测试","======================");

                CocosJavascriptJavaBridge.evalString("window.appOnResume()");

            }
        });
    }

    /**
     * 激励视频监听器
     */
    private RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
        // Ad flow: open resets videoADEnd, reward sets it, and close reads it to choose between
        // onAdClosed and adWithNoEnd. Start, end, click and availability events are ignored.
        @Override
        public void onRewardedVideoAdOpened() {
            // The reset stops a reward from an earlier ad from counting for this one.
            videoADEnd = false;
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {

                    Log.v("打开广告","======================");

                    CocosJavascriptJavaBridge.evalString("window.onAdOpened()");

                }
            });

        }

        @Override
        public void onRewardedVideoAdClosed() {
            // The flag is read at close time. A reward reported after the close therefore still
            // produces adWithNoEnd for this ad.
            if (videoADEnd) {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {

                        Log.v("广告关闭看完","======================");

                        CocosJavascriptJavaBridge.evalString("window.onAdClosed()");

                    }
                });

            } else {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("广告关闭未看完","======================");

                        CocosJavascriptJavaBridge.evalString("window.adWithNoEnd()");
                    }
                });

            }

        }

        @Override
        public void onRewardedVideoAdStarted() {
        }

        @Override
        public void onRewardedVideoAdEnded() {
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            // This is the only place videoADEnd becomes true, so the script's onAdClosed depends
            // on this callback coming before close.
            videoADEnd = true;
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            // A failed show leaves videoADEnd unchanged and sends the script window.showDialog()
            // instead of a close callback.
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {

                    Log.v("广告展示失败","======================");
                    CocosJavascriptJavaBridge.evalString("window.showDialog()");


                }
            });
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pause order: engine first through super, then ads, then SDKWrapper.
        MFAds.onPause(this);
        SDKWrapper.shared().onPause();
    }

    @Override
    protected void onDestroy() {
        // Ads are torn down before super. SDKWrapper is torn down only when this activity is the
        // task root.
        MFAds.onDestroy(this);
        super.onDestroy();
        // When another activity sits below this one in the task, the shared SDKWrapper is not shut
        // down.
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.shared().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        Log.i("AppActivity","clickBackPressed......."+openUI+"  dd:"+openUI.equals("1"));

        // Back presses are sent to the script only while openUI is "1". The script must reset
        // openUI once it closes its last UI, or the activity can never leave through back.
        if(openUI.equals("1")){
            Log.i("AppActivity","clickBackPressed.......有页面打开了");
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString("window.closeUI()");
                }
            });

        }else{
            // Default back handling, which normally finishes the activity.
            super.onBackPressed();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // SDKWrapper is told before super. onRestoreInstanceState, onSaveInstanceState, onStart
        // and onLowMemory use the same order, while onStop and onRestart call super first.
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.shared().onStart();
        super.onStart();
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both down and up events for the back key are consumed. onBackPressed runs only on
        // ACTION_UP, so one press triggers it once instead of twice.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if (event.getAction() == KeyEvent.ACTION_UP) onBackPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 支付
     *
     */
    public static void callPayOfBuyAchieveReward() {
        // Buys the achievement product through MFSdk.googleBilling with product ID, price text and
        // description. Success queues window.paySuccess() on the game thread. Failure is only
        // logged, followed by an empty game-thread task, so the script receives no failure
        // callback.
        Log.i("AppActivity", "MFad logEvt.......购买成就奖励（战令）");

        MFSdk.getInstance().googleBilling(UseInStaticScope,
                "com.iclocken.doomsimulator.achievement", "9.99",
                "200 diamonds and 300,000 gold coins",new MPaymentCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        Log.i("AppActivity", "BUY_SKIN_PRODUCT_ID 成功 发放奖励");
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.v("支付","成功");
                                CocosJavascriptJavaBridge.evalString("window.paySuccess()");
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // 处理支付失败情况
                        Log.i("AppActivity", "BUY_SKIN_PRODUCT_ID 失败");
                        Log.i("onFailed_id", code + "");
                        Log.i("onFailed_string", msg);
                        Log.v("支付失败id:",code+msg);

                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }

                });
    }

    /**
     * Same flow as callPayOfBuyAchieveReward for the 30-diamond product. paySuccess carries no
     * product ID, so the script must remember which purchase it started.
     */
    public static void callPayOfBuyDiamond30() {
        Log.i("AppActivity", "MFad logEvt.......购买30钻石");

        MFSdk.getInstance().googleBilling(UseInStaticScope,
                "com.iclocken.doomsimulator.one", "0.99",
                "Purchase 30 diamonds (only be purchased by once)",new MPaymentCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        Log.i("AppActivity", "BUY_SKIN_PRODUCT_ID 成功 发放奖励");
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.v("支付","成功");
                                CocosJavascriptJavaBridge.evalString("window.paySuccess()");
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // 处理支付失败情况
                        Log.i("AppActivity", "BUY_SKIN_PRODUCT_ID 失败");
                        Log.i("onFailed_id", code + "");
                        Log.i("onFailed_string", msg);
                        Log.v("支付失败id:",code+msg);

                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }

                });
    }

    /**
     * Same purchase flow for the 200-unit product. Failure only logs and queues an empty task.
     */
    public static void callPayOfBuyDiamond200() {
        Log.i("AppActivity", "MFad logEvt.......购买200钻石");

        MFSdk.getInstance().googleBilling(UseInStaticScope,
                "com.iclocken.doomsimulator.200z", "9.99",
                "Purchase 200 Energy Cubes",new MPaymentCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        Log.i("AppActivity", "BUY_SKIN_PRODUCT_ID 成功 发放奖励");
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.v("支付","成功");
                                CocosJavascriptJavaBridge.evalString("window.paySuccess()");
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // 处理支付失败情况
                        Log.i("AppActivity", "BUY_SKIN_PRODUCT_ID 失败");
                        Log.i("onFailed_id", code + "");
                        Log.i("onFailed_string", msg);
                        Log.v("支付失败id:",code+msg);

                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }

                });
    }

    /**
     * Same purchase flow for the 100-unit product. Its failure path only logs and queues nothing
     * on the game thread.
     */
    public static void callPayOfBuyDiamond100() {
        Log.i("AppActivity", "MFad logEvt.......购买100钻石");

        MFSdk.getInstance().googleBilling(UseInStaticScope,
                "com.iclocken.doomsimulator.100z", "4.99",
                "Purchase 100 Energy Cubes",new MPaymentCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        Log.i("AppActivity", "支付 成功 发放奖励");

                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.v("支付","成功");
                                CocosJavascriptJavaBridge.evalString("window.paySuccess()");
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // 处理支付失败情况
                        Log.i("AppActivity", "支付 失败");
                        Log.i("onFailed_id", code + "");
                        Log.i("onFailed_string", msg);

                        Log.v("支付失败id:",code+msg);

                    }

                });
    }

    /**
     * Same purchase flow for the 20-unit product. Success calls paySuccess, and failure only logs.
     */
    public static void callPayOfBuyDiamond20() {
        Log.i("AppActivity", "MFad logEvt.......购买20钻石");
        MFSdk.getInstance().googleBilling(UseInStaticScope,
                "com.iclocken.doomsimulator.20z", "1.99",
                "Purchase 20 Energy Cubes",new MPaymentCallback() {
                    @Override
                    public void onSuccess(String msg) {

                        Log.i("AppActivity", "支付 成功 发放奖励");

                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.v("支付","成功");
                                CocosJavascriptJavaBridge.evalString("window.paySuccess()");
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // 处理支付失败情况
                        Log.i("AppActivity", "BUY_SKIN_PRODUCT_ID 失败");
                        Log.i("onFailed_id", code + "");
                        Log.i("onFailed_string", msg);
                        Log.v("支付失败id:",code+msg);

                    }

                });
    }

    /**
     * Same purchase flow for the no-ads product. Removing ads after paySuccess is left to the
     * script, since nothing here changes ad behaviour.
     */
    public static void  callPayOfBuyNoAD(){
        Log.i("AppActivity", "MFad logEvt.......购买取消广告");

        MFSdk.getInstance().googleBilling(UseInStaticScope,
                "com.iclocken.doomsimulator.noad", "6.99",
                "Buy the kitty cat can food to remove in-game ads.",new MPaymentCallback() {
                    @Override
                    public void onSuccess(String msg) {

                        Log.i("AppActivity", "支付 成功 发放奖励");

                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.v("支付","成功");
                                CocosJavascriptJavaBridge.evalString("window.paySuccess()");
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // 处理支付失败情况
                        Log.i("AppActivity", "BUY_SKIN_PRODUCT_ID 失败");
                        Log.i("onFailed_id", code + "");
                        Log.i("onFailed_string", msg);
                        Log.v("支付失败id:",code+msg);
                    }

                });
    }

    /**
     * 上传存档
     * cacheId 上传的自定义表单名
     * data 上传的数据
     */
    public static void setRechargeData(String cacheId,String data){
        // Uploads data under cacheId. Success only logs the data, failure is ignored, and the
        // script is told neither.
        MFSdk.getInstance().mfSetCachedataWithCacheId(cacheId, "1433223", data, new MPushDataCallback() {
            @Override
            public void onSuccess() {
                // 提交数据成功后会进入到这个函数
                Log.i("AppActivity上传数据成功.......", "" + data);

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * 获取存档
     * cacheId 存档的自定义表单名
     */
    public static void getRechargeData(String cacheId){

        // Queries cacheId with an empty query string, 1 and a descending sort. The script always
        // gets exactly one window.getLoadData call per request.
        MFSdk.getInstance().mfGetCacheDataWithQuery(cacheId, "", 1, MFSort.desc, new MPullDataCallback() {

            @Override
            public void onSuccess(int more, Object[] data) {
                // An empty result reaches the script as getLoadData(null), the same as a failed
                // query.
                if (data.length == 0) {
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.v("gp失败回调1","======================");
                            CocosJavascriptJavaBridge.evalString("window.getLoadData(null)");
                        }
                    });
                } else {
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.v("gp成功回调AppActivity",data[0].getClass().toString());

                            Log.v("AppActivity",data[data.length-1]+"");
                            Log.v("AppActivity存档次数",data.length+"");

                            // data[0] is pasted into the script source through its toString, not
                            // quoted. It must therefore read as a script value: text {"lv":3}
                            // gives window.getLoadData({"lv":3}), while bare text like abc would
                            // be read as an identifier.
                            CocosJavascriptJavaBridge.evalString("window.getLoadData("+data[0]+")");
                        }
                    });

                }

            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure also sends getLoadData(null), so the script cannot tell a missing save
                // from a failed fetch.
                Log.i("AppActivity","获取失败......."+code+" message:"+msg);
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("gp失败回调","======================");
                        CocosJavascriptJavaBridge.evalString("window.getLoadData(null)");
                    }
                });
            }
        });
    }


    /**
     * 上传存档，根据是否有谷歌账号来判定
     * data 上传的数据
     *
     */
    public static void loginSaveData(String data){
        // Once GPInit has stored a player ID, gpUserID no longer refers to the initial "" literal,
        // and saves go under that ID. Before then, the cacheId is empty.
        if(gpUserID!=""){
            Log.v("SavegpUserID","DEBUG======================");
            setRechargeData(gpUserID,data);

        }else{
            Log.v("Saveusername","DEBUG======================");
            setRechargeData("",data);
        }
    }

    /**
     * 获取存档，根据是否有谷歌账号来判定
     *
     */
    public static void loginGetData(){
        // Uses the same branch as loginSaveData, so a load reads from the same cacheId a save
        // would write to.
        if(gpUserID!=""){
            Log.v("GetgpUserID","DEBUG======================");
            getRechargeData(gpUserID);

        }else{
            Log.v("Getusername","DEBUG======================");
            getRechargeData("");
        }
    }
    /**
     * 获取本地货币种类
     *
     */

    public static void getLocalCurrency(){

        // The same six product IDs that the callPayOf methods buy.
        ArrayList<String> list = new ArrayList<>();
        list.add("com.iclocken.doomsimulator.noad"); //去广告

        list.add("com.iclocken.doomsimulator.20z"); //20钻石

        list.add("com.iclocken.doomsimulator.100z"); //100钻石

        list.add("com.iclocken.doomsimulator.200z"); //200钻石

        list.add("com.iclocken.doomsimulator.one"); //30点钻石

        list.add("com.iclocken.doomsimulator.achievement"); //成就奖励


        // On success, fastjson turns the map into object text and pastes it into the script call.
        // For example, one entry k to v becomes window.setGodsPayMessage({"k":"v"}).
        MFSdk.getInstance().getManageSkuPriceInfo(UseInStaticScope, list, new MF.OnSkuPriceInfoCallback() {
            @Override
            public void onSuccess(final Map<String, String> info) {

                Log.i("payMessage======","获取货币种类成功");
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("payMessage======","info："+String.valueOf(info));
                        CocosJavascriptJavaBridge.evalString("window.setGodsPayMessage(" + JSON.toJSONString(info)+")");
                    }
                });

            }

            // Failure is ignored, and the script receives no price data.
            @Override
            public void onField(Throwable throwable) {
            }
        });
    }


    /**
     * 谷歌游戏登录，登录后读取存档
     */
    public static void GPInit(){
        // Makes sure the player is signed in to Play Games, stores the player ID in gpUserID, then
        // loads the save through loginGetData.
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(UseInStaticScope);
        gamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
            Log.v("1=============isAuthenticated::::::::", "" + isAuthenticatedTask.isSuccessful());
            // A failed check counts as not signed in, and the code then tries an explicit signIn.
            boolean isAuthenticated =
                    (isAuthenticatedTask.isSuccessful() &&
                            isAuthenticatedTask.getResult().isAuthenticated());

            Log.v("3=============isAuthenticated::::::::", "" + isAuthenticated);
            if (isAuthenticated) {
                PlayGames.getPlayersClient(UseInStaticScope).getCurrentPlayer()
                        .addOnCompleteListener(playerTask -> {
                            // If the player lookup fails, gpUserID keeps its previous value, but
                            // loginGetData still runs so the script always gets getLoadData.
                            if (playerTask.isSuccessful()) {
                                gpUserID = playerTask.getResult().getPlayerId();
                            }
                            loginGetData();
                        });
            } else {
                //没有登录进行一次登录
                gamesSignInClient.signIn().addOnSuccessListener(authenticationResult -> {
                    // An unauthenticated result still loads, using whatever gpUserID holds. signIn
                    // has only a success listener, so a failed sign-in task never calls
                    // loginGetData and the script gets no getLoadData.
                    if (authenticationResult.isAuthenticated()) {
                        Log.v("=============signIn.isSuccessful()::::::::", authenticationResult.isAuthenticated() + "+++");
                        PlayGames.getPlayersClient(UseInStaticScope).getCurrentPlayer()
                                .addOnCompleteListener(playerTask -> {
                                    if (playerTask.isSuccessful()) {
                                        gpUserID = playerTask.getResult().getPlayerId();
                                    }
                                    loginGetData();
                                });
                    } else {
                        loginGetData();
                    }
                });
            }
        });
    }


}
