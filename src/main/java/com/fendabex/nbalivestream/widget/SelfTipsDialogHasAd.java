/*
 * Shows a two-button tip dialog that surrounds its message with two lists of stream entries and
 * two banner slots. The constructor sizes a horizontal margin from the display width and fills
 * both lists from stored preferences. onCreate then binds the views, attaches the lists and fills
 * the banner slots, top before bottom, because the bottom pick avoids the top's index. Each slot
 * shows either an in-house image banner taken from the stored "adReturn" JSON or a Google Mobile
 * Ads AdView, chosen by ZZApplication flags. show() narrows the window by the same margin the
 * banners use, and each button dismisses the dialog before notifying the Call listener.
 */
package com.fendabex.nbalivestream.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.ZZApplication;
import com.fendabex.nbalivestream.adapter.TipsNormalRecyclerViewAdapter;
import com.fendabex.nbalivestream.util.LogUtils;
import com.fendabex.nbalivestream.util.PUtils;
import com.fendabex.nbalivestream.util.SharedPreferencesSettings;
import com.fendabex.nbalivestream.util.entity.LiveStreamEntity;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelfTipsDialogHasAd extends Dialog {
    private RecyclerView list_top;
    private RecyclerView list_bottom;
    private Context context;
    private RelativeLayout adViewContainer_top;
    private RelativeLayout adViewContainer_bottom;
    private RelativeLayout rela_top;
    private RelativeLayout dialog_002;
    /**
     * Listener told which button was pressed; it is set once in the constructor.
     */
    private Call call;
    private Button btn_left;
    private Button btn_right;
    private TextView tv_tips_text;
    private AdView mAdView;
    /**
     * Preference store read for the list strings and the banner JSON. The constructor creates it
     * so initAd can run there, and onCreate replaces it.
     */
    private SharedPreferencesSettings sps;
    private String top_linkUrl="";
    private String top_imgUrl="";
    /**
     * Banner height as a fraction of its width, overwritten from the chosen banner's "percent"
     * field.
     */
    private double top_percent=0.18;
    private String bottom_linkUrl="";
    private String bottom_imgUrl="";
    private double bottom_percent=0.18;
    private String mleftText ="";
    private String mrightText = "";
    private String mcontentText = "";
    private boolean show_topAd = true;
    private boolean show_bottomAd = true;
    /**
     * Index of the in-house banner picked for the top slot. initAd_bottom reads it to choose a
     * different one, and it stays 0 unless initAd_top picked a banner.
     */
    int top_ad_index = 0;

    /**
     * Pixels subtracted from the display width for both the dialog window and each banner; the
     * constructor replaces this default with a value from a screen-width tier.
     */
    private int diff_Width = 200;
    /**
     * Entries for the upper list. initAd fills it and onCreate binds it; the span lookup also
     * reads it by position.
     */
    private List<LiveStreamEntity> normals_top = new ArrayList<LiveStreamEntity>();
    private List<LiveStreamEntity> normals_bottom = new ArrayList<LiveStreamEntity>();
    /**
     * Stores the button texts, message and listener, picks diff_Width and loads both lists, all
     * before onCreate, so the adapters built there see the loaded entries.
     */
    public SelfTipsDialogHasAd(Context context, String mleftText, String mrightText, String mcontentText, Call call) {
        super(context, R.style.dialogAnimation__min__max);
        this.context = context ;
        this.call = call;
        this.mleftText = mleftText;
        this.mrightText = mrightText;
        this.mcontentText = mcontentText;
        // getWindow() is usable here because Dialog creates its window in its own constructor;
        // getWidth() returns pixels.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        LogUtils.t("888888888888888---display.getWidth()="+display.getWidth());
        // horizontal margin of the dialog, chosen by screen width
        if(display.getWidth()<=540)
        {
            diff_Width=100;
        }
        else if(display.getWidth()<=720)
        {
            diff_Width=120;
        }
        else if(display.getWidth()<=900)
        {
            diff_Width=150;
        }
        else if(display.getWidth()<=1080){
            diff_Width=200;
        }
        else
        {
            // The tiers are inclusive upper bounds: a 720-px display gets 120, and a 1440-px
            // display falls through to 220.
            diff_Width=220;
        }
        // In a new instance sps is still null at this point; creating it here lets initAd read
        // preferences before onCreate runs.
        if(sps==null) {
            sps = new SharedPreferencesSettings(SelfTipsDialogHasAd.this.context);
        }

        initAd();
    }
    /**
     * Converts the pixel width left after diff_Width and a further 5 px into dp for an anchored
     * adaptive banner. For example, 1080 px at density 2.75 with diff_Width 200 gives
     * (1080-200-5)/2.75 = 318 dp after truncation.
     */
    private AdSize getAdSize(Context context, View view) {
        // Determine the screen width (less decorations) to use for the ad width.
        float widthPixels = view.getResources().getDisplayMetrics().widthPixels;
        float density = view.getResources().getDisplayMetrics().density;
        LogUtils.t("widthPixels_view:"+widthPixels);
        LogUtils.t("density_view:"+density);
        int adWidth = (int) ((widthPixels- diff_Width -5)/ density);

        LogUtils.t("666666666666--adWidth:"+adWidth);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }
    /**
     * Passes each list, together with its stored string, to PUtils.getLiveStreamEntity. Each call
     * has its own try, so a failure on the top string still lets the bottom list load, and a
     * missing preference is passed as an empty default.
     */
    public void initAd()
    {
        try {
            String topLinks = sps.getPreferenceValue("sys_topLinks", "");
            LogUtils.t("initAd--topLinks:"+topLinks);
            PUtils.getLiveStreamEntity(normals_top,topLinks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
             String bottomLinks = sps.getPreferenceValue("sys_bottomLinks", "");
             LogUtils.t("initAd--bottomLinks:"+bottomLinks);
             PUtils.getLiveStreamEntity(normals_bottom, bottomLinks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fills the bottom slot the same way initAd_top fills the top, except for the in-house pick.
     * With more than two banners it draws a random index unlike top_ad_index, with exactly two it
     * takes index 1, and with fewer it shows nothing. It relies on initAd_top having run first.
     */
    public void initAd_bottom()
    {
        if(ZZApplication.showOurBanner)
        {
            // Cleared first so that when the JSON is missing or cannot be parsed, the emptiness
            // check below skips the slot instead of showing values from an earlier call.
            bottom_imgUrl = "";
            bottom_linkUrl = "";
            String returnString = sps.getPreferenceValue("adReturn","");
            try {
                JSONObject returnJson = new JSONObject(returnString);
                JSONArray bannerAds = returnJson.getJSONArray("bannerAds");
                if(bannerAds.length()>2)
                {
                    int max = bannerAds.length();
                    Random generator= new Random(System.currentTimeMillis());
                    int bottomIndex = generator.nextInt(max);
                    int count = 0;
                    // pick a banner different from the one shown at the top
                    while (top_ad_index == bottomIndex)
                    {
                        bottomIndex = generator.nextInt(max);
                        if(top_ad_index != bottomIndex)
                        {
                            break;
                        }
                        else
                        {
                            count ++ ;
                        }
                        // After more than 20 repeated collisions it stops drawing and takes the
                        // next index, wrapping around: top index 3 of 4 banners gives (3+1)%4 = 0.
                        if(count>20)
                        {
                            bottomIndex = (top_ad_index + 1) % max;
                            break;
                        }
                    }
                    JSONObject bannerAd = bannerAds.getJSONObject(bottomIndex);
                    // The value is discarded, but getString throws JSONException when "posi" is
                    // missing, which abandons this banner through the catch below.
                    bannerAd.getString("posi");
                    bottom_imgUrl = bannerAd.getString("image");
                    bottom_linkUrl = bannerAd.getString("link");
                    bottom_percent = Double.parseDouble(bannerAd.getString("percent"));
                }
                else if(bannerAds.length()>=2)
                {
                    // With exactly two banners the second is used, because initAd_top takes the
                    // first in that case.
                    JSONObject bannerAd = bannerAds.getJSONObject(1);
                    bannerAd.getString("posi");
                    bottom_imgUrl = bannerAd.getString("image");
                    bottom_linkUrl = bannerAd.getString("link");
                    bottom_percent = Double.parseDouble(bannerAd.getString("percent"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both fields must be non-empty, so a failed parse or too short a banner list leaves
            // the container's current contents untouched.
            if(!bottom_imgUrl.isEmpty()&&!bottom_linkUrl.isEmpty())
            {
                ImageView iv = new ImageView(context);
                Display display = getWindow().getWindowManager().getDefaultDisplay();
                // The dialog is narrower than the display by diff_Width (see show()).
                int display_with = display.getWidth() - diff_Width;
                display.getHeight();
                // Height is width times percent. For example, (1080-200) × 0.18 = 158 px.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(display_with, (int)(display_with*bottom_percent));
                iv.setLayoutParams(layoutParams);
                Glide.with(context).load(bottom_imgUrl).into(iv);
                // Logs a Firebase event before opening the link. The logging has its own try, so
                // an analytics failure still lets the view intent run.
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                            Bundle bundle = new Bundle();
                            bundle.putString("link_url",bottom_linkUrl);
                            mFirebaseAnalytics.logEvent("click_streams_bottom_ad", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Uri uri = Uri.parse(bottom_linkUrl);
                        // ACTION_VIEW with the parsed URL lets the system choose an app to open
                        // the link.
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(it);
                    }
                });
                // Clearing first replaces any earlier banner instead of stacking a second view
                // when this method runs again.
                adViewContainer_bottom.removeAllViews();
                adViewContainer_bottom.addView(iv);
            }
        }
        else if(ZZApplication.showThirdBanner)//使用第三方广告
        {
            // The view is kept in mAdView, which initAd_top also assigns, so after both slots load
            // the field refers to whichever AdView was created last.
            mAdView = new AdView(context);
            String bottomAdId = "";
            // isOnline decides which of two ad unit IDs this slot requests.
            if(ZZApplication.isOnline)
            {
                bottomAdId = "ca-app-pub-0000000000000000/0000000000";
            }
            else
            {
                bottomAdId = "ca-app-pub-3940256099942544/6300978111";
            }
            mAdView.setAdUnitId(bottomAdId);
            // These callbacks do nothing; the top slot's listener logs the same events.
            mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed()
                {

                }
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {

                }
                @Override
                public void onAdLoaded() {

                }
                @Override
                public void onAdOpened() {

                }
                @Override
                public void onAdClicked() {

                }
            });
            adViewContainer_bottom.removeAllViews();
            adViewContainer_bottom.addView(mAdView);
            // The size is computed from the container after the AdView is attached. Any failure
            // building the size or the request is printed and leaves the unloaded AdView in place.
            if(ZZApplication.showThirdBanner)
            {
                try {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    AdSize adSize = getAdSize(getContext(), adViewContainer_bottom);
                    mAdView.setAdSize(adSize);
                    mAdView.loadAd(adRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Fills the top slot. With more than two banners it picks a random one. With one or two it
     * uses index 0. Either way it records top_ad_index for the bottom slot.
     */
    public void initAd_top()
    {
        LogUtils.t("initAd_top:ZZApplication.showOurBanner:"+ZZApplication.showOurBanner);
        LogUtils.t("initAd_top:ZZApplication.showThirdBanner:"+ZZApplication.showThirdBanner);
        if(ZZApplication.showOurBanner)
        {
            top_imgUrl = "";
            top_linkUrl = "";
            String returnString = sps.getPreferenceValue("adReturn","");
            try {
                JSONObject returnJson = new JSONObject(returnString);
                JSONArray bannerAds = returnJson.getJSONArray("bannerAds");
                if(bannerAds.length()>2){
                    int max = bannerAds.length();
                    Random generator= new Random(System.currentTimeMillis());
                    int topIndex = generator.nextInt(max);
                    // Stored before the lookup so that initAd_bottom can avoid this index even if
                    // reading this banner fails afterwards.
                    top_ad_index = topIndex;
                    JSONObject bannerAd = bannerAds.getJSONObject(topIndex);
                    bannerAd.getString("posi");
                    top_imgUrl = bannerAd.getString("image");
                    top_linkUrl = bannerAd.getString("link");
                    top_percent = Double.parseDouble(bannerAd.getString("percent"));
                }
                else if(bannerAds.length()>=1)
                {
                    // Index 0 is recorded explicitly so a value left from an earlier random pick
                    // cannot steer the bottom slot.
                    top_ad_index = 0;
                    JSONObject bannerAd = bannerAds.getJSONObject(top_ad_index);
                    bannerAd.getString("posi");
                    top_imgUrl = bannerAd.getString("image");
                    top_linkUrl = bannerAd.getString("link");
                    top_percent = Double.parseDouble(bannerAd.getString("percent"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(!top_imgUrl.isEmpty()&&!top_linkUrl.isEmpty())
            {
                ImageView iv = new ImageView(context);
                Display display = getWindow().getWindowManager().getDefaultDisplay();
                // The dialog is narrower than the display by diff_Width (see show()).
                int display_with = display.getWidth() - diff_Width;
                display.getHeight();
                // Height is the banner width times percent: on a 720-px display with diff_Width
                // 120 and percent 0.25 that is 600 × 0.25 = 150 px.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(display_with, (int)(display_with*top_percent));
                iv.setLayoutParams(layoutParams);
                Glide.with(context).load(top_imgUrl).into(iv);
                iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                            Bundle bundle = new Bundle();
                            bundle.putString("link_url",top_linkUrl);
                            mFirebaseAnalytics.logEvent("click_streams_top_ad", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Uri uri = Uri.parse(top_linkUrl);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(it);
                    }
                });
                // As in the bottom slot, clearing first replaces rather than stacks the banner.
                adViewContainer_top.removeAllViews();
                adViewContainer_top.addView(iv);
            }
        }
        else if(ZZApplication.showThirdBanner)//使用第三方广告
        {
            // Follows the same third-party path as the bottom slot, but this listener logs close,
            // failure, open and click events.
            mAdView = new AdView(context);
            String adId = "";
            LogUtils.t("showThirdBanner____0003："+"ZZApplication.isOnline："+ZZApplication.isOnline);
            if(ZZApplication.isOnline)
            {
                adId = "ca-app-pub-0000000000000000/0000000000";
            }
            else
            {
                adId = "ca-app-pub-3940256099942544/6300978111";
            }
            mAdView.setAdUnitId(adId);
            mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed()
                {
                    LogUtils.t("mAdView.setAdListener:"+"onAdClosed" );
                }
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    LogUtils.t("mAdView.setAdListener:"+"onAdFailedToLoad"+errorCode.toString());
                }
                @Override
                public void onAdLoaded() {
                }
                @Override
                public void onAdOpened() {
                    LogUtils.t("mAdView.setAdListener:"+"onAdOpened" );
                }
                @Override
                public void onAdClicked() {
                    LogUtils.t("mAdView.setAdListener:"+"onAdClicked" );
                }
            });
            adViewContainer_top.removeAllViews();
            adViewContainer_top.addView(mAdView);
            if(ZZApplication.showThirdBanner)
            {
                try {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    AdSize adSize = getAdSize(getContext(), adViewContainer_top);
                    mAdView.setAdSize(adSize);
                    mAdView.loadAd(adRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Dialog calls this once, the first time it is created or shown, after the constructor has
     * loaded both lists. It binds the layout views, wires the buttons and lists, then fills the
     * banner slots.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.t("SelfTipsDialogHasAd__0001:");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guide_2);
        adViewContainer_top = (RelativeLayout)findViewById(R.id.adViewContainer_top);
        adViewContainer_bottom = (RelativeLayout)findViewById(R.id.adViewContainer_bottom);
        rela_top = (RelativeLayout)findViewById(R.id.rela_top);
        dialog_002 = (RelativeLayout)findViewById(R.id.dialog_002);
        list_top = (RecyclerView)findViewById(R.id.list_top);
        list_bottom = (RecyclerView)findViewById(R.id.list_bottom);
        btn_left = (Button)findViewById(R.id.btn_left);
        btn_right = (Button)findViewById(R.id.btn_right);
        tv_tips_text = (TextView)findViewById(R.id.tv_tips_text);
        // A new preference store, built from the same context, replaces the one the constructor
        // made.
        sps = new SharedPreferencesSettings(context);
        btn_left.setText(mleftText);
        btn_right.setText(mrightText);
        tv_tips_text.setText(mcontentText);
        // Each button dismisses the dialog before calling the listener and passes a fixed label
        // that lets the listener tell the buttons apart.
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelfTipsDialogHasAd.this.dismiss();
                call.leftClick("click_left");
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelfTipsDialogHasAd.this.dismiss();
                call.rightClick("right_click");
            }
        });
        TipsNormalRecyclerViewAdapter adapter = new TipsNormalRecyclerViewAdapter(normals_top);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        // Every branch returns 1. A position outside normals_top or a null color is caught and
        // also yields 1, which matches the grid's single span.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanCount = 1 ;
                try {
                    String color = normals_top.get(position).getColor();
                    if(!color.isEmpty())
                    {
                        if(color.startsWith("#"))
                        {
                            spanCount = 1;
                        }
                        else
                        {
                            spanCount = 1;
                        }
                    }
                } catch (Exception e) {
                }
                return spanCount;
            }
        });
        list_top.setLayoutManager(gridLayoutManager);
        list_top.setAdapter(adapter);
        list_top.setNestedScrollingEnabled(false);
        // The bottom list is hidden when initAd loaded nothing into it; the top list stays visible
        // even when it is empty.
        if(normals_bottom.size()==0)
        {
            list_bottom.setVisibility(View.GONE);
        }
        else
        {
            list_bottom.setVisibility(View.VISIBLE);
        }
        TipsNormalRecyclerViewAdapter adapter_bottom = new TipsNormalRecyclerViewAdapter(normals_bottom);
        GridLayoutManager gridLayoutManagerbottom = new GridLayoutManager(getContext(), 1);
        list_bottom.setLayoutManager(gridLayoutManagerbottom);
        list_bottom.setAdapter(adapter_bottom);
        list_bottom.setNestedScrollingEnabled(false);
        // The top slot must be filled before the bottom one, because initAd_bottom chooses a
        // banner that differs from top_ad_index.
        if(show_topAd)
        {
            initAd_top();
        }
        if(show_bottomAd)
        {
            initAd_bottom();
        }
    }

    /**
     * The width is set after super.show(), which runs onCreate and shows the window. It becomes
     * the display width minus diff_Width, so 1080 px with diff_Width 200 gives an 880-px window,
     * the same width the in-house banners use.
     */
    @Override
    public void show() {
        super.show();
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        Window win = this.getWindow();
        View decorView = win.getDecorView();
        LogUtils.t("999999999---display.getWidth()="+display.getWidth());
        LogUtils.t("999999999---win.getDecorView()="+decorView.getWidth());
        WindowManager.LayoutParams layoutParams = win.getAttributes();
        LogUtils.t("999999999---diff_Width="+diff_Width);
        layoutParams.width = display.getWidth()- diff_Width;
        win.setAttributes(layoutParams);

    }

    /**
     * Receives a button press after the dialog is dismissed: leftClick gets "click_left" and
     * rightClick gets "right_click".
     */
    public interface Call
    {
        void leftClick(String clickName);
        void rightClick(String clickName);
    }



}
