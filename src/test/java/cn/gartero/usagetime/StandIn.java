package cn.gartero.usagetime;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.gartero.wxhlib.net.CallBack;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.UsageTimeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server the app's addresses point at (see the pom), waiting for the app's
 * callbacks, which arrive on the main looper, and turning its picker wheels.
 */
public final class StandIn {
    private static UsageTimeServer server;

    public static synchronized UsageTimeServer server() throws Exception {
        if (server == null) server = UsageTimeServer.start(Integer.getInteger("usagetime.stub.port"));
        return server;
    }

    /** Starts the server again on the same port after a test stopped it. */
    public static synchronized void restart() throws Exception {
        server = null;
        server();
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the main looper's clock on, so animations and delayed posts run. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Taps a view and opens the screen it starts, which must be of the given type. */
    public static <T extends Activity> T follow(Activity from, View tapped, Class<T> type) {
        tapped.performClick();
        settle(50);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a row that opens a picker, turns its wheel by rows and confirms. */
    public static void pick(View row, int wheelId, int rows) {
        row.performClick();
        advance(100);
        Dialog picker = ShadowDialog.getLatestDialog();
        turn(picker.findViewById(wheelId), rows);
        picker.findViewById(R.id.confirmTv).performClick();
    }

    /** Turns a picker wheel by rows: a tap on the row that many rows below its middle. */
    public static void turn(View wheel, int rows) {
        float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** Lets the app's pending work run for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() >= end);
    }

    /**
     * Lets the app's background tasks and requests of a test finish inside it, so that none of them
     * writes into the next test's database or redraws a screen while the next test starts.
     */
    public static class Quiet extends ExternalResource {
        @Override
        protected void after() {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // OkHttp names a thread after the address it is asking while a request runs.
            await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Keeps what a request answered. */
    public static class Reply<T> extends CallBack<T> {
        public T result;
        public Integer failCode;
        public boolean succeeded;
        public boolean finished;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            succeeded = true;
        }

        @Override
        public void onFail(int errorCode, String message) {
            failCode = errorCode;
        }

        @Override
        public void onFinish() {
            finished = true;
        }

        /** Waits for the answer, then for onFinish when the request path has one. */
        public Reply<T> await() {
            StandIn.await(() -> succeeded || failCode != null);
            return this;
        }
    }
}
