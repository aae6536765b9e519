/*
 * Fills a list row from an event: team names, records, the first two line-score entries and
 * totals, and which action buttons show, chosen from the status, the start time and whether a
 * reminder row exists. Row buttons open a stream-link dialog, possibly after an interstitial ad,
 * or add or remove a calendar reminder through a confirm dialog. Reminder rows are keyed by an MD5
 * of the title plus the local start time and stored through DBHelperCollect. After each add or
 * delete, the registered listener's onupdate is called. Preferences and the last item tapped for
 * adding live in fields shared by every row.
 */
package com.fendabex.nbalivestream.util.entity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.activity.EventsActivity;
import com.fendabex.nbalivestream.activity.MainTabNewActivity;
import com.fendabex.nbalivestream.adapter.multitype.ItemViewBinder;
import com.fendabex.nbalivestream.util.CalendarReminderUtils;
import com.fendabex.nbalivestream.util.LogUtils;
import com.fendabex.nbalivestream.util.MD5;
import com.fendabex.nbalivestream.util.PUtils;
import com.fendabex.nbalivestream.util.SharedPreferencesSettings;
import com.fendabex.nbalivestream.util.TimeUtils;
import com.fendabex.nbalivestream.util.ad.AdCommon;
import com.fendabex.nbalivestream.util.local.DBHelperCollect;
import com.fendabex.nbalivestream.widget.SelfTipsDialogHasAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * One instance serves every row. Per-row state lives in the ViewHolder and in the listeners
 * captured at bind time, while sps, currentItem and itemClickListener are shared across all rows.
 */
public class Events_MLB_ViewBinder extends
        ItemViewBinder<Events_MLB_Bean, Events_MLB_ViewBinder.ViewHolder> {

    /**
     * Supplies the package manager for the permission check, and is the host passed to the ad
     * loader and the stream dialog.
     */
    private EventsActivity eventsActivity;
    /**
     * Sent as the category_name parameter of the click_stream analytics event and read nowhere
     * else here.
     */
    private String type;
    /**
     * Created on the first bind from that row's context, then reused by all later binds and
     * clicks.
     */
    private SharedPreferencesSettings sps;


    /**
     * The update listener is not set here, so setItemClickListener has to be called before a
     * reminder confirm reaches onupdate.
     */
    public Events_MLB_ViewBinder(String type, EventsActivity activity) {
        this.type = type;
        eventsActivity = activity;
    }

    /**
     * Runs again each time a row is recycled, so the click listeners below are replaced on every
     * bind with ones that capture this item and this bind's dateId.
     */
    @Override
    protected  void onBindViewHolder(@NonNull final ViewHolder holder,@NonNull final Events_MLB_Bean item) {
        final Context context = holder.itemView.getContext();
        final Events_MLB_Bean event = item;

        if (sps == null) {
            sps = new SharedPreferencesSettings(context);
        }
        // A new helper is made on each bind, and the add and cancel callbacks keep this instance.
        final DBHelperCollect dbHelper = new DBHelperCollect(context);


        String home_1 = "";
        String home_2 = "";
        // Line scores arrive as a JSON array string, and only the first two entries are shown. For
        // example, ["2","0","1"] gives home_1 = 2 and home_2 = 0. A one-entry array leaves home_2
        // empty, and a string that fails to parse leaves both empty.
        String home_line = event.getHome().getLineScores();
        JSONArray arrhome_line;

        try {
            arrhome_line = new JSONArray(home_line);
            if (arrhome_line.length() >= 1) {
                home_1 = arrhome_line.getString(0);
                if (arrhome_line.length() >= 2) {
                    home_2 = arrhome_line.getString(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The time title shows the local date over the local time on two lines, and is cleared
        // when there is no start date.
        if(!TextUtils.isEmpty(item.getStartDate())){

            holder.tv_status_timetitle.setText(TimeUtils.getEnglishDate(TimeUtils
                    .utcToLocal(item.getStartDate())) + "\n"
                    + TimeUtils.getEnglishTimeSmall(TimeUtils
                    .utcToLocal(item.getStartDate())));
        } else {
            holder.tv_status_timetitle.setText("");
        }

        holder.tv_home_team_name.setText(event.getHome().getLongName());
        holder.tv_home_team_score.setText(event.getHome().getRecord() + " Home");
        holder.tv_home_1.setText(home_1);
        holder.tv_home_2.setText(home_2);
        // An empty or null score becomes an empty string, which clears any value left over from a
        // recycled row.
        holder.tv_home_t.setText(TextUtils.isEmpty(event.getHome().getScore()) ? ""
                : event.getHome().getScore());


        String away_1 = "";
        String away_2 = "";
        // The away side uses the same two-entry extraction as the home side.
        String away_line = event.getAway().getLineScores();
        JSONArray arrAway_line;

        try {
            arrAway_line = new JSONArray(away_line);
            if (arrAway_line.length() >= 1) {
                away_1 = arrAway_line.getString(0);
                if (arrAway_line.length() >= 2) {
                    away_2 = arrAway_line.getString(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.tv_away_team_name.setText(event.getAway().getLongName());
        holder.tv_away_team_score.setText(event.getAway().getRecord() + " Away");
        holder.tv_away_1.setText(away_1);
        holder.tv_away_2.setText(away_2);
        holder.tv_away_t.setText(TextUtils.isEmpty(event.getAway().getScore()) ? ""
                : event.getAway().getScore());




        // This title is also the calendar event title. Together with the local start time it feeds
        // the MD5 that keys the reminder table, so changing its text would stop existing rows from
        // matching.
        final String title = "" + context.getString(R.string.app_name)+"：" + event.getHome().getFullName() + " VS "+ event.getAway().getFullName();
        //唯一id
        final String dateId = MD5.get(title+TimeUtils.utcToLocal(event.getStartDate()));


        // Before the game, the stream button is hidden and the reminder row is shown. The reminder
        // and coming-soon buttons appear only while the start time is at least one whole minute
        // ahead.
        if ("pre".equals(event.getStatus())){
            holder.btn_start.setEnabled(false);
            holder.btn_start.setText(context.getString(R.string.updating));
            holder.iv_green_point.setVisibility(View.GONE);
            String liveStream = event.getLiveStream();

            holder.btn_start.setVisibility(View.GONE);
            holder.btn_rl.setVisibility(View.VISIBLE);
            // getTimeDistance returns whole minutes until the start, truncated, or 0 when the time
            // cannot be parsed. For example, 90 seconds ahead gives 90000 / 60000 = 1, so the
            // buttons show, while 59 seconds ahead gives 0, so they are hidden.
            if(getTimeDistance(TimeUtils.utcToLocal(event.getStartDate()) ) > 0){

                // A stored dateId means a reminder was already added, so cancel is offered instead
                // of add.
                if(dbHelper.isExists(dateId)) {//已存在
                    holder.btn_rl_ok_add.setVisibility(View.GONE);
                    holder.btn_rl_cancel_add.setVisibility(View.VISIBLE);
                }else{
                    holder.btn_rl_ok_add.setVisibility(View.VISIBLE);
                    holder.btn_rl_cancel_add.setVisibility(View.GONE);
                }


                // An empty value or the literal [] means there is no stream list yet, so the
                // coming-soon button stays hidden.
                if(TextUtils.isEmpty(liveStream) || "[]".equals(liveStream) ){
                    holder.btn_coming_soon.setVisibility(View.GONE);
                }else{
                    holder.btn_coming_soon.setText(context.getString(R.string.live_stream_later));
                    holder.btn_coming_soon.setVisibility(View.VISIBLE);
                }
            }else{
                holder.btn_rl_ok_add.setVisibility(View.GONE);
                holder.btn_rl_cancel_add.setVisibility(View.GONE);
                holder.btn_coming_soon.setVisibility(View.GONE);
            }
        }else if ("in".equals(event.getStatus())){
            holder.btn_start.setEnabled(true);
            holder.btn_start.setText(context.getString(R.string.live_streaming_now));
            holder.iv_green_point.setVisibility(View.VISIBLE);
            holder.btn_start.setVisibility(View.VISIBLE);
            holder.btn_rl.setVisibility(View.GONE);
            String liveStream = event.getLiveStream();
            if(TextUtils.isEmpty(liveStream) || "[]".equals(liveStream) ){
                holder.btn_start.setEnabled(false);
                holder.btn_start.setText(context.getString(R.string.updating));
            }else{
                holder.btn_start.setEnabled(true);
            }
        }else{
            // Any other status, including null, hides the green point, the stream button and the
            // reminder row.
            holder.iv_green_point.setVisibility(View.GONE);
            holder.btn_start.setVisibility(View.GONE);
            holder.btn_rl.setVisibility(View.GONE);
        }


        // May start an interstitial ad first, then opens the stream dialog with the same inputs as
        // the stream button. Each step has its own try, so an ad failure does not block the
        // dialog.
        holder.btn_coming_soon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (AdCommon.getRandomAd(false)) {
                        AdCommon.loadInterstitialAd(eventsActivity, false);
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    // The link lists come from preferences under sys_topLinks and sys_bottomLinks,
                    // and are empty when unset.
                    String topLinks = sps.getPreferenceValue("sys_topLinks", "");
                    String bottomLinks = sps.getPreferenceValue("sys_bottomLinks", "");
                    String liveStream = event.getLiveStream();
                    String vipLiveStream = event.getVipLiveStream();
                    PUtils.showliveStreamDialog(context, eventsActivity, topLinks, bottomLinks, liveStream, vipLiveStream);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });

        // Works like the coming-soon handler, but also logs a click_stream analytics event tagged
        // with the binder's type before the dialog opens.
        holder.btn_start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (AdCommon.getRandomAd(false)) {
                        AdCommon.loadInterstitialAd(eventsActivity, false);
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    //点击监控
                    FirebaseAnalytics firebaseAnalytics;
                    firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    //点击监控
                    Bundle params = new Bundle();
                    params.putString("category_name", type);
                    firebaseAnalytics.logEvent("click_stream", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String topLinks = sps.getPreferenceValue("sys_topLinks", "");
                    String bottomLinks = sps.getPreferenceValue("sys_bottomLinks", "");
                    String liveStream = event.getLiveStream();
                    String vipLiveStream = event.getVipLiveStream();
                    PUtils.showliveStreamDialog(context, eventsActivity, topLinks, bottomLinks, liveStream, vipLiveStream);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });

        // Checks calendar write permission first. Without it, a dialog offers to ask for the
        // permission. With it, a confirm dialog adds the calendar event and the table row.
        holder.btn_rl_ok_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stored in the shared field because the confirm callback below reads currentItem
                // rather than event. It holds whichever row's add button was tapped last.
                currentItem = event;
                //判断权限是否开启
                boolean has_permission = eventsActivity.getPackageManager().checkPermission(Manifest.permission.WRITE_CALENDAR, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
                try {
                    if (!has_permission){
                        String leftText = context.getResources().getString(R.string.dialog_cancel_perm);
                        String rightText = context.getResources().getString(R.string.dialog_ok_perm);
                        String contentText = context.getResources().getString(R.string.dialog_need_Permission);

                        SelfTipsDialogHasAd  stipsDialog = new SelfTipsDialogHasAd(context,leftText,rightText,contentText, new SelfTipsDialogHasAd.Call(){

                            @Override
                            public void leftClick(String result) {
                                LogUtils.t("test_dialog:leftClick-arg1="+result);

                            }
                            @Override
                            public void rightClick(String result) {

                                LogUtils.t("test_dialog:rightClick-arg1="+result);
                                try {
                                    // The confirm only sends a broadcast with this action.
                                    // Requesting the permission is left to whatever receiver
                                    // handles it.
                                    Intent broadcast_intent = new Intent(MainTabNewActivity.permissionBroadcastName);
                                    context.sendBroadcast(broadcast_intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        stipsDialog.show();

                    } else {
                        String leftText = context.getResources().getString(R.string.dialog_no_perm);
                        String rightText = context.getResources().getString(R.string.dialog_yes_perm);
                        String contentText = context.getResources().getString(R.string.dialog_add_reminder);

                        SelfTipsDialogHasAd  stipsDialog = new SelfTipsDialogHasAd(context,leftText,rightText,contentText, new SelfTipsDialogHasAd.Call(){

                            @Override
                            public void leftClick(String result) {
                                LogUtils.t("test_dialog:leftClick-arg1="+result);

                            }
                            @Override
                            public void rightClick(String result) {

                                LogUtils.t("test_dialog:rightClick-arg1="+result);
                                try {
                                    // The title and dateId are rebuilt from currentItem the same
                                    // way as at bind time, so they match what the cancel path
                                    // deletes.
                                    String title = "" + context.getString(R.string.app_name) + "："
                                            + currentItem.getHome().getFullName() + " VS " + currentItem.getAway().getFullName();
                                    String dateId = MD5.get(title + TimeUtils.utcToLocal(currentItem.getStartDate()));
                                    try {
                                        // The calendar time is the local start converted to epoch
                                        // milliseconds. A ParseException is caught here, so the
                                        // table row is still inserted and the toast still shown.
                                        CalendarReminderUtils.addCalendarEvent(context,title, currentItem.getHome().getShortName() + " VS " + currentItem.getAway().getShortName(), dateToStamp(TimeUtils.utcToLocal(currentItem.getStartDate())), 0);
                                    } catch (java.text.ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // Inserting dateId is what makes the next bind show cancel
                                    // instead of add.
                                    dbHelper.insert(dateId);
                                    Toast.makeText(context, context.getString(R.string.add_remain_seccess), Toast.LENGTH_SHORT).show();
                                    // Lets the owner refresh the list, so this row rebinds with
                                    // the cancel button.
                                    itemClickListener.onupdate();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        stipsDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Removing a reminder runs no permission check and only asks for confirmation.
        holder.btn_rl_cancel_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String leftText = context.getResources().getString(R.string.dialog_no_perm);
                    String rightText = context.getResources().getString(R.string.dialog_yes_perm);
                    String contentText = context.getResources().getString(R.string.dialog_del_reminder);

                    SelfTipsDialogHasAd  stipsDialog = new SelfTipsDialogHasAd(context,leftText,rightText,contentText, new SelfTipsDialogHasAd.Call(){

                        @Override
                        public void leftClick(String result) {
                            LogUtils.t("test_dialog:leftClick-arg1="+result);

                        }
                        @Override
                        public void rightClick(String result) {

                            LogUtils.t("test_dialog:rightClick-arg1="+result);
                            try {
                                // Uses the item captured at bind time rather than currentItem, so
                                // it always refers to this row.
                                String title = "" + context.getString(R.string.app_name) + "："
                                        + item.getHome().getFullName()
                                        + " VS " + item.getAway().getFullName();

                                // The calendar entry is removed by its title and start time, and the
                                // table row by the dateId captured at bind time.
                                CalendarReminderUtils.deleteCalendarEvent(context, title, dateToStamp(TimeUtils.utcToLocal(item.getStartDate())));
                                dbHelper.delete(dateId);
                                Toast.makeText(context, context.getString(R.string.delete_remain_seccess), Toast.LENGTH_SHORT).show();
                                // Triggers the refresh that rebinds this row with the add button.
                                itemClickListener.onupdate();
                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                    });
                    stipsDialog.show();
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Set by an add-reminder tap and read by that dialog's confirm callback. There is one field
     * for the whole binder.
     */
    private Events_MLB_Bean currentItem;

    /**
     * Parses a local time as yyyy-MM-dd HH:mm:ss, first padding a 16-character yyyy-MM-dd HH:mm
     * value with :00. Returns minutes from now until that time, negative once it has passed.
     * Dividing by 60000 truncates toward zero, so 2 minutes 30 seconds ahead gives 2, and 30
     * seconds past gives 0. Any parse failure returns 0.
     */
    public long getTimeDistance(String startTime) {
        if (startTime.length() == 16) {
            startTime += ":00";
        }
        long distanceTime = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate;
        try {
            startDate = sdf.parse(startTime);
            Date nowDate = new Date();
            long startMs = startDate.getTime();
            long nowMs = nowDate.getTime();
            try {
                BigDecimal nowDecimal = new BigDecimal(nowMs);
                BigDecimal startDecimal = new BigDecimal(startMs);
                distanceTime = startDecimal.subtract(nowDecimal).longValue() / (1000 * 60);//t1-t2 提前多少分钟
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return distanceTime;
    }

    /**
     * Uses the same padding and pattern as getTimeDistance, but returns epoch milliseconds in the
     * device's default time zone and lets ParseException reach the caller.
     */
    public long dateToStamp(String startTime) throws ParseException {
        if (startTime.length() == 16) {
            startTime += ":00";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.parse(startTime).getTime();
    }

    public onItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * Called after a reminder is added or removed, and null until setItemClickListener is called.
     */
    private onItemClickListener itemClickListener;

    /**
     * A single callback meaning the reminder data changed and the list should refresh.
     */
    public interface onItemClickListener {
        void onupdate();
    }

    public void setItemClickListener(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Passes payload binds to the base class unchanged.
     */
    @Override
    protected void onBindViewHolder(@NonNull final ViewHolder holder,@NonNull final Events_MLB_Bean item, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, item, payloads);

    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,@NonNull ViewGroup parent) {
        // Inflated against parent without attaching, since RecyclerView adds the row itself.
        View view = inflater.inflate(R.layout.item_events_mlb, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up each row view once at creation, so binds reuse the references.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_status_timetitle;
        private TextView tv_home_team_name;
        private TextView tv_home_team_score;
        private TextView tv_home_1;
        private TextView tv_home_2;
        private TextView tv_home_t;
        private TextView tv_away_team_name;
        private TextView tv_away_team_score;
        private TextView tv_away_1;
        private TextView tv_away_2;
        private TextView tv_away_t;
        private Button btn_start;
        private Button btn_sn_home;
        private Button btn_sn_away;
        private Button btn_s_home;
        private Button btn_s_away;
        private LinearLayout ll_nhl;
        private LinearLayout btn_rl;  //添加日历和取消添加
        private Button btn_rl_cancel_add; //取消添加
        private Button btn_rl_ok_add; //确定添加
        private Button btn_coming_soon; //即将开赛
        private ImageView iv_green_point; //正直播绿点

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_status_timetitle = (TextView) itemView.findViewById(R.id.tv_status_timetitle);
            tv_home_team_name = (TextView) itemView.findViewById(R.id.tv_home_team_name);
            tv_home_team_score = (TextView) itemView.findViewById(R.id.tv_home_team_score);
            tv_home_1 = (TextView) itemView.findViewById(R.id.tv_home_1);
            tv_home_2 = (TextView) itemView.findViewById(R.id.tv_home_2);
            tv_home_t = (TextView) itemView.findViewById(R.id.tv_home_t);
            tv_away_team_name = (TextView) itemView.findViewById(R.id.tv_away_team_name);
            tv_away_team_score = (TextView) itemView.findViewById(R.id.tv_away_team_score);
            tv_away_1 = (TextView) itemView.findViewById(R.id.tv_away_1);
            tv_away_2 = (TextView) itemView.findViewById(R.id.tv_away_2);
            tv_away_t = (TextView) itemView.findViewById(R.id.tv_away_t);
            btn_start = (Button) itemView.findViewById(R.id.btn_start);
            btn_sn_home = (Button) itemView.findViewById(R.id.btn_sn_home);
            btn_sn_away = (Button) itemView.findViewById(R.id.btn_sn_away);
            btn_s_home = (Button) itemView.findViewById(R.id.btn_s_home);
            btn_s_away = (Button) itemView.findViewById(R.id.btn_s_away);
            ll_nhl = (LinearLayout) itemView.findViewById(R.id.ll_nhl);
            btn_rl = (LinearLayout) itemView.findViewById(R.id.btn_rl);
            btn_rl_cancel_add = (Button) itemView.findViewById(R.id.btn_rl_cancel_add);
            btn_rl_ok_add = (Button) itemView.findViewById(R.id.btn_rl_ok_add);
            btn_coming_soon = (Button) itemView.findViewById(R.id.btn_coming_soon);
            iv_green_point = (ImageView) itemView.findViewById(R.id.iv_green_point);

        }
    }
}
