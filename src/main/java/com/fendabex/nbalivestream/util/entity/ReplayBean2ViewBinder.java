/*
 * Renders a replay row and turns the row's videos JSON into groups of buttons, each of which opens
 * one video URL in an outside viewer through ACTION_VIEW. onBindViewHolder loads the cover with
 * Glide and sets the title. It then empties the group container and rebuilds it: one inflated
 * item_replay_viedo per group and one Button per video. A button click logs a Firebase event, then
 * asks AdCommon.getRandomAd whether an interstitial comes first. If not, the URL opens at once.
 * Otherwise a progress dialog is shown on the constructor's activity, the ad is loaded, and a 2100
 * ms timer and the ad callback each may dismiss the dialog and open the URL.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.activity.subs.Replay_Highlights_Activity;
import com.fendabex.nbalivestream.adapter.multitype.ItemViewBinder;
import com.fendabex.nbalivestream.util.LogUtils;
import com.fendabex.nbalivestream.util.ad.AdCommon;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplayBean2ViewBinder extends ItemViewBinder<ReplayBean2, ReplayBean2ViewBinder.ViewHolder> {
    /**
     * Hosts the progress dialog and is passed to AdCommon.loadInterstitialAd. The row's own
     * context is still used for inflation, Glide, analytics and startActivity.
     */
    private Replay_Highlights_Activity replayActivity;
    /**
     * One field serves every row of this binder and holds the most recently shown dialog. Both the
     * ad callback and the timeout dismiss it and set it back to null, so whichever runs second
     * finds null and skips its dismiss.
     */
    private ProgressDialog progressDialog = null;//广告加载的loading等待窗口

    public ReplayBean2ViewBinder(Replay_Highlights_Activity mActivity) {
        super();
        replayActivity = mActivity;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_replay, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull ReplayBean2 item) {
        // The context comes from the row view. It is used for Glide, inflating each group,
        // creating the buttons, analytics and starting the viewer.
        final Context mContext = holder.itemView.getContext();

        // A one-element array lets the ad callback and the timeout runnable share one flag. It is
        // created on each bind, so all buttons of this row share it, and each click clears it.
        final boolean[] ad_has_show_flag = {false};
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
        requestOptions.placeholder(R.drawable.ic_default_loading);
        requestOptions.error(R.drawable.ic_default_img);
        // Both callbacks return false, so Glide itself puts the placeholder, error image or loaded
        // cover on iv_logo.
        com.bumptech.glide.request.RequestListener<Drawable> listener = new com.bumptech.glide.request.RequestListener<Drawable>() {

            @Override
            public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };
        // into() on a recycled ImageView cancels that view's earlier load, so an old cover cannot
        // land on a rebound row.
        com.bumptech.glide.RequestBuilder<Drawable> glideRequest = Glide.with(mContext)
                .load(item.getCover());
        glideRequest.apply(requestOptions);
        glideRequest.listener(listener);
        glideRequest.into(holder.iv_logo);
        holder.tv_title.setText(item.getTitle());

        // If videos is not valid JSON array text, the JSONArray constructor throws and the outer
        // catch prints it. The row then shows no groups, because the container was emptied first.
        try {
            //每次显示前都先清除之前列表的所有子项
            holder.line_viedos_groups.removeAllViews();
            //然后将字符串内的数据，循环添加到列表中
            String strVideos = item.getVideos();
            JSONArray ArrayGroups;
            // Example:
            // [{'title':'Full','items':[{'name':'P1','url':'u1'},{'name':'P2','url':'u2'}]}]
            // yields one group labelled Full that holds two buttons, P1 and P2.
            ArrayGroups = new JSONArray(strVideos);
            //拿到的 vedios 是一个数组，每个数组子项是一个包含标题和视频数组的对象
            for (int i = 0; i < ArrayGroups.length(); i++) {
                // Each group has its own try, so a group missing "title" or "items" is printed and
                // skipped while later groups still render. The group is added only after all its
                // lookups succeed.
                try {
                    //每个子项就是一组数据
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, //设置控件的宽度，两个选择，一个是WRAP_CONTENT即自适应，另一个是MATCH_PARENT即填充父控件
                            LinearLayout.LayoutParams.WRAP_CONTENT //设置控件的高度
                    );
                    // Inflating with a null parent drops the XML root's layout params. The
                    // explicit params set on the next line stand in for them: full width and
                    // content height.
                    LinearLayout lineOneViedoByType = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_replay_viedo, null);
                    lineOneViedoByType.setLayoutParams(layoutParams);
                    //每个子项的标题
                    TextView tv_title = lineOneViedoByType.findViewById(R.id.tv_title);
                    //把这组标题相同的视频通过子节点的方式加入到viewGroup中
                    LinearLayout line_vedio = lineOneViedoByType.findViewById(R.id.line_viedo_one_source);
                    // The view was just inflated, so this clears only children declared inside
                    // line_viedo_one_source in item_replay_viedo.
                    line_vedio.removeAllViews();
                    //拿到这一组数据
                    JSONObject oneViedoByType = ArrayGroups.getJSONObject(i);
                    //每个子项的标题
                    String title = oneViedoByType.getString("title");
                    tv_title.setText(title);
                    //子项下的所有视频
                    JSONArray videos = oneViedoByType.getJSONArray("items");
                    for (int j = 0; j < videos.length(); j++) {
                        // Each video has its own try, so an entry without "name" or "url" gets no
                        // button while the rest of the group still does.
                        try {
                            //每个子项是一个视频
                            JSONObject oneViedo = videos.getJSONObject(j);
                            String part_name = oneViedo.getString("name");
                            String viedo_url = oneViedo.getString("url");
                            //每个视频设置一个按钮
                            ViewGroup.LayoutParams viedoParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Buttons are built in code with the row's context, so they take the
                            // theme's default button style. Every bind creates new ones, because
                            // the old ones were removed with their group.
                            Button btnSource = new Button(mContext);
                            btnSource.setLayoutParams(viedoParams);
                            btnSource.setText(part_name);
                            btnSource.setAllCaps(false);//取消所有字母自动变成大写的设置
                            btnSource.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // part_name and viedo_url are per-iteration locals captured by
                                    // this listener, so each button opens its own URL.
                                    LogUtils.t("88888---part_name=" + part_name + ";viedo_url=" + viedo_url);
                                    ad_has_show_flag[0] = false;
                                    // Set by whichever of the timeout and the ad close opens the
                                    // URL first, so this click opens it once.
                                    final boolean[] has_open_flag = {false};
                                    // The event carries the chosen URL under "url". An analytics
                                    // failure is printed and does not stop the video from opening.
                                    try {
                                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                                        Bundle bundleFirebase = new Bundle();
                                        bundleFirebase.putString("url", viedo_url);
                                        mFirebaseAnalytics.logEvent("click_playback", bundleFirebase);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        /* 添加广告逻辑 */
                                        boolean is_show_ad = AdCommon.getRandomAd(true);
                                        if (is_show_ad) {
                                            LogUtils.t("progressDialog_00001");
                                            // The dialog is indeterminate, so it shows a spinner
                                            // with no progress value. It is created on
                                            // replayActivity, because a dialog needs an Activity
                                            // window, and each ad click replaces the field's
                                            // previous value.
                                            progressDialog = ProgressDialog.show(replayActivity, "",
                                                    "loading...", true);
                                            LogUtils.t("progressDialog_00002");
                                            LogUtils.t("点击--要显示广告--开始");
                                            // Callback flags as handled here: 3 records that the
                                            // ad was shown, which stops the timeout from opening
                                            // the URL. 0 dismisses the dialog and opens the URL,
                                            // unless the timeout already did. Any other value is
                                            // only logged.
                                            AdCommon.loadInterstitialAd(replayActivity, true, new AdCommon.onAdClickListener() {
                                                @Override
                                                public void AfterShowAd(int flag) {
                                                    LogUtils.t("AfterShowAd：flag=" + flag);
                                                    if (flag == 3) {
                                                        ad_has_show_flag[0] = true;
                                                    }
                                                    // has_open_flag is set before the URL opens, so a
                                                    // later call with flag 0 for the same click does
                                                    // nothing.
                                                    if (flag == 0 && !has_open_flag[0]) {
                                                        has_open_flag[0] = true;
                                                        LogUtils.t("01--点击了关闭广告");
                                                        if (progressDialog != null) {
                                                            try {
                                                                LogUtils.t("02--关闭进度条");
                                                                // Dismissing a dialog whose activity window is gone
                                                                // can throw, so the failure is printed and the URL
                                                                // is still opened below.
                                                                progressDialog.dismiss();
                                                                progressDialog = null;
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        try {
                                                            LogUtils.t("03--打开直播源");
                                                            LogUtils.t("点击--要显示广告--打开链接---flag:" + flag);
                                                            // Uri.parse does not validate the text. If no
                                                            // installed app handles the URI, startActivity
                                                            // throws ActivityNotFoundException, the catch prints
                                                            // it and nothing opens.
                                                            Uri uri = Uri.parse(viedo_url);
                                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                            mContext.startActivity(intent);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        return;
                                                    }

                                                }
                                            });
                                            LogUtils.t("点击--要显示广告--结束");
                                            // The no-argument Handler binds to the calling
                                            // thread's Looper. Click handlers run on the main
                                            // thread, so the runnable later runs there as well.
                                            Handler handler = new Handler();
                                            // Example: if the ad has not reported 3 within 2100
                                            // ms, the runnable dismisses the dialog and opens the
                                            // URL itself. If 3 arrives first, the runnable does
                                            // nothing, and opening waits for the callback with 0.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LogUtils.t("0000000000加载广告超时");
                                                    // The posted runnable is not removed anywhere, so it
                                                    // runs 2100 ms after every ad click and decides by
                                                    // ad_has_show_flag.
                                                    if (!ad_has_show_flag[0]) {
                                                        // Marking the URL as opened stops a later close
                                                        // callback with flag 0 from opening it again.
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
                                                            Uri uri = Uri.parse(viedo_url);
                                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                            mContext.startActivity(intent);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }, 2100);//延迟时间，单位毫秒
                                        } else {
                                            // No ad for this click, so the URL opens immediately,
                                            // with no dialog and no timer.
                                            LogUtils.t("点击--不要显示广告--直接打开链接");
                                            Uri uri = Uri.parse(viedo_url);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            mContext.startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Buttons are added in JSON order, so a group shows its videos in
                            // array order.
                            line_vedio.addView(btnSource);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //将子项添加到主页面中
                    holder.line_viedos_groups.addView(lineOneViedoByType);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The views are found once per holder, and the group container is reused across binds, so each
     * bind must empty it before rebuilding.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_logo;
        private TextView tv_title;
        private TextView tv_time;
        private LinearLayout line_viedos_groups;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // tv_title and iv_logo are used outside any try, so a missing id fails the whole bind.
            // A missing line_viedos_groups is caught by the outer try instead.
            iv_logo = itemView.findViewById(R.id.iv_logo);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            line_viedos_groups = itemView.findViewById(R.id.line_viedos_groups);
        }
    }
}
