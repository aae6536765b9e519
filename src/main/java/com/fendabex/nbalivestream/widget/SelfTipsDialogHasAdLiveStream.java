package com.fendabex.nbalivestream.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.fendabex.nbalivestream.R;

/**
 * SelfTipsDialogHasAd (text, two buttons, link lists, banners) shown before a stream without a
 * colour opens, with a "don't show again" box below it. Empty texts are replaced by this
 * dialog's own.
 */
public class SelfTipsDialogHasAdLiveStream extends SelfTipsDialogHasAd {

    private Call call;

    public SelfTipsDialogHasAdLiveStream(Context context, String mleftText, String mrightText, String mcontentText, Call call) {
        super(context, textOr(context, mleftText, R.string.live_stream_tips_left),
                textOr(context, mrightText, R.string.live_stream_tips_right),
                textOr(context, mcontentText, R.string.live_stream_tips_text), call);
        this.call = call;
    }

    private static String textOr(Context context, String text, int defaultText) {
        return text.isEmpty() ? context.getString(defaultText) : text;
    }

    /**
     * SelfTipsDialogHasAd's layout goes in above the box of dialog_tips_show_again.
     */
    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_tips_show_again, null);
        View tips = getLayoutInflater().inflate(layoutResID, root, false);
        root.addView(tips, 0);
        super.setContentView(root);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckBox cb_show_again = (CheckBox) findViewById(R.id.cb_show_again);
        cb_show_again.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                call.showAgain(isChecked);
            }
        });
    }

    public interface Call extends SelfTipsDialogHasAd.Call {
        /**
         * The box was ticked (true) or cleared (false).
         */
        void showAgain(boolean isChecked);
    }
}
