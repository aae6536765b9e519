/*
 * Binds highlight rows: each shows a cover loaded with Glide and a title, and a tap anywhere on
 * the row opens ProgressQSVideoPlayerActivity with the bean's videos value as the URL. When
 * AdCommon decides an ad is due, the tap first shows a progress dialog, asks for an interstitial,
 * and races the ad callback against a 2100 ms timer. Whichever path opens the player also
 * dismisses the dialog. The dialog lives in a field shared by all rows, while the flags that
 * coordinate the callback and the timer are made per bind and per tap.
 */
package com.fendabex.nbalivestream.util.entity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.activity.ProgressQSVideoPlayerActivity;
import com.fendabex.nbalivestream.activity.subs.Replay_Highlights_Activity;
import com.fendabex.nbalivestream.adapter.multitype.ItemViewBinder;
import com.fendabex.nbalivestream.util.LogUtils;
import com.fendabex.nbalivestream.util.ad.AdCommon;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ReplayHighlightsBeanViewBinder extends ItemViewBinder<ReplayHighlightsBean, ReplayHighlightsBeanViewBinder.ViewHolder> {

    /**
     * One dialog slot for the whole binder. Each ad tap replaces it, and the ad close or the
     * timeout dismisses it and sets it back to null so the other path skips the dismiss.
     */
    private ProgressDialog progressDialog = null;

    /**
     * This activity both hosts the progress dialog and shows the interstitial.
     */
    private Replay_Highlights_Activity replayActivity;
    /**
     * Passed unchanged as the "type" extra on every player launch from this binder.
     */
    private String type;

    public ReplayHighlightsBeanViewBinder(Replay_Highlights_Activity activity, String type) {
        this.replayActivity = activity;
        this.type = type;
    }

    private void OpenUrlInSystemWeb(Context context, String url) {

        try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the in-app player with all values as intent extras. Every call in this binder passes
     * the bean's URL, with empty title, origin and agent and needget set to false. A failed launch
     * is only logged.
     */
    private void OpenUrlInViedoPlay(Context context, String url, String title, String origin, String agent, boolean needget) {
        try {
            Intent intent = new Intent(context, ProgressQSVideoPlayerActivity.class);

            intent.putExtra("title", title);
            intent.putExtra("url", url);
            intent.putExtra("origin", origin);
            intent.putExtra("agent", agent);
            intent.putExtra("needget", needget);
            intent.putExtra("type", type);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onBindViewHolder(final ViewHolder holder, ReplayHighlightsBean replay) {
        final Context mContext = holder.itemView.getContext();

        // A one-element array, because the anonymous callbacks can only capture final locals yet
        // must change this value. It is created per bind and cleared at the start of each tap, so
        // an ad shown on an earlier tap of this row does not stop a later tap's timeout.
        final boolean[] ad_has_show_flag = {false};

        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.ic_default_loading);
        options.error(R.drawable.ic_default_img);

        RequestListener requestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };

        // Cover loading works as in the replay binder: loading and error drawables, and a listener
        // that returns false so Glide applies the result itself.
        com.bumptech.glide.RequestBuilder<Drawable> rb = Glide.with(mContext).load(replay.getCover());
        rb.apply(options);
        rb.listener(requestListener);
        rb.into(holder.iv_logo);

        holder.tv_title.setText(replay.getTitle());

        //event type click tracking
        final String videoUrl = replay.getVideos();
        // Set on every bind, replacing the listener from the holder's previous bean, so a recycled
        // row opens its current video.
        holder.ll_parent_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.t("88888--finalPhone_video_url=" + videoUrl);
                ad_has_show_flag[0] = false;
                // Set by whichever of the timeout and the ad close opens the player first, so this
                // tap opens it once.
                final boolean[] has_open_flag = {false};

                try {
                    // The event carries an empty bundle, so only the tap itself is counted.
                    Bundle bundle = new Bundle();
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                    mFirebaseAnalytics.logEvent("click_highlighs", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    // When this is false, the else branch opens the player at once with no dialog
                    // or timer.
                    boolean show_interstitial_flag = AdCommon.getRandomAd(true);
                    if (show_interstitial_flag) {

                        LogUtils.t("progressDialog_00001");
                        // An indeterminate, untitled dialog over the activity; it stays up until
                        // the ad closes or the timer fires.
                        progressDialog = ProgressDialog.show(replayActivity, "", "loading...", true);
                        LogUtils.t("progressDialog_00002");

                        LogUtils.t("点击--要显示广告--开始");
                        AdCommon.loadInterstitialAd(replayActivity, true, new AdCommon.onAdClickListener() {
                            @Override
                            public void AfterShowAd(int flag) {
                                LogUtils.t("AfterShowAd：flag=" + flag);

                                // Flag 3 marks that the ad was shown. The pending timer then does
                                // nothing, and the later flag 0 opens the player.
                                if (flag == 3) {
                                    ad_has_show_flag[0] = true;
                                }

                                // Only flag 0 closes the dialog and opens the player, unless the
                                // timeout already did; other values are just logged.
                                if (flag == 0 && !has_open_flag[0]) {
                                    has_open_flag[0] = true;

                                    LogUtils.t("01--点击了关闭广告");

                                    // Guarded because the timer may already have dismissed and
                                    // cleared the dialog. A failing dismiss is only logged, and
                                    // the player still opens.
                                    if (progressDialog != null) {
                                        try {
                                            LogUtils.t("02--关闭进度条");
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    try {
                                        LogUtils.t("点击--要显示广告--打开链接---flag:" + flag);
                                        OpenUrlInViedoPlay(mContext, videoUrl, "", "", "", false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });
                        LogUtils.t("点击--要显示广告--结束");


                        // Created on the click handler's thread, so the runnable runs on that same
                        // thread's looper.
                        final Handler handler = new Handler();
                        // Tracing the timeout race: if the ad reports flag 3 at 1500 ms, the check
                        // at 2100 ms finds the flag set and does nothing, and the player opens on
                        // flag 0 when the ad closes. If no flag 3 has come by 2100 ms, this
                        // runnable marks the tap as opened, closes the dialog and opens the
                        // player, and any flag 0 that arrives afterwards is ignored.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.t("0000000000加载广告超时");
                                if (!ad_has_show_flag[0]) {
                                    has_open_flag[0] = true;
                                    LogUtils.t("0000000000加载广告超时--没有显示广告");

                                    if (progressDialog != null) {
                                        try {
                                            LogUtils.t("0000000000加载广告超时--关闭进度条");
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    try {
                                        LogUtils.t("0000000000加载广告超时--打开直播源");
                                        OpenUrlInViedoPlay(mContext, videoUrl, "", "", "", false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }, 2100);

                    } else {
                        LogUtils.t("点击--不要显示广告--直接打开链接");
                        OpenUrlInViedoPlay(mContext, videoUrl, "", "", "", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflated against the parent without attaching it, and RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.item_highlights, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the row's views once per holder; ll_parent_all is the whole-row tap target.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_logo;
        private TextView tv_title;
        private TextView tv_time;
        private LinearLayout line_viedos_groups;
        private LinearLayout ll_parent_all;

        ViewHolder(View view) {
            super(view);
            this.iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
            this.tv_title = (TextView) view.findViewById(R.id.tv_title);
            this.tv_time = (TextView) view.findViewById(R.id.tv_time);
            this.line_viedos_groups = (LinearLayout) view.findViewById(R.id.line_viedos_groups);
            this.ll_parent_all = (LinearLayout) view.findViewById(R.id.ll_parent_all);
        }
    }


}
