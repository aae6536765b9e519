/*
 * Splash screen that logs an app-start analytics event and then runs a two-step request chain
 * before leaving. The first step fetches IP info at most once per calendar day and caches it in
 * shared preferences. The second step sends that IP info with a config request. The config
 * response is stored raw and parsed into preferences and static fields on ZZApplication (link
 * lists, update info, ad and share settings). Requests are identified by code in doInBackground
 * and answered in onSuccess or onFailure, and every branch ends in start(false). That method
 * either shows a forced update dialog or opens MainTabNewActivity.
 */
package com.fendabex.nbalivestream.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.ZZApplication;
import com.fendabex.nbalivestream.util.LogUtils;
import com.fendabex.nbalivestream.util.ScreenUtil;
import com.fendabex.nbalivestream.util.SharedPreferencesSettings;
import com.fendabex.nbalivestream.util.StatusBarCompat;
import com.fendabex.nbalivestream.util.TimeUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity{
    private ImageView iv_logo;

    private FrameLayout mSplashContainer;
    private String adType;
    private FirebaseAnalytics mFirebaseAnalytics;
    private SharedPreferencesSettings sps;

    /**
     * Matched in onRequestPermissionsResult so only the calendar request made by
     * requestBasicPermission is handled here; other codes go to the superclass.
     */
    private final int BASIC_PERMISSION_REQUEST_CODE = 10001;   //危险权限 请求码

    /**
     * Entry point for restarting the flow from another screen: the splash is launched with
     * CLEAR_TOP and SINGLE_TOP, then ZZApplication.finishAll() is called after the launch has been
     * issued.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        ZZApplication.getInstance().finishAll();
    }
    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalash);
        //添加入栈
        ZZApplication.getInstance().addActivity(this);
        setHeadVisibility(View.GONE);

        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#FFFFFF"));
        StatusBarCompat.translucentStatusBar(this, true);

        sps = new SharedPreferencesSettings(this);

        mSplashContainer = findViewById(R.id.mSplashContainer);

        //1:init FirebaseAnalytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logging is wrapped so an analytics failure is only printed and never stops start() from
        // running.
        try{
            Bundle bundle = new Bundle();
            bundle.putString("start_time", TimeUtils.getCurrTime_sss());
            mFirebaseAnalytics.logEvent("start_app", bundle);
        }catch (Exception e){
            e.printStackTrace();
        }

        start();

    }
    /**
     * Shared by start(), doInBackground and onSuccess; holds the cached or freshly fetched IP info
     * that is passed to the config request.
     */
    private String ipInfo = "";


    // IP info is fetched at most once per day; otherwise the cached value is reused
    public void start() {
        // Dates are compared as strings, so the cache is used only when the stored fetch date
        // equals today exactly; for example, a date stored yesterday leads to request 21845 again.
        String currDate = TimeUtils.getCurrDate();
        String lastGetIpInfoTime = sps.getPreferenceValue("lastGetIpInfoTime", "");

        int requestType = 21845;
        if (lastGetIpInfoTime.equals(currDate)) {
            requestType = 4101;
            ipInfo = sps.getPreferenceValue("lastGetIpInfo", "");
        }

        request(requestType);
    }

    @Override
    public Object doInBackground(int requestType, String parameter) {
        Object result = null;
        switch (requestType) {
            case 21845:
                result = action.getIpApi();
                break;
            case 4101:
                result = action.getSysData(ipInfo);
                break;
        }
        return result;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // A null IP result still moves on to the config request with whatever ipInfo currently
        // holds, while a null config result skips parsing and keeps the previous static values.
        if (result == null){
            if (21845 == requestCode) {
                request(4101);
                return;
            }
            start(false);
            return;
        }

        switch (requestCode) {
            case 21845:
                try {
                    // The date and value are cached only after the cast succeeds, so a result of
                    // the wrong type is not cached and the IP fetch is repeated on a later launch.
                    ipInfo = (String) result;

                    String currDate = TimeUtils.getCurrDate();
                    sps.setPreferenceValue("lastGetIpInfoTime", currDate);
                    sps.setPreferenceValue("lastGetIpInfo", ipInfo);

                    // The return keeps request(4101) from being sent twice; the call below runs
                    // only when the try block throws.
                    request(4101);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                request(4101);
                break;
            case 4101:
                try {
                    String adReturn = (String) result;
                    // The raw response is saved before parsing, so it is kept even if the JSON
                    // turns out to be malformed.
                    sps.setPreferenceValue("adReturn", adReturn);
                    JSONObject obj = new JSONObject(adReturn);
                    // 加载首页数据
                    try {
                        JSONArray topLinks = obj.getJSONArray("topLinks");
                        String topLinksStr = topLinks.toString();
                        sps.setPreferenceValue("sys_topLinks", topLinksStr);

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try {
                        JSONArray bottomLinks = obj.getJSONArray("bottomLinks");
                        String bottomLinksStr = bottomLinks.toString();
                        sps.setPreferenceValue("sys_bottomLinks", bottomLinksStr);

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try{
                        // newestVersion holds a JSON object encoded as a string, so it is parsed a
                        // second time. Fields are assigned in order, so a missing versionName
                        // leaves the three earlier fields set. A JSON null read with getString
                        // comes back as the text "null", which is turned into an empty string.
                        String newestVersion = obj.getString("newestVersion");
                        JSONObject newestVersionObj = new JSONObject(newestVersion);
                        ZZApplication.update_versionCode = newestVersionObj.getInt("versionCode");
                        ZZApplication.update_forceUpdate = newestVersionObj.getBoolean("forceUpdate");
                        ZZApplication.update_downloadUrl = newestVersionObj.getString("downloadUrl");
                        if (ZZApplication.update_downloadUrl.equals("null"))  ZZApplication.update_downloadUrl = "";

                        LogUtils.t("ZZApplication.update_versionCode:"+ZZApplication.update_versionCode);
                        LogUtils.t("ZZApplication.update_forceUpdate:"+ZZApplication.update_forceUpdate);
                        LogUtils.t("ZZApplication.update_downloadUrl:"+ZZApplication.update_downloadUrl);

                        ZZApplication.update_versionName = newestVersionObj.getString("versionName");
                        if (ZZApplication.update_versionName.equals("null")) ZZApplication.update_versionName = "";
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try{
                        ZZApplication.openReplays = obj.getBoolean("openReplays");
                        ZZApplication.openHighlights = obj.getBoolean("openHighlights");
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try{
                        // Both fields are reset first. If shareUrl is missing, both stay empty. If
                        // only shareWords is missing, shareUrl keeps its new value.
                        ZZApplication.shareUrl = "";
                        ZZApplication.shareWords = "";

                        ZZApplication.shareUrl = obj.getString("shareUrl");
                        ZZApplication.shareWords = obj.getString("shareWords");
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // From here to the sysAds block the keys have no local try. A missing key
                    // jumps to the outer catch, which still calls start(false), but values
                    // assigned before the failure stay set. For example, if showThirdFullscreen is
                    // missing, the ad URL rules, adType and isOnline are updated but none of the
                    // three banner flags are.
                    JSONArray adUrlRules = obj.getJSONArray("adUrlRules");
                   List<String> adUrlParams = new ArrayList<>();
                    for (int i = 0; i < adUrlRules.length(); i++) {
                    adUrlParams.add(adUrlRules.getJSONObject(i).getString("url"));
                      }

                    ZZApplication.getInstance().setAdUrlRules(adUrlParams);
                    adType = obj.getString("adType");
                    ZZApplication.isOnline = obj.getBoolean("isOnline");
                    boolean showThirdBanner = obj.getBoolean("showThirdBanner");
                    boolean showThirdFullscreen = obj.getBoolean("showThirdFullscreen");
                    // showThirdOpenscreen is optional and defaults to false when the key is
                    // absent.
                    boolean showThirdOpenscreen = false;

                    if (obj.has("showThirdOpenscreen")){
                        showThirdOpenscreen = obj.getBoolean("showThirdOpenscreen");
                    }

                    // The three flags are written together after all reads, so a failure in any
                    // read leaves all three at their previous values.
                    ZZApplication.showThirdOpenscreen = showThirdOpenscreen;
                    ZZApplication.showThirdBanner = showThirdBanner;
                    ZZApplication.showThirdFullscreen = showThirdFullscreen;

                    try {
                        // The flags for this app's own ads are only ever set to true here, never
                        // cleared. With sysAds [{posi:"2"},{posi:"1"}], the first loop finds "1"
                        // and the second finds "2", so both showOurBanner and showOurFullscreen
                        // become true.
                        JSONArray jsonArray = new JSONObject(adReturn).getJSONArray("sysAds");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if ("1".equals(jsonArray.getJSONObject(i).getString("posi"))) {
                                ZZApplication.showOurBanner = true;
                                break;
                            }
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if ("2".equals(jsonArray.getJSONObject(i).getString("posi"))) {
                                ZZApplication.showOurFullscreen = true;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Parsing succeeded, so the flow continues to the version check; the catch
                    // below does the same, so the splash never stalls on bad config.
                    start(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    start(false);
                }

                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Mirrors the null-result handling: a failed IP fetch still tries the config request, and
        // a failed config request goes straight to the version check.
        if (21845 == requestCode) {
            request(4101);
        } else {
            start(false);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case BASIC_PERMISSION_REQUEST_CODE:
                for (int i = 0; i < grantResults.length; i++) {
                    //权限是否允许
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {//请求用户设置
                        showRemainDialog();
                        return;
                    }
                }
                start();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runtime checks exist only from Android M. Below that, or when both calendar permissions are
     * already granted, the method calls start() directly instead of requesting.
     */
    private void requestBasicPermission() {
        List<String> permissionsList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsList.clear();
            int readCalendar = checkSelfPermission(Manifest.permission.READ_CALENDAR);
            int writeCalendar = checkSelfPermission(Manifest.permission.WRITE_CALENDAR);
            if (readCalendar != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.READ_CALENDAR);
            }
            if (writeCalendar != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.WRITE_CALENDAR);
            }
            if (permissionsList.size() != 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), BASIC_PERMISSION_REQUEST_CODE);
                return;
            }
        }
        start();
    }

    /**
     * The positive button requests the permissions again. The negative button only dismisses,
     * which leaves the activity on the splash with no further request.
     */
    private void showRemainDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        String dialog_content_Permission = getString(R.string.dialog_content_Permission);
        builder.setMessage(dialog_content_Permission);
        String dialog_yes_perm = getString(R.string.dialog_yes_perm);
        String dialog_no_perm = getString(R.string.dialog_no_perm);

        builder.setPositiveButton(dialog_yes_perm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestBasicPermission();
                dialog.dismiss();
            }

        });
        builder.setNegativeButton(dialog_no_perm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }
    /**
     * Errors such as having no activity that can handle the URI are printed and swallowed, so a
     * tap on update cannot crash the splash.
     */
    public void open_inBrowser(String url){
        try{
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The dialog is shown only when the installed code is strictly lower and forceUpdate is true.
     * With installed 12 and advertised 13, it shows if forced; if not forced, the app goes on to
     * the main screen.
     */
    public void start(boolean showUpdate){
        int currVersionCode = getVersionCode();
        ZZApplication.cur_versionCode = currVersionCode;

        LogUtils.t("9999999999--start:showOurBanner:"+ZZApplication.showOurBanner+",showThirdBanner="+ZZApplication.showThirdBanner);
        LogUtils.t("onResume:00002-currVersionCode："+currVersionCode);
        LogUtils.t("onResume:00002-ZZApplication.cur_versionCode："+ZZApplication.cur_versionCode);
        LogUtils.t("onResume:00002-ZZApplication.update_versionCode："+ZZApplication.update_versionCode);
        LogUtils.t("onResume:00002-ZZApplication.update_forceUpdate："+ZZApplication.update_forceUpdate);


        if (currVersionCode < ZZApplication.update_versionCode && ZZApplication.update_forceUpdate){
            showUpdateDialog_forGooglePlay("");
        }else {
            startJumpActivity();
        }
    }

    /**
     * The result is 0 when the package lookup throws, and that value is stored in
     * ZZApplication.cur_versionCode by the caller.
     */
    private int getVersionCode() {
        PackageManager mPackageManager = getPackageManager();
        PackageInfo mPackageInfo;
        int versionCode = 0;
        try {
            mPackageInfo = mPackageManager.getPackageInfo(this.getPackageName(), 0);
            versionCode = mPackageInfo.versionCode;
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * The dialog cannot be cancelled, and the update button opens the browser without dismissing
     * it, so a forced update blocks the rest of the app. An empty updateInfo is replaced with the
     * update title followed by the advertised version name.
     */
    private void showUpdateDialog_forGooglePlay(String updateInfo) {

        View dialog01 = LayoutInflater.from(this).inflate(R.layout.update_dialog_01, null, false);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setView(dialog01);
        final Dialog dialog = builder.create();


        if (TextUtils.isEmpty(updateInfo)) {
            updateInfo = getString(R.string.update_title)+" "+ZZApplication.update_versionName;
        }

        TextView update_title = dialog01.findViewById(R.id.update_title);
        update_title.setText("");

        TextView update_text = dialog01.findViewById(R.id.update_text);
        update_text.setText(updateInfo);

        dialog01.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.t("showUpdateDialog_forGooglePlay:0001");

                String downUrl = ZZApplication.update_downloadUrl;
                // With no download URL from config, the button falls back to the Play Store
                // details page for this package name.
                if(downUrl.isEmpty()  ){
                    downUrl = "https://play.google.com/store/apps/details?id="+getPackageName();
                }

                LogUtils.t("showUpdateDialog_forGooglePlay:0002:"+downUrl);
                open_inBrowser(downUrl);
            }
        });

        dialog.setCancelable(false);
        dialog.show();

        // The width is set after show() to 5/6 of the screen using integer division; for a screen
        // 1080 wide, 1080/6*5 gives 900.
        int SW = ScreenUtil.getScreenWidth(this);
        dialog.getWindow().setLayout(SW / 6 * 5, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /**
     * The splash is finished so that pressing back from the main screen does not return to it.
     */
    public void startJumpActivity() {
        startActivity(new Intent(this, MainTabNewActivity.class));
        finish();
    }
}
