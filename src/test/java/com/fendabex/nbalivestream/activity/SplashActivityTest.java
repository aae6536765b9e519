/*
 * Checks the launcher screen's start-up against the test server that ServerTestBase provides. Most
 * tests launch SplashActivity through the manifest's launch intent, wait for the next started
 * activity, and then compare what start-up stored in settings and in ZZApplication's static
 * fields. Other tests call onSuccess directly with an edited copy of the server config to reach
 * the missing-key, null-reply and forced-update branches. Because those fields are static and
 * outlive a test, resetConfigFlags puts back known values for the ones compared before each test.
 */
package com.fendabex.nbalivestream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.ServerTestBase;
import com.fendabex.nbalivestream.ZZApplication;
import com.fendabex.nbalivestream.util.TimeUtils;
import com.fendabex.nbalivestream.util.network.Action;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends ServerTestBase {

    @Before
    public void resetConfigFlags() {
        // Static fields persist across tests in the same JVM. Without this reset, one test's
        // config would leak into the next.
        ZZApplication.update_versionCode = 0;
        ZZApplication.update_forceUpdate = false;
        ZZApplication.isOnline = false;
        ZZApplication.shareUrl = "";
    }

    /** Launches the app as Android does: the manifest's launcher intent. */
    private SplashActivity launch() throws Exception {
        // Resolves the launcher from the manifest. The assertSame makes the test fail if another
        // activity becomes the launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        assertSame(SplashActivity.class, launcher);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static Intent awaitNextActivity(Activity activity) {
        // The start follows network calls, so this polls with peek. getNextStartedActivity then
        // consumes the intent, and later calls see only newer starts.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpensMainScreen(SplashActivity splash) {
        assertEquals(MainTabNewActivity.class.getName(), awaitNextActivity(splash).getComponent().getClassName());
        // The splash screen must close itself after handing over to the main screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void appStartsWithoutItsKeyAsset() {
        // The test context is the application instance itself.
        assertSame(context, ZZApplication.getInstance());
        // The test resources hold no key, so getKey(0) is null and start-up must still work.
        assertNull(ZZApplication.getInstance().getKey(0));
    }

    @Test
    public void firstStartOfTheDayLooksUpTheIpAndOpensTheMainScreen() throws Exception {
        assertOpensMainScreen(launch());
        // The request comes from the loopback address, so the stored lookup contains 127.0.0.1.
        // The stored date marks today's lookup as done.
        assertEquals(TimeUtils.getCurrDate(), settings.getPreferenceValue("lastGetIpInfoTime", ""));
        assertTrue(settings.getPreferenceValue("lastGetIpInfo", "").contains("127.0.0.1"));
    }

    @Test
    public void laterStartTheSameDayReusesTheCachedIp() throws Exception {
        // Seeds today's date with a different address. A fresh lookup would overwrite it with one
        // holding 127.0.0.1.
        settings.setPreferenceValue("lastGetIpInfoTime", TimeUtils.getCurrDate());
        settings.setPreferenceValue("lastGetIpInfo", "{\"ip\":\"10.0.0.1\"}");
        assertOpensMainScreen(launch());
        assertEquals("{\"ip\":\"10.0.0.1\"}", settings.getPreferenceValue("lastGetIpInfo", ""));
    }

    @Test
    public void configIsSavedAndSetsTheAppFlags() throws Exception {
        assertOpensMainScreen(launch());
        // adReturn holds the raw config, and every derived value is compared against it.
        JSONObject config = new JSONObject(settings.getPreferenceValue("adReturn", ""));
        assertEquals(config.getJSONArray("topLinks").toString(), settings.getPreferenceValue("sys_topLinks", ""));
        assertEquals(config.getJSONArray("bottomLinks").toString(), settings.getPreferenceValue("sys_bottomLinks", ""));
        assertEquals(config.getBoolean("isOnline"), ZZApplication.isOnline);
        assertEquals(config.getBoolean("showThirdBanner"), ZZApplication.showThirdBanner);
        assertEquals(config.getBoolean("openReplays"), ZZApplication.openReplays);
        assertEquals(config.getString("shareUrl"), ZZApplication.shareUrl);
        JSONArray rules = config.getJSONArray("adUrlRules");
        // Each rule is an object with a url, and the app keeps only the url strings, in order.
        assertEquals(rules.length(), ZZApplication.getInstance().getAdUrlRules().size());
        assertEquals(rules.getJSONObject(0).getString("url"), ZZApplication.getInstance().getAdUrlRules().get(0));
    }

    @Test
    public void configMissingARequiredKeyOrNoConfigStillOpensTheMainScreen() throws Exception {
        SplashActivity splash = launch();
        // Consumes the launch's own start, so the next getNextStartedActivity returns only starts
        // caused by the onSuccess calls below.
        awaitNextActivity(splash);
        // The same config the server sends at launch, fetched again.
        JSONObject config = new JSONObject(new Action(context).getSysData(""));
        config.remove("isOnline");
        config.put("shareUrl", "https://share.example.com/");
        // isOnline has just been removed, so this sets the flag to true, the opposite of the reset
        // value. If parsing of the missing key changed the flag, the later assertion would catch
        // it.
        ZZApplication.isOnline = !config.has("isOnline");

        splash.onSuccess(4101, config.toString());
        assertEquals(MainTabNewActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // shareUrl is still applied even though the config lacks isOnline.
        assertEquals("https://share.example.com/", ZZApplication.shareUrl);
        assertTrue("flags after the missing key keep their values", ZZApplication.isOnline);

        // A null reply still moves on to the main screen.
        splash.onSuccess(4101, null);
        assertEquals(MainTabNewActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateShowsTheUpdateDialogWhoseButtonOpensTheDownload() throws Exception {
        SplashActivity splash = launch();
        awaitNextActivity(splash);
        JSONObject config = new JSONObject(new Action(context).getSysData(""));
        // A newer version marked forced, with a JSON null download URL and a name that the dialog
        // shows.
        config.put("newestVersion", new JSONObject().put("versionCode", 121).put("forceUpdate", true)
                .put("downloadUrl", JSONObject.NULL).put("versionName", "1.2.1"));

        splash.onSuccess(4101, config.toString());
        // A forced update holds the user on the splash screen.
        assertNull("no main screen while the update is forced", shadowOf(splash).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so the dialog can only be left through its button.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(context.getString(R.string.update_title) + " 1.2.1",
                ((TextView) dialog.findViewById(R.id.update_text)).getText().toString());
        // With a null downloadUrl, the button opens the store page for the package id.
        dialog.findViewById(R.id.btn_update).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.fendabex.nbalivestream", store.getDataString());

        config.getJSONObject("newestVersion").put("downloadUrl", "https://download.example.com/app.apk");
        // A second onSuccess shows a new dialog, so getLatestDialog returns it. With a downloadUrl
        // set, that address is opened instead.
        splash.onSuccess(4101, config.toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        assertEquals("https://download.example.com/app.apk", shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void unreachableServerStillOpensTheMainScreen() throws Exception {
        // Both the address lookup and the config request fail once the server is stopped.
        server.stop();
        assertOpensMainScreen(launch());
        // No date is saved after a failed lookup, so the next start tries again.
        assertEquals("", settings.getPreferenceValue("lastGetIpInfoTime", ""));
    }
}
