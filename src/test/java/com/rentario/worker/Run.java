/*
 * Helpers shared by the Robolectric tests. They start a StubServer and publish its base URL
 * through the worker.api.base system property, and they start activities through a full lifecycle.
 * They type into fields and poll the main looper until an asynchronous reply has been handled.
 * Server wraps server() as a JUnit rule, giving each test a fresh server that is stopped
 * afterwards. login chains start, typing and until to drive the real login screen through to
 * MainActivity.
 */
package com.rentario.worker;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.rentario.worker.activity.LoginActivity;
import com.rentario.worker.activity.MainActivity;
import com.rentario.worker.application.WorkerApplication;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server replacement with the app pointed at it, the main looper run
 * until a reply has come, and a log in through the login screen.
 */
public final class Run {

    private Run() {
    }

    /** A new server replacement on a free port, with worker.api.base pointing at it. */
    public static StubServer server() {
        // Port 0 lets the server take any free port, which getPort then reports, so no fixed port
        // is needed.
        StubServer server = new StubServer(0);
        server.start();
        System.setProperty("worker.api.base", "http://127.0.0.1:" + server.getPort() + "/");
        return server;
    }

    /** A fresh server replacement for each test, with the app pointed at it; stopped after the test. */
    public static final class Server extends ExternalResource {
        private StubServer server;

        @Override
        protected void before() {
            // before runs ahead of every test method, so each test sees a server with fresh state.
            server = server();
        }

        @Override
        protected void after() {
            // after runs even when the test fails, so the port is released.
            server.stop();
        }

        public StubServer get() {
            return server;
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time: ten seconds from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Work posted to Robolectric's main looper runs only when it is idled, so each pass
            // idles first and then checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is tested after the condition, so a condition that turns true on the
            // last pass still succeeds.
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            // The sleep gives background threads, such as the server's handler, time to reply
            // before the next idle.
            Thread.sleep(20);
        }
    }

    /** Starts an activity as Android does, through create, start, resume and the first layout. */
    public static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
                : Robolectric.buildActivity(type, intent);
        // setup() drives create, start, post-create, resume and visible, so views are laid out and
        // clickable on return.
        return controller.setup().get();
    }

    /** Types the values into the text fields with the given ids, in order. */
    public static void fill(Activity activity, int[] ids, String... values) {
        // The loop runs over ids, so extra values are ignored and too few values throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < ids.length; i++) {
            ((TextView) activity.findViewById(ids[i])).setText(values[i]);
        }
    }

    /** Stops the countdown timers that pushed orders start, so no tick reaches a later test. */
    public static void cancelOrderTimers() {
        WorkerApplication app = WorkerApplication.getInstance();
        // Either timer may not have been created yet, so each one is checked for null before it is
        // cancelled.
        if (app.getOrderTimer() != null) {
            app.getOrderTimer().cancel();
        }
        if (app.getCheckTimer() != null) {
            app.getCheckTimer().cancel();
        }
    }

    /** Logs in through LoginActivity and waits until it opens MainActivity. */
    public static LoginActivity login(String phone, String password) throws Exception {
        final LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_name_context)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password_context)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        // LoginActivity finishes once the login reply has been handled. The intent it queued is
        // then required to target MainActivity, and anything else fails the test.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return login;
    }
}
