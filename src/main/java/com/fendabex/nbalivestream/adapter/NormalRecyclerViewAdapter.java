/*
 * Binds live stream entries to rows that show either a clickable button or a coloured label, and
 * opens the chosen stream on tap. The color of an entry decides both its look and its path. An
 * empty color first checks a stored preference and may show a confirm dialog, and a color not
 * starting with '#' may put a loading dialog and an interstitial ad in front of the stream.
 * open_livesStream logs the click to Firebase, then either opens at once or waits for the ad
 * callback or a 2100 ms timeout, whichever comes first. has_open_flag keeps the stream from
 * opening twice.
 */
package com.fendabex.nbalivestream.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.util.LogUtils;
import com.fendabex.nbalivestream.util.PUtils;
import com.fendabex.nbalivestream.util.SharedPreferencesSettings;
import com.fendabex.nbalivestream.util.ad.AdCommon;
import com.fendabex.nbalivestream.util.entity.LiveStreamEntity;
import com.fendabex.nbalivestream.util.webview.ProgressWebLivesActivity;
import com.fendabex.nbalivestream.widget.SelfTipsDialogHasAdLiveStream;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class NormalRecyclerViewAdapter extends BaseRecAdapter<LiveStreamEntity,DialogGuide1ViewHolder> {


    /**
     * Created on the first bind from the inherited context; it holds the ad_tips_showAgain flag.
     */
    private SharedPreferencesSettings sps;
    /**
     * Shared by the ad callback and the timeout. Whichever dismisses it first sets it to null, so
     * the other one skips it.
     */
    private ProgressDialog            progressDialog = null;
    /**
     * The loading dialog is shown on this activity rather than on context.
     */
    Activity cur_activity;

    public NormalRecyclerViewAdapter(List<LiveStreamEntity> mList, Activity activity) {
        super(mList);
        this.cur_activity = activity;
    }

    @Override
    public DialogGuide1ViewHolder onCreateHolder() {
        return  new DialogGuide1ViewHolder(getViewByRes(R.layout.item_resource_stream));
    }

    @Override
    public void onHolder(DialogGuide1ViewHolder h, final LiveStreamEntity bean, final int pos) {

        if(sps==null){
            sps = new SharedPreferencesSettings(context);
        }


        // One listener per bind, capturing the bean of this row. The same listener goes on
        // whichever view the color check below makes visible.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only an empty color leads to the confirm dialog. Any non-empty color, even
                    // one without '#', opens straight away here, though open_livesStream may still
                    // load an ad for it. For example, color "red" shows the button but skips the
                    // dialog.
                    if(bean.getColor().isEmpty()){
                        //没有设置颜色，打开直播源前先弹出广告提示

                        boolean  ad_tips_showAgain = sps.getPreferenceValue("ad_tips_showAgain",false);
                        LogUtils.t("View.OnClickListener clickListener:ad_tips_showAgain:"+ad_tips_showAgain);
                        //如果“再也不会显示此提示”
                        if(ad_tips_showAgain){
                            //直接打开直播源
                            LogUtils.t("test_dialog:000-ad_tips_showAgain="+ad_tips_showAgain);

                            open_livesStream(bean);
                        }else{
                            //弹出确认框
                            SelfTipsDialogHasAdLiveStream tipDialog = new SelfTipsDialogHasAdLiveStream(context,"","","", new SelfTipsDialogHasAdLiveStream.Call() {
                                @Override
                                public void leftClick(String clickName) {
                                    LogUtils.t("test_dialog:leftClick-arg1="+clickName);
                                }

                                @Override
                                public void rightClick(String clickName) {

                                    LogUtils.t("test_dialog:rightClick-arg1="+clickName);

                                    try {
                                        //执行下一步
                                        open_livesStream(bean);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                //“再也不会显示此提示”选择框的值
                                @Override
                                public void showAgain(boolean isChecked) {
                                    //保存到本地设置
                                    try {
                                        LogUtils.t("test_dialog:showAgain-isChecked="+isChecked);
                                        // Stores whatever value the dialog reports, which the
                                        // check above reads on the next tap.
                                        sps.setPreferenceValue("ad_tips_showAgain",isChecked);
                                        boolean update_values = sps.getPreferenceValue("ad_tips_showAgain",false);
                                        LogUtils.t("View.OnClickListener clickListener:ad_tips_showAgain:"+update_values);

                                    }  catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            tipDialog.show();

                        }

                    }else{
                        //打开直播源
                        try {
                            open_livesStream(bean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };


        //标题
        String color = bean.getColor();
        // A color without a leading '#' is treated like no color, so Color.parseColor below only
        // sees values starting with '#'. For example, "#FF0000" shows a red label, while "red"
        // shows the button.
        if(color.isEmpty() || !color.startsWith("#")){
            h.btn_name.setVisibility(View.VISIBLE);
            h.tv_name.setVisibility(View.GONE);
            h.btn_name.setText(bean.getName());
            h.btn_name.setOnClickListener(clickListener);
        }else{
            h.btn_name.setVisibility(View.GONE);
            h.tv_name.setVisibility(View.VISIBLE);
            h.tv_name.setText(bean.getName());
            h.tv_name.setTextColor(Color.parseColor(color));
            h.tv_name.setOnClickListener(clickListener);
        }



    }




    /**
     * Opens the entry by type. Type "1" goes to an ACTION_VIEW intent, only when PUtils.isValidUrl
     * accepts the URL. Type "2" goes to ProgressWebLivesActivity with title and url extras. Any other
     * type opens nothing.
     */
    public void open_livesStream(LiveStreamEntity bean){
        try {

            //埋点，记录直播源单击
            try {
                // Kept in its own try so that an analytics failure never stops the stream from
                // opening.
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle bundle = new Bundle();
                bundle.putString("type",bean.getType());
                bundle.putString("link_url",bean.getUrl());
                mFirebaseAnalytics.logEvent("click_stream",bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // These are one-element arrays because the anonymous callbacks can only capture
            // effectively final locals, yet they must change the flags. This one is set when the
            // ad callback reports flag 3, which makes the timeout do nothing.
            final boolean[] ad_has_show_flag = {false};
            // Set by whichever of the timeout and the ad close opens the stream first, so it opens once.
            final boolean[] has_open_flag = {false};
            //如果没有设置颜色，还需要加载广告
            boolean need_to_show_ad = false;
            String color = bean.getColor();
            // Same test as the display rule in onHolder, so coloured labels never go through the
            // ad path.
            if(color.isEmpty() || !color.startsWith("#")){

                try {

                    // When this returns false, need_to_show_ad stays false and the stream opens at
                    // once below.
                    boolean should_load_ad = AdCommon.getRandomAd(false);
                    if(should_load_ad){
                        //弹出正在加载的提示
                        LogUtils.t("progressDialog_00001");
                        // Shown on cur_activity. Because need_to_show_ad is set right after this
                        // and before the ad load, a throw from loadInterstitialAd still leaves the
                        // 2100 ms timeout to dismiss the dialog and open the stream.
                        progressDialog = ProgressDialog.show(cur_activity, "", "loading...", true);
                        LogUtils.t("progressDialog_00002");

                        //进度条已显示，即使广告加载失败也由超时逻辑关闭
                        need_to_show_ad = true;

                        //加载广告
                        AdCommon.loadInterstitialAd(cur_activity, false, new AdCommon.onAdClickListener() {
                            @Override
                            public void AfterShowAd(int flag) {
                                LogUtils.t("AfterShowAd：flag="+flag);
                                //是否已经显示了广告？
                                if(flag==3){
                                    ad_has_show_flag[0] = true;
                                }

                                // Opening is claimed by setting has_open_flag first, so a later
                                // timeout run finds it set and does nothing. For example, if the
                                // callback arrives at 1500 ms it opens the stream, and the timer
                                // at 2100 ms then sees the flag and skips.
                                if(flag==0 && !has_open_flag[0]){
                                    has_open_flag[0] = true;
                                    //如果点击了关闭广告按钮
                                    LogUtils.t("01--点击了关闭广告");
                                    if(progressDialog!=null){
                                        try {
                                            LogUtils.t("02--关闭进度条");
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    try {
                                        LogUtils.t("03--打开直播源");

                                        // Same type branching as the Javadoc describes and as the
                                        // two copies below; all three need the same change.
                                        if("1".equals(bean.getType())){
                                            String url   = bean.getUrl();
                                            if(PUtils.isValidUrl(url)){
                                                Uri uri = Uri.parse(url);
                                                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                                context.startActivity(intent);
                                            }
                                        }else if("2".equals(bean.getType())){
                                            //打开带进度条的webView
                                            Intent intent = new Intent(context,  ProgressWebLivesActivity.class);
                                            intent.putExtra("title",bean.getName());
                                            intent.putExtra("url",bean.getUrl());
                                            context.startActivity(intent);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }




            //如果没有显示广告，直接打开直播源
            if(!need_to_show_ad){
                LogUtils.t("00--不需要显示广告");
                try {
                    if( "1".equals(bean.getType())){
                        String url   = bean.getUrl();
                        if(PUtils.isValidUrl(url)){
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                            context.startActivity(intent);
                        }
                    }else if("2".equals(bean.getType())){
                        //打开带进度条的webView
                        Intent intent = new Intent(context,  ProgressWebLivesActivity.class);
                        intent.putExtra("title",bean.getName());
                        intent.putExtra("url",bean.getUrl());
                        context.startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                //延时2秒，加载广告,然后关闭进度条
                //如果必须显示广告
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        LogUtils.t("0000000000加载广告超时");

                        //超2秒了，广告还没显示，那么直接去掉进度条
                        if(!ad_has_show_flag[0] && !has_open_flag[0]) {
                            has_open_flag[0] = true;
                            LogUtils.t("0000000000加载广告超时--没有显示广告");
                            //关闭进度条，打开直播源
                            if(progressDialog!=null){
                                try {
                                    LogUtils.t("0000000000加载广告超时--关闭进度条");
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                            //打开直播源
                            try {
                                LogUtils.t("0000000000加载广告超时--打开直播源");
                                if( "1".equals(bean.getType())){
                                    String url   = bean.getUrl();
                                    if(PUtils.isValidUrl(url)){
                                        Uri uri = Uri.parse(url);
                                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                        context.startActivity(intent);
                                    }
                                }else if("2".equals(bean.getType())){
                                    //打开带进度条的webView
                                    Intent intent = new Intent(context,  ProgressWebLivesActivity.class);
                                    intent.putExtra("title",bean.getName());
                                    intent.putExtra("url",bean.getUrl());
                                    context.startActivity(intent);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }


                    }
                }, 2100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
