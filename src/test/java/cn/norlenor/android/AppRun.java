package cn.norlenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import cn.norlenor.android.activity.MainHomeActivity;

/**
 * The host's part in tests and in the start: the backend stand-in (one per process, reset per
 * start), the main looper run while the app waits for its worker threads, the activities the app
 * starts followed and closed, and the texts and dialogs a user reads and answers.
 */
public class AppRun {

    public static BackendServer server;

    /** The backend stand-in, back at its seed, with the app pointed at it. */
    public static BackendServer server() throws Exception {
        if (server == null) {
            server = new BackendServer(0);
            System.setProperty("server.url", server.getUrl());
        }
        server.store.reset();
        return server;
    }

    /** Runs the main looper until the condition holds (the app's replies come from worker threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one and builds that one, resumed and visible. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        if (!next[0].getComponent().getClassName().equals(type.getName())) {
            fail("started " + next[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The start with a stored token the server knows for the seed account uid: the app logs in by itself. */
    public static MainHomeActivity startLoggedIn(int uid) {
        App.sharedPreferences.writePreference("access_token", server.store.newToken(uid));
        return startToHome();
    }

    /** The start: SplashActivity, its delayed loading and the server's answers, then the home screen. */
    public static MainHomeActivity startToHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return follow(splash, MainHomeActivity.class);
    }

    /** The text of the activity's TextView with the id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts a list's row shows, in order. */
    public static String row(ListView list, int index) {
        return Launcher.texts(list.getAdapter().getView(index, null, list));
    }

    /** Taps OK in the confirm dialog, which shows the text. */
    public static void confirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.noteinfoTV)).getText().toString());
        dialog.findViewById(R.id.okButton).performClick();
    }

    /** Waits for the success or error dialog, checks its text and closes it. */
    public static void closeAlert(String text) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.errorET) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.errorET)).getText().toString());
        dialog.findViewById(R.id.closeButton).performClick();
        waitUntil(() -> true);
    }

    /**
     * The host's part when a screen closes: its result goes to the screen that started it, which comes
     * to the front again, and the closed screen is destroyed.
     */
    public static void back(Activity child, Activity parent) {
        waitUntil(child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        controller(parent).pause().resume();
        controller(child).pause().stop().destroy();
        waitUntil(() -> true);
    }

    static ActivityController<?> controller(Activity activity) {
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }
}
