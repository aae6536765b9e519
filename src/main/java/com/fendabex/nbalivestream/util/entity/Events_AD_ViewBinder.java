/*
 * Binds ad rows in a game list. The placeholder item gets a container with one banner AdView,
 * created lazily, whose unit id ZZApplication.isOnline picks between the live and test ids. Any
 * other item gets an image loaded by Glide at the screen's width, and tapping it logs an analytics
 * event and then opens its link in whatever app handles it. Holders are recycled between both
 * kinds, so each bind sets the visibility of both views.
 */
package com.fendabex.nbalivestream.util.entity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.ZZApplication;
import com.fendabex.nbalivestream.adapter.multitype.ItemViewBinder;
import com.fendabex.nbalivestream.util.AdUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * An ad row among the games: our own banner (its image, as high as the row is wide times
 * percent; a tap opens linkUrl), or, for the placeholder with imgUrl "-1", a third-party banner.
 */
public class Events_AD_ViewBinder extends ItemViewBinder<Events_AD_Bean, Events_AD_ViewBinder.ViewHolder> {

    private String type;
    private Activity activity;

    /**
     * type is sent as the analytics category of a banner tap.
     */
    public Events_AD_ViewBinder(String type, Activity activity) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_events_ad, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, final Events_AD_Bean item) {
        // Calling equals on the literal avoids a null pointer: an item whose imgUrl is null falls
        // to the image branch.
        if ("-1".equals(item.getImgUrl())) {
            holder.iv_ad.setVisibility(View.GONE);
            holder.fl_ad_container.setVisibility(View.VISIBLE);
            // One banner per row view, loaded once.
            if (holder.fl_ad_container.getChildCount() == 0) {
                AdView adView = new AdView(activity);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(ZZApplication.isOnline ? AdUtils.Banner_AdUnitId : AdUtils.Banner_AdUnitId_fortest);
                holder.fl_ad_container.addView(adView);
                adView.loadAd(new AdRequest.Builder().build());
            }
            // Returning here skips the image setup, so the image view stays hidden.
            return;
        }

        // A recycled holder may have held a banner; its container is only hidden, so the banner
        // stays inside and is reused if the holder shows a placeholder again.
        holder.fl_ad_container.setVisibility(View.GONE);
        holder.iv_ad.setVisibility(View.VISIBLE);
        int width = holder.itemView.getResources().getDisplayMetrics().widthPixels;
        // The height is the width times percent, truncated: a 1080-pixel-wide screen with percent
        // 0.25 gives an image 270 pixels high.
        holder.iv_ad.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width * item.getPercent())));
        Glide.with(activity).load(item.getImgUrl()).into(holder.iv_ad);
        // The listener is set again on each bind and captures the current item, so a recycled row
        // opens its new link.
        holder.iv_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging and opening run in separate try blocks, so a failed analytics call still
                // lets the link open, and a link no app can open is only printed.
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("category_name", type);
                    bundle.putString("link_url", item.getLinkUrl());
                    FirebaseAnalytics.getInstance(activity).logEvent("click_own_ad", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLinkUrl())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_ad;
        private FrameLayout fl_ad_container;

        ViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder, not on each bind.
            iv_ad = (ImageView) itemView.findViewById(R.id.iv_ad);
            fl_ad_container = (FrameLayout) itemView.findViewById(R.id.fl_ad_container);
        }
    }
}
