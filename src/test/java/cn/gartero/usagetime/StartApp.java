/*
 * Runs the app end to end under Robolectric with device data from stubs/data/device.json. The
 * server is started, apps and usage events are fed, usage access is granted, and then the splash
 * screen is launched as from the home screen. The consent dialog, if shown, is captured and
 * confirmed. The screen the splash starts is then built, and once it shows today's minutes a PNG
 * of it is written under target/screens and its visible texts are printed. Nothing is asserted
 * beyond those waits; a timeout in StandIn.await fails the run.
 */
package cn.gartero.usagetime;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gartero.usagetime.activity.MainActivity;
import cn.gartero.usagetime.activity.SplashActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import static cn.gartero.usagetime.UsageEventsFeed.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the app on this device, as a user starts it. Not a test: it
 * runs only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Starts the server before the app makes any request; StandIn keeps one server per JVM, so
        // a second call reuses it.
        StandIn.server();
        // The data is fed before the splash builds, so the first usage read already sees every
        // event and the usage-access check passes.
        feedDevice();

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start and resume, so any consent dialog the splash opens exists
        // once this returns.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        // The dialog may not appear, in which case the splash goes on by itself.
        if (consent != null && consent.isShowing()) {
            screenshot(consent.getWindow().getDecorView(), "1-consent");
            consent.findViewById(R.id.confirmTv).performClick();
        }
        // Gives the splash time to start its next screen before the started intent is read.
        StandIn.settle(300);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView minutes = main.findViewById(R.id.minTv);
        // Waits for a nonzero total and for the minutes field to show the remainder after whole
        // hours: a total of 95 shows "35".
        StandIn.await(() -> UsageTimeApplication.curTotalMin > 0 && minutes.getText().toString().equals(String.valueOf(UsageTimeApplication.curTotalMin % 60)));
        // Lets the remaining posts and animations run so the screenshot shows a settled screen.
        StandIn.settle(1500);
        screenshot(main.getWindow().getDecorView(), "2-main");
        System.out.println("== main screen ==");
        printTexts(main.getWindow().getDecorView());
    }

    /** Installs the apps and feeds the usage events of stubs/data/device.json; grants usage access. */
    private static void feedDevice() throws Exception {
        // The file holds an "apps" object mapping package to label and a "days" array; each day
        // has daysAgo, unlocks as "HH:mm", notifications as [package, "HH:mm"] and sessions as
        // [package, "HH:mm", minutes].
        JSONObject device = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/data/device.json")), StandardCharsets.UTF_8));
        for (Map.Entry<String, Object> app : device.getJSONObject("apps").entrySet()) {
            install(app.getKey(), (String) app.getValue());
        }
        for (Object item : device.getJSONArray("days")) {
            JSONObject day = (JSONObject) item;
            int daysAgo = day.getIntValue("daysAgo");
            for (Object unlock : day.getJSONArray("unlocks")) event("android", time(daysAgo, (String) unlock), UNLOCK);
            for (Object n : day.getJSONArray("notifications")) {
                JSONArray note = (JSONArray) n;
                event(note.getString(0), time(daysAgo, note.getString(1)), NOTIFICATION);
            }
            for (Object s : day.getJSONArray("sessions")) {
                JSONArray use = (JSONArray) s;
                long start = time(daysAgo, use.getString(1));
                // A session ["p", "08:00", 30] runs from 08:00 to 08:30 on that day, ending 30 ×
                // 60,000 ms after its start.
                session(use.getString(0), start, start + use.getIntValue(2) * 60_000L);
            }
        }
        // Robolectric's AppOpsManager shadow records the mode, so the app's usage-access check
        // finds it allowed.
        AppOpsManager appOps = (AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Turns "08:30" into 08:30:00 on the day daysAgo before today; a value without a colon or with
     * non-numbers throws.
     */
    private static long time(int daysAgo, String hhmm) {
        String[] parts = hhmm.split(":");
        return at(daysAgo, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), 0);
    }

    private static void screenshot(View view, String name) throws Exception {
        // Bitmap.createBitmap rejects a zero width or height, so a view that is not laid out gives
        // a 1×1 image instead of failing.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // The screens folder may not exist on a fresh build.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }

    /**
     * Walks depth-first in child order, printing non-empty texts; a view that is not visible hides
     * its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
