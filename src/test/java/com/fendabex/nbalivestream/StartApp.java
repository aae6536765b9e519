package com.fendabex.nbalivestream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches the app from its launcher intent against the server
 * stand-in, follows it from the splash into the main screen and opens each tab's screen, and prints
 * and screenshots each screen once it has loaded.
 * Run on its own: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TabIndicatorShadow.class)
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Server stand-in at " + server.baseUrl());
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = show(intent);
        Activity splash = screen;
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity main = show(shadowOf(splash).getNextStartedActivity());
        // Each tab's screen is started from its TabSpec's intent, as the TabHost does.
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        for (int i = 1; i <= tabHost.getTabWidget().getTabCount(); i++) {
            ShadowTabHost.ShadowTabSpec tab = shadowOf(shadowOf(tabHost).getSpecByTag("tab" + i));
            String label = ((TextView) tab.getIndicatorAsView().findViewById(R.id.tab_widget_content)).getText().toString();
            show(tab.getContentAsIntent(), "Tab " + i + " " + label + " ");
        }
    }

    private Activity show(Intent intent) throws Exception {
        return show(intent, "");
    }

    /** Starts the screen, waits until it shows no loading indicator (data from the stand-in), then prints and screenshots it. */
    private Activity show(Intent intent, String prefix) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        waitUntil(() -> !loading(root));
        print(prefix + type.getSimpleName(), activity);
        return activity;
    }

    /** Whether a progress bar or a refreshing list is on screen (pages beside a pager's current one are not). */
    private static boolean loading(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return false;
        }
        if (view instanceof ProgressBar || view instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) view).isRefreshing()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (loading(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void print(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name);
        printTexts(root, "  ");
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name.replace(' ', '_').replaceAll("[()]", "") + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getPath());
    }

    private void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
