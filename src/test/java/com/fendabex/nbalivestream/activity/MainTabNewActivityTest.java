package com.fendabex.nbalivestream.activity;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.ServerTestBase;
import com.fendabex.nbalivestream.TabIndicatorShadow;
import com.fendabex.nbalivestream.ZZApplication;
import com.fendabex.nbalivestream.activity.subs.NBA_Scoreboard_StandingsActivity;
import com.fendabex.nbalivestream.activity.subs.NbaEventsActivity;
import com.fendabex.nbalivestream.activity.subs.Replay_Highlights_Activity;
import com.fendabex.nbalivestream.util.network.Action;
import com.fendabex.nbalivestream.widget.SelfTipsDialogHasAd;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * TabIndicatorShadow places the tab indicators in the TabWidget so that assertTap can click them,
 * and InterstitialRequests replaces InterstitialAd.load.
 */
@Config(shadows = {TabIndicatorShadow.class, MainTabNewActivityTest.InterstitialRequests.class})
public class MainTabNewActivityTest extends ServerTestBase {

    /** Records the interstitials asked of the ads stand-in. */
    @Implements(InterstitialAd.class)
    public static class InterstitialRequests {
        /**
         * This list is static and shared by all tests, so the setup clears it before each one.
         */
        static final List<String> adUnitIds = new ArrayList<>();

        /**
         * This replaces the library's load method. It only records the ad unit id and never calls
         * the callback, so no interstitial ever finishes loading.
         */
        @Implementation
        protected static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
            adUnitIds.add(adUnitId);
        }
    }

    private JSONObject config;

    @Before
    public void saveConfigAsTheSplashDoes() throws Exception {
        String adReturn = new Action(context).getSysData("");
        config = new JSONObject(adReturn);
        settings.setPreferenceValue("adReturn", adReturn);
        settings.setPreferenceValue("sys_topLinks", config.getJSONArray("topLinks").toString());
        settings.setPreferenceValue("sys_bottomLinks", config.getJSONArray("bottomLinks").toString());
        // The chained assignments set several static flags at once: replays and highlights on
        // here, and every online and ad flag off below.
        ZZApplication.openReplays = ZZApplication.openHighlights = true;
        ZZApplication.shareUrl = config.getString("shareUrl");
        ZZApplication.shareWords = config.getString("shareWords");
        ZZApplication.isOnline = ZZApplication.showOurBanner = ZZApplication.showThirdBanner = false;
        ZZApplication.showOurFullscreen = ZZApplication.showThirdFullscreen = false;
        InterstitialRequests.adUnitIds.clear();
    }

    private MainTabNewActivity launch() {
        return Robolectric.buildActivity(MainTabNewActivity.class, new Intent(context, MainTabNewActivity.class)).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Collects one string field from each object of a config array, in array order. These lists
    // give the expected link names and banner links.
    private List<String> values(String listName, String key) throws Exception {
        JSONArray list = config.getJSONArray(listName);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            values.add(list.getJSONObject(i).getString(key));
        }
        return values;
    }

    private static TabHost tabHost(Activity main) {
        return main.findViewById(android.R.id.tabhost);
    }

    // Tabs are tagged "tab1", "tab2" and so on, counting from 1.
    private static ShadowTabHost.ShadowTabSpec tab(Activity main, int index) {
        return shadowOf(shadowOf(tabHost(main)).getSpecByTag("tab" + index));
    }

    // Checks the tab count, then checks each tab's content intent against the expected screen
    // class, in order.
    private static void assertTabs(Activity main, Class<?>... screens) {
        assertEquals(screens.length, tabHost(main).getTabWidget().getTabCount());
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), tab(main, i + 1).getContentAsIntent().getComponent().getClassName());
        }
    }

    /** Taps a tab in the tab bar; checks that it is now current and the banner slot's visibility. */
    private static void assertTap(Activity main, int index, int bannerVisibility) {
        // index counts from 1 like the tags, while the TabWidget's children count from 0.
        tabHost(main).getTabWidget().getChildTabViewAt(index - 1).performClick();
        assertEquals("tab" + index, tabHost(main).getCurrentTabTag());
        assertEquals(bannerVisibility, main.findViewById(R.id.adViewContainer).getVisibility());
    }

    // The banner slot is shown on tabs 2 and 3 and hidden on tabs 1 and 4.
    @Test
    public void fourTabsWithReplaysAndHighlightsAndATapSwitchesTabAndBannerSlot() {
        MainTabNewActivity main = launch();
        assertTabs(main, NbaEventsActivity.class, Replay_Highlights_Activity.class, NBA_Scoreboard_StandingsActivity.class, EventsActivity.class);
        assertTap(main, 2, View.VISIBLE);
        assertTap(main, 1, View.GONE);
        assertTap(main, 3, View.VISIBLE);
        assertTap(main, 4, View.GONE);
    }

    @Test
    public void threeTabsWithoutHighlights() {
        ZZApplication.openHighlights = false;
        MainTabNewActivity main = launch();
        assertTabs(main, NbaEventsActivity.class, NBA_Scoreboard_StandingsActivity.class, EventsActivity.class);
        assertTap(main, 2, View.VISIBLE);
        assertTap(main, 3, View.GONE);
    }

    // Robolectric records every broadcast sent through the application. This counts only those
    // carrying the category-change action.
    private long categoryBroadcasts() {
        return shadowOf((Application) context).getBroadcastIntents().stream()
                .filter(intent -> MainTabNewActivity.broadcastName.equals(intent.getAction())).count();
    }

    // Idling lets the click's dialog show before the latest alert dialog is read.
    private static AlertDialog open(Activity main, int buttonId) {
        main.findViewById(buttonId).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void displaySettingsStartWithAllLeaguesAndSaveTheChoiceAndBroadcast() {
        AlertDialog dialog = open(launch(), R.id.iv_logo);
        // With nothing saved, all five leagues start checked. Clicking item 3 unchecks MLB, so the
        // other four are saved space-separated in list order and one broadcast goes out.
        assertArrayEquals(new String[]{"NFL", "NBA", "NCAAF", "MLB", "NHL"}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(3);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("NFL NBA NCAAF NHL", settings.getPreferenceValue("selectCategory", ""));
        assertEquals(1, categoryBroadcasts());
    }

    @Test
    public void displaySettingsStartFromTheSavedLeaguesAndRefuseAnEmptyChoice() {
        settings.setPreferenceValue("selectCategory", "NBA NHL");
        AlertDialog dialog = open(launch(), R.id.iv_logo);
        // The saved NBA and NHL start checked. Clicking items 1 and 4 unchecks both, and the empty
        // choice is refused with a toast: the saved value stays and nothing is broadcast.
        shadowOf(dialog).clickOnItem(1);
        shadowOf(dialog).clickOnItem(4);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.options_must_one), ShadowToast.getTextOfLatestToast());
        assertEquals("NBA NHL", settings.getPreferenceValue("selectCategory", ""));
        assertEquals(0, categoryBroadcasts());
    }

    @Test
    public void homePageOffersTheSavedLeaguesFromTheSavedOneAndSavesTheChoiceAndBroadcasts() {
        settings.setPreferenceValue("selectCategory", "NBA NHL MLB");
        settings.setPreferenceValue("homepage", "NHL");
        AlertDialog dialog = open(launch(), R.id.rl_settings);
        // The homepage list offers only the saved leagues, in saved order, and starts with the
        // saved homepage checked, here NHL at index 1.
        assertArrayEquals(new String[]{"NBA", "NHL", "MLB"}, shadowOf(dialog).getItems());
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(2);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("MLB", settings.getPreferenceValue("homepage", ""));
        assertEquals(1, categoryBroadcasts());
    }

    @Test
    public void homePageNotAmongTheSavedLeaguesStartsAtTheFirst() {
        settings.setPreferenceValue("selectCategory", "NBA NHL MLB");
        MainTabNewActivity main = launch();
        AlertDialog dialog = open(main, R.id.rl_settings);
        // Choosing item 2 saves MLB as the homepage. Once MLB is dropped from the leagues, the
        // dialog opens at index 0, and confirming saves NBA.
        shadowOf(dialog).clickOnItem(2);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        settings.setPreferenceValue("selectCategory", "NBA NHL"); // MLB, the home page, is deselected
        dialog = open(main, R.id.rl_settings);
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("NBA", settings.getPreferenceValue("homepage", ""));
    }

    @Test
    public void rateDialogOpensTheStoreListing() {
        MainTabNewActivity main = launch();
        AlertDialog dialog = open(main, R.id.rl_star);
        assertEquals(context.getString(R.string.star_title), shadowOf(dialog).getTitle());
        // The neutral button starts a view intent for the app's store listing.
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.fendabex.nbalivestream", store.getDataString());
    }

    // The share button starts a chooser, and the text is read from the intent the chooser wraps.
    private static void assertShares(Activity main, String text) {
        main.findViewById(R.id.rl_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareSendsTheConfiguredWordsAndUrlOrTheDefaults() throws Exception {
        MainTabNewActivity main = launch();
        assertShares(main, config.getString("shareWords") + config.getString("shareUrl"));
        // With these values the share falls back to the built-in recommendation and store link
        // instead of the config's words and URL.
        ZZApplication.shareWords = "";
        ZZApplication.shareUrl = "null";
        assertShares(main, "Let me recommend you a free app to watch HD live stream of NBA.\n"
                + "https://play.google.com/store/apps/details?id=com.fendabex.nbalivestream");
    }

    @Test
    public void backTwiceFinishesAllScreens() {
        MainTabNewActivity main = launch();
        // The "more" screen is started from tab 4's intent. The first back press shows a toast and
        // leaves the main screen running; the second finishes both the main screen and this
        // screen.
        Activity more = Robolectric.buildActivity(EventsActivity.class, tab(main, 4).getContentAsIntent()).setup().get();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(context.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertTrue(more.isFinishing());
    }

    @Test
    public void bannerSlotHoldsTheOwnBannerOpeningItsLinkOrTheThirdPartyOne() throws Exception {
        ZZApplication.showOurBanner = true;
        MainTabNewActivity main = launch();
        ViewGroup slot = main.findViewById(R.id.adViewContainer);
        assertEquals(1, slot.getChildCount());
        slot.getChildAt(0).performClick();
        // The own banner opens the sysAds link whose "posi" field is "1".
        assertEquals(values("sysAds", "link").get(values("sysAds", "posi").indexOf("1")), shadowOf(main).getNextStartedActivity().getDataString());

        ZZApplication.showThirdBanner = true;
        // With the third-party flag also on, a fresh launch's slot holds a single AdView instead
        // of the own banner.
        slot = launch().findViewById(R.id.adViewContainer);
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof AdView);
    }

    @Test
    public void theOwnBannerWithoutStoredAdDataOpensNothing() {
        // With no stored ad data, the own banner is still added, but tapping it starts nothing.
        settings.setPreferenceValue("adReturn", "");
        ZZApplication.showOurBanner = true;
        MainTabNewActivity main = launch();
        ((ViewGroup) main.findViewById(R.id.adViewContainer)).getChildAt(0).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void fullscreenAdsOpenTheOwnAdScreenAndAskForAnInterstitial() {
        ZZApplication.showOurFullscreen = ZZApplication.showThirdFullscreen = true;
        MainTabNewActivity main = launch();
        // With both fullscreen flags on, the launch asks for exactly one interstitial with this ad
        // unit id and also starts the app's own fullscreen ad screen.
        assertEquals(Collections.singletonList("ca-app-pub-3940256099942544/1033173712"), InterstitialRequests.adUnitIds);
        assertEquals(SelfFullAdActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void installReferrerIsSentToTheServer() throws Exception {
        // The store app and its referrer service as the library looks them up, answering OK.
        String bind = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
        // The package, the service and its intent filter are registered so that binding with the
        // bind action reaches the stub below.
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store = new PackageInfo();
        store.packageName = service.getPackageName();
        store.versionCode = 80837300;
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.installPackage(store);
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new IntentFilter(bind));
        Bundle details = new Bundle();
        details.putString("install_referrer", "utm_source=ads");
        details.putLong("referrer_click_timestamp_seconds", 1700000000L);
        details.putLong("install_begin_timestamp_seconds", 1700000060L);
        // Whatever request it gets, the stub's c method returns the same referrer bundle.
        shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(new Intent(bind).setComponent(service), service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        return details;
                    }
                });
        launch();
        waitUntil(() -> !server.installs().isEmpty());
        assertEquals("{referrer=utm_source=ads, clickTime=1700000000, installTime=1700000060, instant=false, uuid="
                + settings.getPreferenceValue("uuid", "") + ", ip=}", server.installs().get(0).toString());
    }

    /** Checks that the calendar permissions are asked for, and refuses them. */
    private static void refuseCalendar(Activity main) {
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        // The permission request is the next activity started for a result. It is answered with
        // both names denied, and idling lets the screen react.
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertArrayEquals(new String[]{READ_CALENDAR, WRITE_CALENDAR}, ask.intent.getStringArrayExtra(names));
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra(names, ask.intent.getStringArrayExtra(names))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        idle();
    }

    // Collects the text of each shown TextView, depth first, in child order.
    private static List<String> texts(View view, List<String> found) {
        if (view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** Taps the banner in a slot of the dialog; checks that it opens one of the config's bannerAds links. */
    private String bannerLink(Activity main, Dialog dialog, int slotId) throws Exception {
        ((ViewGroup) dialog.findViewById(slotId)).getChildAt(0).performClick();
        // Which banner fills a slot is not fixed, so the link only has to be one of the config's
        // bannerAds links.
        String link = shadowOf(main).getNextStartedActivity().getDataString();
        assertTrue(link, values("bannerAds", "link").contains(link));
        return link;
    }

    @Test
    public void refusedCalendarPermissionShowsTheTipsDialogWhoseRightButtonAsksAgain() throws Exception {
        ZZApplication.showOurBanner = true;
        // Reporting that a rationale should be shown makes the refusal lead to the tips dialog.
        // The permission broadcast starts the first request.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CALENDAR, true);
        MainTabNewActivity main = launch();
        context.sendBroadcast(new Intent(MainTabNewActivity.permissionBroadcastName));
        idle();
        refuseCalendar(main);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SelfTipsDialogHasAd);
        assertEquals(context.getString(R.string.dialog_content_Permission), ((TextView) dialog.findViewById(R.id.tv_tips_text)).getText());
        assertEquals(context.getString(R.string.dialog_yes_perm), ((TextView) dialog.findViewById(R.id.btn_right)).getText());
        // The dialog's top and bottom lists show the config's topLinks and bottomLinks names, in
        // order.
        assertEquals(values("topLinks", "name"), texts(dialog.findViewById(R.id.list_top), new ArrayList<>()));
        assertEquals(values("bottomLinks", "name"), texts(dialog.findViewById(R.id.list_bottom), new ArrayList<>()));
        // The two banner slots open different links.
        assertNotEquals(bannerLink(main, dialog, R.id.adViewContainer_top), bannerLink(main, dialog, R.id.adViewContainer_bottom));

        // The right button closes the dialog and asks for the calendar permissions again.
        dialog.findViewById(R.id.btn_right).performClick();
        idle();
        assertFalse(dialog.isShowing());
        refuseCalendar(main);
    }
}
