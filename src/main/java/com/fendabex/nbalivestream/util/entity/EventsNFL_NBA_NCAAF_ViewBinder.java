/*
 * Fills one list row with a game entry: team names, records, up to four per-period scores and
 * totals, and a set of buttons chosen by the entry's status string. When the status is "pre", the
 * row offers adding or removing a calendar reminder. Each reminder is keyed by an MD5 of the
 * matchup title plus the local start time, and the key is stored through DBHelperCollect. When the
 * status is "in", the row offers a stream button instead. Stream clicks may load an interstitial
 * ad and then open a stream dialog built from saved link preferences and the entry's stream lists.
 * After a reminder is added or removed, the listener passed to setItemClickListener is told to
 * refresh, so it must be set before users can tap those buttons.
 */
package com.fendabex.nbalivestream.util.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.nbalivestream.R;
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

public class EventsNFL_NBA_NCAAF_ViewBinder extends ItemViewBinder<EventsNFL_NBA_NCAAF_Bean, EventsNFL_NBA_NCAAF_ViewBinder.ViewHolder> {

    /**
     * Reassigned from the row view on every bind. Click handlers read this field rather than a
     * local, so they use the context of the most recently bound row.
     */
    private Context             context;
    /**
     * Created lazily on the first bind and reused afterwards; the stream click handlers read saved
     * link preferences from it.
     */
    private SharedPreferencesSettings sps;
    /**
     * Null until setItemClickListener is called. The reminder callbacks call it without a null
     * check, relying on their surrounding try blocks.
     */
    private onItemClickListener itemClickListener;

    /**
     * Sent as the "category_name" parameter of the "click_stream" analytics event when the stream
     * button is tapped.
     */
    private String   type;
    /**
     * Used to load interstitial ads, to open the stream dialog, and to reach the package manager
     * for the calendar permission check.
     */
    private Activity eventsActivity;

    /**
     * The context is not taken here; onBindViewHolder reads it from each bound view.
     */
    public EventsNFL_NBA_NCAAF_ViewBinder(String type,Fragment fragment, Activity activity) {
        this.type = type;
        this.eventsActivity = activity;

    }

    /**
     * Set when an add-reminder button is tapped and read later by that dialog's confirm callback,
     * so it holds the last row whose add button was pressed.
     */
    private EventsNFL_NBA_NCAAF_Bean currentItem;

    /**
     * Converts a local "yyyy-MM-dd HH:mm[:ss]" string to epoch milliseconds in the device's
     * default time zone. A 16-character value without seconds gets ":00" appended, giving the 19
     * characters the pattern expects. Any other shape throws ParseException to the caller.
     */
    public long dateToStamp(String s) throws ParseException {
        if(s.length() == 16){
            s = s + ":00";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = simpleDateFormat.parse(s);
        return date.getTime();
    }

    public onItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * Returns whole minutes from now until the given local start time: positive if it is ahead,
     * negative if it is past. For example, 90 seconds ahead gives 90000 / 60000 = 1, while 30
     * seconds ahead gives 0.
     */
    public long getTimeDistance(String startTime) {

        if(startTime.length() == 16){
            startTime = startTime + ":00";
        }

        // Stays 0 when parsing fails. The caller's diff > 0 test then treats an unparsable time
        // the same as a game that has already begun.
        long minute = 0l;

        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date time = null;
        try {
            time = ft.parse(startTime);
            Date today = new Date();
            long nowMs = today.getTime();
            long timeMs = time.getTime();
            BigDecimal nowMsDecimal = new BigDecimal(nowMs);
            BigDecimal startMsDecimal = new BigDecimal(timeMs);
            BigDecimal oneMinuteBigDecimal = BigDecimal.valueOf(DateUtils.MINUTE_IN_MILLIS);
            // Both values are converted back to long before dividing, so the result equals plain
            // long subtraction. The division truncates toward zero, so anything less than a full
            // minute away, ahead or behind, becomes 0.
            minute = (startMsDecimal.subtract(nowMsDecimal)).longValue() / (oneMinuteBigDecimal.longValue());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return minute;
    }

    private DBHelperCollect dbHelper;

    @Override
    protected void onBindViewHolder(final ViewHolder holder, final EventsNFL_NBA_NCAAF_Bean item) {

        // Taken from the row view on each bind because the constructor receives no context.
        context = holder.itemView.getContext();

        if(sps == null){
            sps = new SharedPreferencesSettings(context);
        }

        // A new helper is made on every bind and stored in the shared field, so callbacks from
        // older rows use whichever instance was created last.
        dbHelper = new DBHelperCollect(context);

        // The line scores are expected as a JSON array string. Only the first four entries are
        // shown; for "[7,3]", home0 is "7", home1 is "3", and home2 and home3 stay empty.
        String homeLineScores   = item.getHome().getLineScores();

        String home0 = "";
        String home1 = "";
        String home2 = "";
        String home3 = "";
        try{

            JSONArray homeJsonArray = new JSONArray(homeLineScores);

            // Each shorter-array branch blanks the current cell and every later one. Cells already
            // filled from earlier indices keep their values.
            if(homeJsonArray.length() >= 1) {
                home0 = homeJsonArray.getString(0);
            } else {
                home0 = "";
                home1 = "";
                home2 = "";
                home3 = "";
            }

            if(homeJsonArray.length() >= 2) {
                home1 = homeJsonArray.getString(1);
            } else {
                home1 = "";
                home2 = "";
                home3 = "";
            }

            if(homeJsonArray.length() >= 3) {
                home2 = homeJsonArray.getString(2);
            } else {
                home2 = "";
                home3 = "";
            }

            if(homeJsonArray.length() >= 4) {
                home3 = homeJsonArray.getString(3);
            } else {
                home3 = "";
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        // Shows the local date and time on two lines. A missing start date clears the text so a
        // recycled row does not keep an earlier game's time.
        if(!TextUtils.isEmpty(item.getStartDate())) {
            holder.tv_status_timetitle.setText(TimeUtils.getEnglishDate(TimeUtils.utcToLocal(item.getStartDate())) + "\n" + TimeUtils.getEnglishTimeSmall(TimeUtils.utcToLocal(item.getStartDate())));
        } else {
            holder.tv_status_timetitle.setText("");
        }

        /**
         * home
         */
        holder.tv_home_team_name.setText(item.getHome().getLongName());
        // The team record, with a " Home" suffix, is shown in the view named for the score.
        holder.tv_home_team_score.setText(item.getHome().getRecord()+ " Home");
        holder.tv_home_1.setText(home0);
        holder.tv_home_2.setText(home1);
        holder.tv_home_3.setText(home2);
        holder.tv_home_4.setText(home3);
        // An empty or null total score is shown as blank.
        holder.tv_home_t.setText(TextUtils.isEmpty(item.getHome().getScore()) ? "" : item.getHome().getScore());

        String awayLineScores   = item.getAway().getLineScores();

        String away0 = "";
        String away1 = "";
        String away2 = "";
        String away3 = "";

        try{

            JSONArray awayJsonArray = new JSONArray(awayLineScores);

            if(awayJsonArray.length() >= 1) {
                away0 = awayJsonArray.getString(0);
            } else {
                away0 = "";
                away1 = "";
                away2 = "";
                away3 = "";
            }


            if(awayJsonArray.length() >= 2) {
                away1 =awayJsonArray.getString(1);
            } else {
                away1 = "";
                away2 = "";
                away3 = "";
            }

            if(awayJsonArray.length() >= 3) {
                away2 = awayJsonArray.getString(2);
            } else {
                away2 = "";
                away3 = "";
            }

            if(awayJsonArray.length() >= 4) {
                away3 = awayJsonArray.getString(3);
            } else {
                away3 = "";
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        /**
         * away
         */
        holder.tv_away_team_name.setText(item.getAway().getLongName());
        holder.tv_away_team_score.setText(item.getAway().getRecord()+ " Away");
        holder.tv_away_1.setText(away0);
        holder.tv_away_2.setText(away1);
        holder.tv_away_3.setText(away2);
        holder.tv_away_4.setText(away3);
        holder.tv_away_t.setText(!TextUtils.isEmpty(item.getAway().getScore()) ? item.getAway().getScore() : "");

        // The same title text is rebuilt when adding and deleting the calendar event. The delete
        // looks events up by this title and start time, so all three places must build it
        // identically.
        String title = context.getString(R.string.app_name) + "："+ item.getHome().getFullName()+" VS "+item.getAway().getFullName() ;

        // Reminder key stored in the local database. The add-reminder callback rebuilds it the
        // same way, and the delete callback reuses this value.
        final String id = MD5.get(title + TimeUtils.utcToLocal(item.getStartDate()));
        // For "pre", the stream button is hidden and the reminder row is shown instead. Every
        // visibility is set in each branch because row views are recycled.
        if("pre".equals(item.getStatus())){
            holder.btn_start.setEnabled(false);
            holder.btn_start.setText(context.getString(R.string.updating));
            holder.iv_green_point.setVisibility(View.GONE);

            String liveStream     = item.getLiveStream();
            holder.btn_start.setVisibility(View.GONE);
            holder.btn_rl.setVisibility(View.VISIBLE);

            // Minutes until the start, measured against the local time converted from the UTC
            // start date.
            long diff = getTimeDistance(TimeUtils.utcToLocal(item.getStartDate()));

            // Reminder controls are offered only when the start is at least one full minute away;
            // see getTimeDistance.
            if(diff>0){

                //比赛还未开始
                if(dbHelper.isExists(id)){
                    holder.btn_rl_ok_add.setVisibility(View.GONE);
                    holder.btn_rl_cancel_add.setVisibility(View.VISIBLE);
                } else {
                    holder.btn_rl_ok_add.setVisibility(View.VISIBLE);
                    holder.btn_rl_cancel_add.setVisibility(View.GONE);
                }

                // Both an empty string and an empty JSON array "[]" count as having no streams.
                if (!TextUtils.isEmpty(liveStream) && !"[]".equals(liveStream)) {
                    holder.btn_coming_soon.setText(context.getString(R.string.live_stream_later));
                    holder.btn_coming_soon.setVisibility(View.VISIBLE);
                } else {
                    holder.btn_coming_soon.setVisibility(View.GONE);
                }

            } else {
                holder.btn_rl_ok_add.setVisibility(View.GONE);
                holder.btn_rl_cancel_add.setVisibility(View.GONE);
                holder.btn_coming_soon.setVisibility(View.GONE);
            }



        } else if("in".equals(item.getStatus())){

            holder.btn_start.setEnabled(true);
            holder.btn_start.setText(context.getString(R.string.live_streaming_now));
            holder.iv_green_point.setVisibility(View.VISIBLE);

            holder.btn_start.setVisibility(View.VISIBLE);
            holder.btn_rl.setVisibility(View.GONE);

            String liveStream     = item.getLiveStream();
            if (!TextUtils.isEmpty(liveStream) && !"[]".equals(liveStream)) {
                holder.btn_start.setEnabled(true);
            } else {
                holder.btn_start.setEnabled(false);
                holder.btn_start.setText(context.getString(R.string.updating));
            }

        } else {
            holder.iv_green_point.setVisibility(View.GONE);
            holder.btn_start.setVisibility(View.GONE);
            holder.btn_rl.setVisibility(View.GONE);
        }




        /**
         * comming soon
         */
        holder.btn_coming_soon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The ad attempt has its own try block, so an ad failure never stops the stream
                // dialog below.
                try {
                    if(AdCommon.getRandomAd(false)) {
                        AdCommon.loadInterstitialAd(eventsActivity, false);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                try {

                    // Both link preferences default to "" when they have not been saved.
                    String top_links    = sps.getPreferenceValue("sys_topLinks", "");
                    String bottom_links = sps.getPreferenceValue("sys_bottomLinks", "");
                    String liveStream = item.getLiveStream();
                    String vipLiveStream = item.getVipLiveStream();

                    PUtils.showliveStreamDialog(context, eventsActivity, top_links, bottom_links,liveStream,vipLiveStream);

                } catch (Exception e){
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

        // Same flow as the preview button, with an analytics event added between the ad and the
        // dialog.
        holder.btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if(AdCommon.getRandomAd(false)) {
                        AdCommon.loadInterstitialAd(eventsActivity, false);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                // The analytics failure is isolated so the dialog still opens.
                try {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    Bundle bundle = new Bundle();
                    bundle.putString("category_name", type);
                    mFirebaseAnalytics.logEvent("click_stream", bundle);
                } catch (Exception e){
                    e.printStackTrace();
                }


                try {

                    LogUtils.t("99999999999999");
                    String top_links    = sps.getPreferenceValue("sys_topLinks", "");
                    String bottom_links = sps.getPreferenceValue("sys_bottomLinks", "");
                    String liveStream = item.getLiveStream();
                    String vipLiveStream = item.getVipLiveStream();

                    PUtils.showliveStreamDialog(context, eventsActivity, top_links, bottom_links,liveStream,vipLiveStream);

                } catch (Exception e){
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });


        /**
         * 新增提醒
         */
        holder.btn_rl_ok_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stored before any dialog so the confirm callback can find the item that was
                // tapped.
                currentItem = item;

                // The permission is checked through the package manager for this app's package
                // rather than by requesting it here.
                boolean isOpenPerm = eventsActivity.getPackageManager().checkPermission("android.permission.WRITE_CALENDAR", context.getPackageName()) == PackageManager.PERMISSION_GRANTED;

                try{
                    // The permission is granted: ask for confirmation before writing the calendar
                    // event.
                    if(isOpenPerm){//要判断日历是否有权限

                        String dialog_but1 = context.getResources().getString(R.string.dialog_no_perm);
                        String dialog_but2 = context.getResources().getString(R.string.dialog_yes_perm);
                        String text        = context.getResources().getString(R.string.dialog_add_reminder);
                        SelfTipsDialogHasAd selfTipsDialog = new SelfTipsDialogHasAd(context, dialog_but1, dialog_but2, text,
                                new SelfTipsDialogHasAd.Call() {
                                    @Override
                                    public void leftClick(String clickName) {
                                        LogUtils.t("test_dialog:leftClick-arg1=" + clickName);
                                    }

                                    @Override
                                    public void rightClick(String clickName) {
                                        LogUtils.t("test_dialog:rightClick-arg1=" + clickName);
                                        try {

                                            // Rebuilt from currentItem, not from this row's item.
                                            // This matches the key shown at bind time only while
                                            // currentItem is the clicked row.
                                            String title = context.getString(R.string.app_name) + "："+ currentItem.getHome().getFullName()+" VS "+currentItem.getAway().getFullName() ;

                                            final String id = MD5.get(title + TimeUtils.utcToLocal(currentItem.getStartDate()));

                                            // ParseException is caught here, so the key is still
                                            // inserted and the toast still shown even if no
                                            // calendar event was written.
                                            try {
                                                CalendarReminderUtils.addCalendarEvent(context,context.getString(R.string.app_name) + "："+ currentItem.getHome().getFullName()+" VS "+currentItem.getAway().getFullName() ,currentItem.getHome().getShortName()+" VS "+currentItem.getAway().getShortName(),dateToStamp(TimeUtils.utcToLocal(currentItem.getStartDate())),0);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            // After this insert, the next bind shows the cancel
                                            // button for this game.
                                            dbHelper.insert(id);

                                            Toast.makeText(context, context.getString(R.string.add_remain_seccess), Toast.LENGTH_SHORT).show();
                                            // Asks the host to refresh. If no listener was set,
                                            // the resulting exception is caught after the toast
                                            // has already shown.
                                            itemClickListener.onupdate();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                        selfTipsDialog.show();

                    } else {
                        String dialog_but1 = context.getResources().getString(R.string.dialog_cancel_perm);
                        String dialog_but2 = context.getResources().getString(R.string.dialog_ok_perm);
                        String text        = context.getResources().getString(R.string.dialog_need_Permission);
                        SelfTipsDialogHasAd selfTipsDialog2 = new SelfTipsDialogHasAd(context, dialog_but1, dialog_but2, text,
                                new SelfTipsDialogHasAd.Call() {
                                    @Override
                                    public void leftClick(String clickName) {
                                        LogUtils.t("test_dialog:leftClick-arg1=" + clickName);
                                    }

                                    @Override
                                    public void rightClick(String clickName) {
                                        LogUtils.t("test_dialog:rightClick-arg1=" + clickName);

                                        try {
                                            Intent intent = new Intent(MainTabNewActivity.permissionBroadcastName);
                                            context.sendBroadcast(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                        selfTipsDialog2.show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }


            }
        });

        /**
         * 删除提醒
         */
        holder.btn_rl_cancel_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    String dialog_but1 = context.getResources().getString(R.string.dialog_no_perm);
                    String dialog_but2 = context.getResources().getString(R.string.dialog_yes_perm);
                    String text        = context.getResources().getString(R.string.dialog_del_reminder);
                    SelfTipsDialogHasAd selfTipsDialog = new SelfTipsDialogHasAd(context, dialog_but1, dialog_but2, text,
                            new SelfTipsDialogHasAd.Call() {
                                @Override
                                public void leftClick(String clickName) {
                                    LogUtils.t("test_dialog:leftClick-arg1=" + clickName);
                                }

                                @Override
                                public void rightClick(String clickName) {
                                    LogUtils.t("test_dialog:rightClick-arg1=" + clickName);

                                    try {

                                        // Deletes the calendar event by title and start time, so the
                                        // same teams' reminders on other dates stay.
                                        CalendarReminderUtils.deleteCalendarEvent(context,context.getString(R.string.app_name) + "："+ item.getHome().getFullName()+" VS "+item.getAway().getFullName(),dateToStamp(TimeUtils.utcToLocal(item.getStartDate())));

                                        // Runs only if dateToStamp succeeded. A ParseException
                                        // while the delete call's arguments are built jumps to the
                                        // catch below, skipping both this line and the toast.
                                        dbHelper.delete(id);

                                        Toast.makeText(context, context.getString(R.string.delete_remain_seccess), Toast.LENGTH_SHORT).show();
                                        itemClickListener.onupdate();
                                    } catch (Exception e) {
                                        try {
                                            e.printStackTrace();
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                            });

                    selfTipsDialog.show();
                } catch (Exception e){
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Adds nothing over the superclass version.
     */
    @Override
    protected void onBindViewHolder(ViewHolder holder, EventsNFL_NBA_NCAAF_Bean item, List<Object> payloads) {
        super.onBindViewHolder(holder, item, payloads);
    }

    /**
     * Inflated with attachToRoot false because RecyclerView attaches item views itself.
     */
    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup root) {
        View view = inflater.inflate(R.layout.item_events_nfl_nba_acaaf, root, false);
        return new ViewHolder(view);
    }

    /**
     * Must be called before users can confirm adding or deleting a reminder.
     */
    public void setItemClickListener(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * Called after a reminder is added or deleted so the host can rebind the list.
     */
    public interface onItemClickListener {
        void onupdate();
    }

    /**
     * Holds the row's views, looked up once when the holder is created so each bind avoids
     * repeated findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_status_timetitle;
        private TextView tv_home_team_name;
        private TextView tv_home_team_score;

        private TextView tv_home_1;
        private TextView tv_home_2;
        private TextView tv_home_3;
        private TextView tv_home_4;
        private TextView tv_home_t;

        private TextView tv_away_team_name;
        private TextView tv_away_team_score;
        private TextView tv_away_1;
        private TextView tv_away_2;
        private TextView tv_away_3;
        private TextView tv_away_4;
        private TextView tv_away_t;

        private Button btn_start;

        private Button btn_sn_home;
        private Button btn_sn_away;
        private Button btn_s_home;
        private Button btn_s_away;

        private LinearLayout ll_nhl;

        private LinearLayout btn_rl;
        private Button       btn_rl_cancel_add;
        private Button       btn_rl_ok_add;

        private Button btn_coming_soon;

        private ImageView iv_green_point;

        /**
         * Each cast assumes the layout uses these widget types; a mismatch throws
         * ClassCastException when the holder is created.
         */
        ViewHolder(View itemView) {
            super(itemView);

            //相关信息
            tv_status_timetitle = (TextView) itemView.findViewById(R.id.tv_status_timetitle);
            tv_home_team_name = (TextView) itemView.findViewById(R.id.tv_home_team_name);
            tv_home_team_score = (TextView) itemView.findViewById(R.id.tv_home_team_score);
            // tv_home_1 to tv_home_4 show line-score indices 0 to 3, and tv_home_t shows the
            // total.
            tv_home_1 = (TextView) itemView.findViewById(R.id.tv_home_1);
            tv_home_2 = (TextView) itemView.findViewById(R.id.tv_home_2);
            tv_home_3 = (TextView) itemView.findViewById(R.id.tv_home_3);
            tv_home_4 = (TextView) itemView.findViewById(R.id.tv_home_4);
            tv_home_t = (TextView) itemView.findViewById(R.id.tv_home_t);

            tv_away_team_name = (TextView) itemView.findViewById(R.id.tv_away_team_name);
            tv_away_team_score = (TextView) itemView.findViewById(R.id.tv_away_team_score);
            tv_away_1 = (TextView) itemView.findViewById(R.id.tv_away_1);
            tv_away_2 = (TextView) itemView.findViewById(R.id.tv_away_2);
            tv_away_3 = (TextView) itemView.findViewById(R.id.tv_away_3);
            tv_away_4 = (TextView) itemView.findViewById(R.id.tv_away_4);
            tv_away_t = (TextView) itemView.findViewById(R.id.tv_away_t);

            btn_start = (Button) itemView.findViewById(R.id.btn_start);

            btn_sn_home = (Button) itemView.findViewById(R.id.btn_sn_home);
            btn_sn_away = (Button) itemView.findViewById(R.id.btn_sn_away);
            btn_s_home = (Button) itemView.findViewById(R.id.btn_s_home);
            btn_s_away = (Button) itemView.findViewById(R.id.btn_s_away);

            ll_nhl = (LinearLayout) itemView.findViewById(R.id.ll_nhl);

            // Container whose visibility hides or shows the add and cancel reminder buttons
            // together.
            btn_rl = (LinearLayout) itemView.findViewById(R.id.btn_rl);
            btn_rl_cancel_add =(Button)itemView.findViewById(R.id.btn_rl_cancel_add);
            btn_rl_ok_add =(Button)itemView.findViewById(R.id.btn_rl_ok_add);

            btn_coming_soon = (Button)itemView.findViewById(R.id.btn_coming_soon);

            iv_green_point = (ImageView) itemView.findViewById(R.id.iv_green_point);

        }
    }



}
