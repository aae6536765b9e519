/*
 * Hosts the app's bottom tab bar and its header, builds three or four tabs that each run a
 * separate activity, and shows banner and full-screen ads according to switches on ZZApplication.
 * onCreate loads or creates the stored uuid and ipInfo before setupView, because setupView opens
 * the install referrer connection whose result is sent off under request code 0x6666 together with
 * them. The header buttons open dialogs that write the "selectCategory" and "homepage" preferences
 * and announce each change with the broadcastName broadcast, while a receiver for
 * permissionBroadcastName triggers the calendar permission request. A reply for request code 7 can
 * lead to an update dialog, an APK download, a signature check against the installed app and then
 * the system installer.
 */
package com.fendabex.nbalivestream.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.ZZApplication;
import com.fendabex.nbalivestream.activity.subs.NBA_Scoreboard_StandingsActivity;
import com.fendabex.nbalivestream.activity.subs.NbaEventsActivity;
import com.fendabex.nbalivestream.activity.subs.Replay_Highlights_Activity;
import com.fendabex.nbalivestream.util.LogUtils;
import com.fendabex.nbalivestream.util.PUtils;
import com.fendabex.nbalivestream.util.SharedPreferencesSettings;
import com.fendabex.nbalivestream.util.TimeUtils;
import com.fendabex.nbalivestream.util.log.Logger;
import com.fendabex.nbalivestream.util.network.download.DownLoadCallback;
import com.fendabex.nbalivestream.util.network.download.DownloadManager;
import com.fendabex.nbalivestream.widget.SelfTipsDialogHasAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.bumptech.glide.Glide;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ResourceType lint is suppressed for the whole class, so resource-id type checks are not reported
 * anywhere in it.
 */
@SuppressLint("ResourceType")
public class MainTabNewActivity extends BaseTabActivity implements OnClickListener {
	/**
	 * Looked up from the layout's android.R.id.tabhost in setupView; the tab click listeners
	 * switch screens through it by tag.
	 */
	private TabHost mTabHost;
	/**
	 * Resource ids of the five category titles; onCreate turns them into titleLists, whose order
	 * fixes the indices stored in yourChoices and used by the display-settings dialog.
	 */
	public static int[] sTitle = new int[] { R.string.events_tab1, R.string.events_tab2, R.string.events_tab3, R.string.events_tab4, R.string.events_tab5 };
	private Dialog mDialog;

	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * can only show the hint.
	 */
	private long mExitTime;
	private ImageView iv_logo;
	private AdView mAdView;
	private RelativeLayout adViewContainer;
	/**
	 * Sent after either settings dialog saves its preference; this class does not register for it.
	 */
	public static String broadcastName = "com.zz2021.zzsportsNba.UPDATE_CATEGORY";// 广播名称
	/**
	 * Received by MyReceiver, which onCreate registers for this action; any such broadcast starts
	 * the calendar permission request.
	 */
	public static String permissionBroadcastName = "com.zz2021.zzsportsNba.REQUEST_PERMISSION";// 广播名称
	private FirebaseAnalytics mFirebaseAnalytics;
	private SharedPreferencesSettings sps;
	private AdRequest adRequest;
	private InterstitialAd mInterstitialAd;
	/**
	 * True while download progress is being reported; set back to false when the download succeeds
	 * or fails.
	 */
	private boolean isLoading = false;
	/**
	 * Index picked in the homepage dialog; it carries over between openings and is the preselected
	 * row when no categories are saved.
	 */
	private int yourChoice = 0;
	/**
	 * Indices into titleLists of the checked categories in the display-settings dialog; cleared
	 * and rebuilt on each opening, and kept in the order the boxes were checked.
	 */
	private ArrayList<Integer> yourChoices = new ArrayList<Integer>();
	/**
	 * Localized titles from sTitle, filled once in onCreate before any dialog can read them.
	 */
	private List<String> titleLists = new ArrayList<String>();

	private RelativeLayout rl_star, rl_share, rl_settings;
	/**
	 * Target and image of this app's own banner, read from the stored ad data in onCreate; both
	 * stay empty if that data is missing or has no entry with posi "1".
	 */
	private String linkUrl = "";
	private String imgUrl = "";
	/**
	 * Height of the own banner as a fraction of screen width: a 1080-pixel-wide screen gives a
	 * 216-pixel-tall banner.
	 */
	private double percent = 0.2;
	// 下载Apk
	private String apkFilePath;

	// 定义一个广播，用来里接收子Activity接收到广播后发送过来的消息
	class MyReceiver extends BroadcastReceiver {
		/**
		 * Any broadcast matching intentFilter, which holds only permissionBroadcastName, starts a
		 * calendar permission request; the intent's extras are not read.
		 */
		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			requestCalendarPermissions();
		}
	}

	// 定义一个广播，用来里接收子Activity接收到广播后发送过来的消息
	private MyReceiver myReceiver;
	/**
	 * Built in onCreate with the single permission action; the receiver is unregistered again in
	 * onDestroy.
	 */
	private IntentFilter intentFilter;

	/**
	 * Inflates one tab indicator with a null root so the TabHost attaches the view itself when the
	 * spec is added, then fills its icon and label.
	 */
	private View createTabView(final Context context, final String text, int imageID) {
		View view = LayoutInflater.from(context).inflate(R.layout.activity_tab_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.tab_widget_icon);
		imageView.setImageResource(imageID);
		TextView textView = (TextView) view.findViewById(R.id.tab_widget_content);
		textView.setText(text);
		return view;
	}

	/**
	 * Returns the installed versionCode, or 0 if the package lookup fails, in which case any
	 * server version above 0 counts as newer.
	 */
	private int getVersionCode() {
		PackageManager manager = this.getPackageManager();
		int code = 0;
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			code = info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 初始化主页
	 */
	private void setupView() {
		// TabHost.setup must be called before tabs are added when the host is obtained through
		// findViewById.
		mTabHost = findViewById(android.R.id.tabhost);
		mTabHost.setup();
		// The first tab is the events activity whatever the switches say.
		TabSpec tab1 = mTabHost.newTabSpec("tab1").setIndicator(createTabView(MainTabNewActivity.this, getString(R.string.tab1), R.drawable.selector_tab_1)).setContent(new Intent(MainTabNewActivity.this, NbaEventsActivity.class));
		mTabHost.addTab(tab1);
		// 如果重播开关和精彩集锦都打开了，就显示集锦，否则显示比分
		if (ZZApplication.openReplays && ZZApplication.openHighlights) {
			// Four-tab layout: tags tab1 to tab4 hold the events activity,
			// Replay_Highlights_Activity, NBA_Scoreboard_StandingsActivity and EventsActivity. The
			// tag numbers must stay consecutive from 1, because the click listeners rebuild each
			// tag from the tab's position.
			TabSpec tab2 = mTabHost.newTabSpec("tab2").setIndicator(createTabView(MainTabNewActivity.this, getString(R.string.tab8), R.drawable.selector_tab_6)).setContent(new Intent(MainTabNewActivity.this, Replay_Highlights_Activity.class));
			mTabHost.addTab(tab2);
			TabSpec tab3 = mTabHost.newTabSpec("tab3").setIndicator(createTabView(MainTabNewActivity.this, getString(R.string.tab2), R.drawable.selector_tab_2)).setContent(new Intent(MainTabNewActivity.this, NBA_Scoreboard_StandingsActivity.class));
			mTabHost.addTab(tab3);
			TabSpec tab4 = mTabHost.newTabSpec("tab4").setIndicator(createTabView(MainTabNewActivity.this, getString(R.string.tab5), R.drawable.selector_tab_5)).setContent(new Intent(MainTabNewActivity.this, EventsActivity.class));
			mTabHost.addTab(tab4);
		} else {
			// Three-tab layout: the scoreboard and EventsActivity move up to tags tab2 and tab3,
			// so the same index means a different screen here, which is why the click handler
			// tests the switches again.
			TabSpec tab2 = mTabHost.newTabSpec("tab2").setIndicator(createTabView(MainTabNewActivity.this, getString(R.string.tab2), R.drawable.selector_tab_2)).setContent(new Intent(MainTabNewActivity.this, NBA_Scoreboard_StandingsActivity.class));
			mTabHost.addTab(tab2);
			TabSpec tab3 = mTabHost.newTabSpec("tab3").setIndicator(createTabView(MainTabNewActivity.this, getString(R.string.tab5), R.drawable.selector_tab_5)).setContent(new Intent(MainTabNewActivity.this, EventsActivity.class));
			mTabHost.addTab(tab3);
		}

		// Each tab view gets its own listener, which replaces the TabWidget's default switching,
		// so the setCurrentTabByTag call at the end of the listener is what actually changes tabs.
		for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
			// Position plus one equals the number in the tab's tag, e.g. the child at position 2
			// has index 3 and switches to "tab3".
			final int index = i + 1;
			mTabHost.getTabWidget().getChildAt(i).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					v.startAnimation(AnimationUtils.loadAnimation(MainTabNewActivity.this, R.anim.small_big_scale));
					try {
						Bundle params = new Bundle();
						// The first tab hides the banner container. In the four-tab layout tabs 2
						// and 3 show it and tab 4 hides it; in the three-tab layout tab 2 shows it
						// and tab 3 hides it. Example: with both switches on, tapping position 2
						// logs click_scoreboard and shows the banner.
						if (index == 1) {
							adViewContainer.setVisibility(View.GONE);
						}
						if (ZZApplication.openReplays && ZZApplication.openHighlights) {
							if (index == 2) {
								adViewContainer.setVisibility(View.VISIBLE);
								mFirebaseAnalytics.logEvent("click_video", params);
							} else if (index == 3) {
								adViewContainer.setVisibility(View.VISIBLE);
								mFirebaseAnalytics.logEvent("click_scoreboard", params);
							} else if (index == 4) {
								mFirebaseAnalytics.logEvent("click_more", params);
								adViewContainer.setVisibility(View.GONE);
							}
						} else {
							if (index == 2) {
								adViewContainer.setVisibility(View.VISIBLE);
								mFirebaseAnalytics.logEvent("click_scoreboard", params);
							} else if (index == 3) {
								adViewContainer.setVisibility(View.GONE);
								mFirebaseAnalytics.logEvent("click_more", params);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					String token = sps.getPreferenceValue("token", "");
					mTabHost.setCurrentTabByTag("tab" + index);

				}
			});
		}
		// The client is kept in a field because the callback reads from it and onDestroy ends its
		// connection, so setupView must run before the activity can be destroyed.
		referrerClient = InstallReferrerClient.newBuilder(this).build();
		referrerClient.startConnection(new InstallReferrerStateListener() {
			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				switch (responseCode) {
				// Only a successful connection reads the referrer: the URL, the click and
				// install-begin timestamps and the instant flag are copied into fields, then sent
				// under request code 0x6666, which doInBackground handles together with uuid and
				// ipInfo.
				case InstallReferrerClient.InstallReferrerResponse.OK:
					// Connection established.
					try {
						ReferrerDetails response = referrerClient.getInstallReferrer();
						referrerUrl = response.getInstallReferrer();
						referrerClickTime = response.getReferrerClickTimestampSeconds();
						appInstallTime = response.getInstallBeginTimestampSeconds();
						instantExperienceLaunched = response.getGooglePlayInstantParam();
						// 调用广告安装匹配接口
						request(0x6666);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				// An unsupported or unavailable service leaves the referrer fields at their
				// defaults and sends nothing.
				case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
					// API not available on the current Play Store app.
					break;
				case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
					// Connection couldn't be established.
					break;
				}
			}

			@Override
			public void onInstallReferrerServiceDisconnected() {
			}
		});

	}

	InstallReferrerClient referrerClient;

	/**
	 * Handles the logo and the three header rows. Each first logs an analytics event inside its
	 * own try, so a logging failure does not block the dialog or share sheet that follows.
	 */
	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder;
		switch (v.getId()) {
		case R.id.iv_logo:
			try {

				Bundle params = new Bundle();
				mFirebaseAnalytics.logEvent("click_display_setting", params);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The logo opens a multi-choice dialog of categories. With no saved selection every
			// category starts checked; otherwise only titles found in the saved space-separated
			// string are checked.
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.DisplaySettings));
			yourChoices.clear();
			String seletCategory = sps.getPreferenceValue("selectCategory", "").trim();
			if (TextUtils.isEmpty(seletCategory)) {
				// First-time case: every index goes into yourChoices, so pressing Ok unchanged
				// saves all titles. Unchecking everything here saves an empty string, which sends
				// the next opening back into this all-checked branch.
				final String[] items = new String[titleLists.size()];
				final boolean[] initChoiceSets = new boolean[titleLists.size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = titleLists.get(i);
					initChoiceSets[i] = true;
					yourChoices.add(i);
				}
				// Keeps yourChoices free of duplicates; remove is given an Integer object so that
				// it removes the value which, not the element at position which.
				builder.setMultiChoiceItems(items, initChoiceSets, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						if (isChecked) {
							if (!yourChoices.contains(which)) {
								yourChoices.add(which);
							}
						} else if (yourChoices.contains(which)) {
							yourChoices.remove(Integer.valueOf(which));
						}
					}
				});

				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String seletCategory = "";
						for (int i = 0; i < yourChoices.size(); i++) {
							// Joins titles with spaces in the order the boxes were checked, e.g.
							// yourChoices [2, 0] saves the third title, a space, then the first.
							seletCategory += items[yourChoices.get(i)] + " ";
						}
						sps.setPreferenceValue("selectCategory", seletCategory.trim());
						Intent intent = new Intent(broadcastName);
						sendBroadcast(intent);
					}
				});

			} else {
				// Rebuilds yourChoices by matching each title against the saved names, so a saved
				// name that no longer appears in titleLists is dropped without notice.
				final String[] seletCategorys = seletCategory.split(" ");
				final String[] items = new String[titleLists.size()];
				for (int i = 0; i < titleLists.size(); i++) {
					items[i] = titleLists.get(i);
					for (int j = 0; j < seletCategorys.length; j++) {
						if (titleLists.get(i).equals(seletCategorys[j])) {
							yourChoices.add(i);
						}
					}
				}
				// Five flags, matching the five titles in sTitle; setMultiChoiceItems pairs them
				// with items by position.
				boolean[] initChoiceSets = { false, false, false, false, false };
				for (int i = 0; i < initChoiceSets.length; i++) {
					if (yourChoices.contains(i)) {
						initChoiceSets[i] = true;
					} else {
						initChoiceSets[i] = false;
					}
				}
				builder.setMultiChoiceItems(items, initChoiceSets, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						if (isChecked) {
							if (!yourChoices.contains(which)) {
								yourChoices.add(which);
							}
						} else if (yourChoices.contains(which)) {
							yourChoices.remove(Integer.valueOf(which));
						}
					}
				});
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String seletCategory = "";
						for (int i = 0; i < yourChoices.size(); i++) {
							seletCategory += items[yourChoices.get(i)] + " ";
						}
						// Unlike the first-time branch, an empty selection is refused here with a
						// toast, and nothing is saved or broadcast.
						if (TextUtils.isEmpty(seletCategory)) {
							Toast.makeText(MainTabNewActivity.this, getString(R.string.options_must_one), Toast.LENGTH_SHORT).show();
						} else {
							sps.setPreferenceValue("selectCategory", seletCategory.trim());
							Intent intent = new Intent(broadcastName);
							sendBroadcast(intent);
						}
					}
				});
			}
			// Cancel saves nothing, but yourChoices keeps the unsaved toggles until the next
			// opening clears it.
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			builder.show();
			break;
		case R.id.rl_star:
			try {

				Bundle params = new Bundle();
				mFirebaseAnalytics.logEvent("click_rate", params);

			} catch (Exception e) {
				e.printStackTrace();
			}
			builder = new AlertDialog.Builder(this);

			// Only the neutral button acts, handing over to PUtils.openAppRating; the later and
			// thanks buttons just close the dialog.
			builder.setTitle(getString(R.string.star_title)).setMessage(getString(R.string.star_content));

			builder.setNeutralButton(getString(R.string.star_rate), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					PUtils.openAppRating(MainTabNewActivity.this);
				}
			});
			builder.setPositiveButton(getString(R.string.star_later), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			builder.setNegativeButton(getString(R.string.star_thanks), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			builder.show();
			break;
		case R.id.rl_share:

			try {

				Bundle params = new Bundle();
				mFirebaseAnalytics.logEvent("click_share", params);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// 直接分享。
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");

			String shareWords = ZZApplication.shareWords;
			String shareUrl = ZZApplication.shareUrl;
			// The defaults apply when ZZApplication's values are empty or the literal text "null";
			// the fallback link starts with a newline so it sits on its own line under the
			// message.
			if (shareWords.isEmpty() || shareWords.equals("null")) {
				shareWords = "Let me recommend you a free app to watch HD live stream of NBA.";
			}
			if (shareUrl.isEmpty() || shareUrl.equals("null")) {
				shareUrl = "\nhttps://play.google.com/store/apps/details?id=" + this.getPackageName();

			}
			intent.putExtra(Intent.EXTRA_TEXT, shareWords + shareUrl);

			LogUtils.t("分享:" + shareWords + shareUrl);
			startActivity(Intent.createChooser(intent, getString(R.string.share)));

			break;
		case R.id.rl_settings:
			try {

				Bundle params = new Bundle();
				mFirebaseAnalytics.logEvent("click_setting", params);

			} catch (Exception e) {
				e.printStackTrace();
			}
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.DisplaySettings));
			// 获取选择分类
			seletCategory = sps.getPreferenceValue("selectCategory", "").trim();
			// With no saved categories the homepage is picked from all titles, otherwise only from
			// the saved categories, so yourChoice indexes a different array in each branch.
			if (TextUtils.isEmpty(seletCategory)) {
				final String[] items = new String[titleLists.size()];
				for (int i = 0; i < titleLists.size(); i++) {
					items[i] = titleLists.get(i);
				}
				builder.setSingleChoiceItems(items, yourChoice, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						yourChoice = which;
					}
				});

				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String homepage = items[yourChoice];
						sps.setPreferenceValue("homepage", homepage);

						Intent intent = new Intent(broadcastName);
						sendBroadcast(intent);
					}
				});
				// The current yourChoice is written as homepage as soon as the dialog is built,
				// before any button is pressed, so Cancel still leaves that title stored.
				seletCategory = items[yourChoice];
				sps.setPreferenceValue("homepage", seletCategory);
			} else {
				final String[] seletCategorys = seletCategory.trim().split(" ");
				String homepage = sps.getPreferenceValue("homepage", "");

				// Preselects the saved homepage by its position in the saved category list. If it
				// is not found, the first category is preselected.
				yourChoice = 0;
				for (int i = 0; i < seletCategorys.length; i++) {
					if (homepage.equals(seletCategorys[i])) {
						yourChoice = i;
					}
				}
				// Indices here refer to seletCategorys: e.g. saved "A C" with homepage "C"
				// preselects index 1.
				builder.setSingleChoiceItems(seletCategorys, yourChoice, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						yourChoice = which;
					}
				});
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String homepage = seletCategorys[yourChoice];
						sps.setPreferenceValue("homepage", homepage);

						Intent intent = new Intent(broadcastName);
						sendBroadcast(intent);
					}
				});
			}
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			builder.show();
			break;
		}
	}

	/**
	 * here to listen the event of back event
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key-down is consumed in both branches, so the system never sees it, and two
		// presses within 2000 ms end the app. Example: a press at 10,000 ms shows the hint and
		// stores 10,000; a press at 11,500 ms differs by 1,500, so it logs exit_app and calls
		// finishAll. Other keys and key-up go to super.
		LogUtils.t("99999999---dispatchKeyEvent---99999999999999999");
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(this, getString(R.string.press_back_again), Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {

					try {
						Bundle params = new Bundle();
						params.putString("exit_time", TimeUtils.getCurrTime_sss());
						mFirebaseAnalytics.logEvent("exit_app", params);
						if (ZZApplication.showThirdFullscreen) {
							loadInterstitialAd();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					ZZApplication.getInstance().finishAll();

				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Order matters here: uuid and ipInfo are read before setupView, whose referrer callback sends
	 * them, and titleLists is filled before any dialog can read it.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		ZZApplication.getInstance().addActivity(this);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		sps = new SharedPreferencesSettings(this);

		// 插屏广告计数全部重置为0
		sps.setPreferenceValue("bozi_all_interstitial_show_cnt", 0L);
		sps.setPreferenceValue("bozi_all_interstitial_total_cnt", 0L);

		// 获取uuid和ipInfo
		uuid = sps.getPreferenceValue("uuid", "");
		ipInfo = sps.getPreferenceValue("lastGetIpInfo", "");
		// A missing uuid is created once as 32 hex characters (a random UUID without its four
		// dashes) and stored, so later launches reuse it.
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString().replaceAll("-", "");
			sps.setPreferenceValue("uuid", uuid);
		}

		for (int i = 0; i < sTitle.length; i++) {
			titleLists.add(getString(sTitle[i]));
		}
		setupView();
		rl_star = (RelativeLayout) findViewById(R.id.rl_star);
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		rl_settings = (RelativeLayout) findViewById(R.id.rl_settings);

		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_logo.setOnClickListener(this);

		rl_star.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		rl_settings.setOnClickListener(this);

		adViewContainer = findViewById(R.id.adViewContainer);
		 // The banner area starts hidden; only the tab click handler makes it visible, for the
		 // tabs listed there.
		 adViewContainer.setVisibility(View.GONE);
		 mAdView = new AdView(this);
		 mAdView.setAdSize(AdSize.BANNER);
		 // The ad unit id depends on ZZApplication.isOnline, and the listener callbacks below take
		 // no action.
		 mAdView.setAdUnitId(ZZApplication.isOnline ?  "YOUR_BANNER_AD_UNIT_ID" :"ca-app-pub-3940256099942544/6300978111");

		 mAdView.setAdListener(new AdListener() {
		 @Override
		 public void onAdLoaded() {
		 // Code to be executed when an ad finishes loading.
		 }

		 @Override
		 public void onAdFailedToLoad(LoadAdError adError) {
		 // Code to be executed when an ad request fails.
		 }

		 @Override
		 public void onAdOpened() {
		 // Code to be executed when an ad opens an overlay that
		 // covers the screen.
		 }

		 @Override
		 public void onAdClicked() {
		 // Code to be executed when the user clicks on an ad.
		 }

		 @Override
		 public void onAdClosed() {
		 // Code to be executed when the user is about to return
		 // to the app after tapping on an ad.
		 }
		 });

		 // When both banner switches are on, the own image is added first and then removed again,
		 // so the third-party AdView is the one shown.
		 if (ZZApplication.showOurBanner || ZZApplication.showThirdBanner) {
		 // 显示广告
		 if (ZZApplication.showOurBanner) {
		 String response = sps.getPreferenceValue("adReturn", "");
		 try {
		 JSONObject jsonobject = new JSONObject(response);
		 JSONArray jsonArray = jsonobject.getJSONArray("sysAds");
		 // The banner is the entry with posi "1" (the last one if there are several); a parse
		 // failure leaves both as "".
		 for (int i = 0; i < jsonArray.length(); i++) {
		 JSONObject ads = jsonArray.getJSONObject(i);
		 String posi = ads.getString("posi");
		 if (!"1".equals(posi)) continue;
		 imgUrl = ads.getString("image");
		 linkUrl = ads.getString("link");
		 }
		 } catch (Exception e) {
		 e.printStackTrace();
		 }
		 // 加载广告
		 ImageView iv = new ImageView(this);
		 // The own banner is sized from the display: full screen width, with height equal to width
		 // times percent.
		 WindowManager wm = this.getWindowManager();

		 Display display = wm.getDefaultDisplay();

		 int width = display.getWidth();

		 int height = display.getHeight();

		 iv.setLayoutParams(new LinearLayout.LayoutParams(width, (int) ((width * percent))));
		 Glide.with(this).load(imgUrl).into(iv);
		 iv.setOnClickListener(new OnClickListener() {

		 @Override
		 public void onClick(View v) {
		 // 这里添加计数
		 try {
		 Bundle params = new Bundle();
		 params.putString("link_url", linkUrl);
		 mFirebaseAnalytics.logEvent("click_own_ad", params);
		 } catch (Exception e) {
		 e.printStackTrace();
		 }
		 // Without stored ad data there is no link to open.
		 if (TextUtils.isEmpty(linkUrl)) {
		 return;
		 }
		 Uri uri = Uri.parse(linkUrl);
		 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		 startActivity(intent);
		 }
		 });

		 adViewContainer.removeAllViews();
		 adViewContainer.addView(iv);
		 }

		 if (ZZApplication.showThirdBanner) {
		 adViewContainer.removeAllViews();
		 adViewContainer.addView(mAdView);
		 }

		 }

		 // The own full-screen ad is a separate activity started on top of this one, while the
		 // third-party interstitial appears once loadInterstitialAd's load completes, so with both
		 // switches on both can appear.
		 if (ZZApplication.showThirdFullscreen || ZZApplication.showOurFullscreen) {
		 // 显示广告
		 if (ZZApplication.showOurFullscreen) {
		 startActivity(new Intent(MainTabNewActivity.this,SelfFullAdActivity.class));
		 }

		 if (ZZApplication.showThirdFullscreen) {
		 loadInterstitialAd();
		 }
		 }

		// Registered last in onCreate and unregistered in onDestroy; the two calls must stay
		// paired, because unregistering a receiver that was never registered throws.
		myReceiver = new MyReceiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction(permissionBroadcastName);
		registerReceiver(myReceiver, intentFilter);

	}

	/**
	 * Both calls rely on onCreate having completed, since myReceiver and referrerClient are only
	 * assigned during it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(myReceiver);
		referrerClient.endConnection();
	}

	/**
	 * To check update version
	 */
	public void doUpdateVersion() {
		// Request code 7 is the one onSuccess treats as a version-check reply.
		request(7);

	}

	/**
	 * Only code 0x6666 does work here, passing the referrer fields plus uuid and ipInfo to
	 * action.syncInstaller; any other code returns null.
	 */
	@Override
	public Object doInBackground(int requestCode, String id) {
		Object object = null;
		switch (requestCode) {
		case 0x6666:
			object = action.syncInstaller(referrerUrl, referrerClickTime, appInstallTime, instantExperienceLaunched, uuid, ipInfo);
			break;
		}
		return object;
	}

	/**
	 * Filled by the install referrer callback before request 0x6666 is sent; until then they hold
	 * these defaults.
	 */
	String referrerUrl = "";
	long referrerClickTime = 0;
	long appInstallTime = 0;
	boolean instantExperienceLaunched = false;
	String uuid = "";
	private String ipInfo = "";

	/**
	 * Replies are parsed as JSON strings. A null result is ignored, and any parse or cast error is
	 * caught, so a bad reply does nothing beyond printing a stack trace.
	 */
	@Override
	public void onSuccess(int requestCode, Object result) {
		if (result != null) {
			try {
				switch (requestCode) {
				case 7:
					String response = (String) result;
					JSONObject jsonobject = new JSONObject(response);
					int code = jsonobject.getInt("code");
					if (code == 200) {
						JSONArray jsonArray = jsonobject.getJSONArray("data");
						if (jsonArray.length() > 0) {
							JSONObject pkg = jsonArray.getJSONObject(0);
							String versionCode = pkg.getString("versionCode");
							int version = getVersionCode();
							// Only the first data entry counts, and its versionCode arrives as
							// text: e.g. "12" against installed 10 opens the update dialog, while
							// a non-numeric value throws and is caught below.
							if (Integer.parseInt(versionCode) > version) {
								showUpdateDialog(pkg.getString("downloadUrl"), versionCode, pkg.getString("updateContent"));
							}
						}
					}
					break;
				case 18:
					// 保存用户信息
					JSONObject userJson = new JSONObject((String) result);
					// Numeric user fields are turned into strings so every preference is written
					// with the String overload; since all values are read before any is saved, one
					// missing key skips every save.
					if (userJson.getInt("code") == 200) {
						JSONObject data = userJson.getJSONObject("data");
						String userCode = "" + data.getInt("userCode");
						String userPhone = data.getString("userPhone");
						String userName = data.getString("userName");
						String userPlat = data.getString("userPlat");
						String openId = data.getString("openId");
						String pId = "" + data.getInt("pId");
						String userGold = "" + data.getInt("userGold");
						String userBalance = "" + data.getInt("userBalance");
						String userPushNo = data.getString("userPushNo");
						sps.setPreferenceValue("userCode", userCode);
						sps.setPreferenceValue("userPhone", userPhone);
						sps.setPreferenceValue("userName", userName);
						sps.setPreferenceValue("userPlat", userPlat);
						sps.setPreferenceValue("openId", openId);
						sps.setPreferenceValue("pId", pId);
						sps.setPreferenceValue("userGold", userGold);
						sps.setPreferenceValue("userBalance", userBalance);
						sps.setPreferenceValue("userPushNo", userPushNo);
					}
					break;
				// The install-sync reply needs no handling.
				case 0x6666:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(int requestCode, int statusCode, Object result) {

	}

	/**
	 * The dialog cannot be dismissed by back or outside taps and has only a confirm button.
	 * Confirming downloads url through the shared DownloadManager, with progress in a
	 * non-cancelable horizontal ProgressDialog.
	 */
	private void showUpdateDialog(final String url, final String versionCode, String updateContent) {
		// 弹出更新对话框
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("提示");
		alertDialog.setMessage(TextUtils.isEmpty(updateContent) ? "发现新版本，请更新" : updateContent);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final ProgressDialog mProgressDialog = new ProgressDialog(MainTabNewActivity.this);
				mProgressDialog.setTitle("提示");
				mProgressDialog.setMessage("下载中, 请稍后...");
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setCancelable(false);
				DownloadManager dManager = DownloadManager.getInstance();// 获取下载管理器对象
				dManager.setDownLoadCallback(new DownLoadCallback() {// 设置下载回调

					@Override
					public void onSuccess(String url, String path) {
						super.onSuccess(url, path);
						isLoading = false;
						Logger.e("xxx", "onSuccess=" + url + "/" + path);

						mProgressDialog.dismiss();
						// The path is stored before startInstall, which reads the file from
						// apkFilePath.
						apkFilePath = path;
						startInstall();

					}

					@Override
					public void onFailure(String url, String message) {
						super.onFailure(url, message);
						isLoading = false;
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						mProgressDialog.dismiss();
					}

					@Override
					public void onLoading(String url, int written, int totalSize) {
						super.onLoading(url, written, totalSize);
						Logger.e("xxx", "bytesWritten/totalSize=" + written + "/" + totalSize);
						// The progress dialog appears only when the first progress report arrives,
						// and each report resets its maximum and position, e.g. 512000 of 2048000
						// bytes shows a quarter.
						mProgressDialog.setMax(totalSize);
						mProgressDialog.show();
						mProgressDialog.setIndeterminate(false);
						mProgressDialog.setProgress(written);
						isLoading = true;
					}
				});
				dManager.addHandler(url);

			}
		});
		alertDialog.show();

	}

	/**
	 * 安装下载的Apk
	 */
	private void startInstall() {
		// Installation stops with a toast unless the downloaded archive's signatures equal the
		// running app's, so a package signed with another key is not handed to the installer.
		if (TextUtils.isEmpty(apkFilePath) || !hasSameSignature(apkFilePath)) {
			Toast.makeText(getApplicationContext(), "安装包校验失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		Uri uri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// 7.0以上
			uri = FileProvider.getUriForFile(MainTabNewActivity.this, "com.fendabex.nbalivestream.provider", new File(apkFilePath));
			install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			install.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			// Older versions accept a plain file URI, and FLAG_ACTIVITY_NEW_TASK opens the
			// installer in its own task.
			uri = Uri.fromFile(new File(apkFilePath));
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		install.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(install);
	}

	/**
	 * Reads the signatures of the APK file and of the installed package and compares them as sets,
	 * so order and duplicates do not matter; an unreadable archive or an empty signature list on
	 * either side returns false.
	 */
	private boolean hasSameSignature(String path) {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo archive = manager.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
			PackageInfo current = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0 || current.signatures == null || current.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures)).equals(new HashSet<Signature>(Arrays.asList(current.signatures)));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A fresh banner request is made on every resume while showThirdBanner is on; errors are
	 * caught so a failed request does not stop the activity from resuming.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (ZZApplication.showThirdBanner) {
			try {
				mAdView.loadAd(new AdRequest.Builder().build());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 加载插屏广告
	public void loadInterstitialAd() {
		// The ad is shown through showAd as soon as it loads, and the content callback then clears
		// mInterstitialAd when it is dismissed or fails to show, so showAd cannot show the same ad
		// twice.
		AdRequest adRequest = new AdRequest.Builder().build();
		String adUnitId = ZZApplication.isOnline ? "YOUR_INTERSTITIAL_AD_UNIT_ID" : "ca-app-pub-3940256099942544/1033173712";
		InterstitialAd.load(this, adUnitId, adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				mInterstitialAd = interstitialAd;
				showAd();
				interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						// Called when fullscreen content is dismissed.
						// Make sure to set your reference to null so you don't
						// show it a second time.
						mInterstitialAd = null;

					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						// Called when fullscreen content failed to show.
						// Make sure to set your reference to null so you don't
						// show it a second time.
						mInterstitialAd = null;
					}

					@Override
					public void onAdShowedFullScreenContent() {
					}
				});

			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				String error = loadAdError.getMessage();
				mInterstitialAd = null;
				String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
			}
		});

	}

	/**
	 * Does nothing until an interstitial has loaded, or after the callbacks have cleared it.
	 */
	public void showAd() {
		if (mInterstitialAd != null) {
			mInterstitialAd.show(MainTabNewActivity.this);
		}
	}

	// 请求权限
	@SuppressLint("NewApi")
	public void requestCalendarPermissions() {
		// requestEach reports each of the two calendar permissions separately, so every one denied
		// without "don't ask again" opens its own rationale dialog, while a permanently denied one
		// opens none.
		String[] permissions = { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR };

		new RxPermissions(this).requestEach(permissions).subscribe(new Consumer<Permission>() {
			@Override
			public void accept(Permission permission) {
				// 被拒绝但未勾选不再询问时，提示用户
				if (!permission.granted && permission.shouldShowRequestPermissionRationale) {
					showRemainDialog();
				}
			}
		});
	}

	/**
	 * The right button asks again through requestCalendarPermissions, which can reopen this dialog
	 * after another denial; the left button only logs.
	 */
	private void showRemainDialog() {
		try {
			String leftBtn = getResources().getString(R.string.dialog_no_perm);
			String rightBtn = getResources().getString(R.string.dialog_yes_perm);
			String tipsTxt = getResources().getString(R.string.dialog_content_Permission);

			SelfTipsDialogHasAd dialog = new SelfTipsDialogHasAd(MainTabNewActivity.this, leftBtn, rightBtn, tipsTxt, new SelfTipsDialogHasAd.Call() {
				@Override
				public void leftClick(String content) {
					LogUtils.t("test_dialog:leftClick-arg1=" + content);
				}

				@Override
				public void rightClick(String content) {
					LogUtils.t("test_dialog:rightClick-arg1=" + content);
					try {
						requestCalendarPermissions();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
