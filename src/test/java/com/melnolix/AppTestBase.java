package com.melnolix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnolix.model.user.User;
import com.melnolix.stubs.ApiServer;
import com.melnolix.utils.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh stand-in API server on the port of the app's
 * server_url setting, with helpers to wait for async replies and follow started screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {
    /**
     * The credentials logIn uses; the ApiServer has to accept them, or logIn fails every test that
     * calls it.
     */
    protected static final String PHONE = "13800138000";
    protected static final String PASSWORD = "123456";

    protected ApiServer server;
    private HttpServer gateway;

    @Before
    public void startServer() {
        // A new server for each test, so state changed by one test (log-outs, upgrades) never
        // reaches the next.
        server = new ApiServer(port());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
        // The gateway only exists after gatewayDown.
        if (gateway != null) {
            gateway.stop(0);
        }
    }

    private static int port() {
        // server_url must name its port explicitly; Uri.getPort returns -1 when it doesn't.
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
    }

    /** Puts a gateway in the server's place that answers every request 502 with an HTML page. */
    protected void gatewayDown() throws IOException {
        // The server must release the port before the gateway can bind to it.
        server.stop();
        gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
        gateway.createContext("/", exchange -> {
            byte[] page = "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 page, not its character count.
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        gateway.start();
    }

    /** Idles the main looper until the condition holds (async replies land there). */
    protected static void waitFor(BooleanSupplier condition) {
        // 200 rounds with a 20 ms sleep gives up after roughly 4 seconds plus the idling time.
        for (int i = 0; i < 200; i++) {
            // Replies are posted to the main looper, and under Robolectric they only run when the
            // test idles it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Waits for the app to start a screen and returns its intent. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept in the array rather
        // than asked for twice.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the app to start a screen, checks its type and runs it. */
    protected static <T extends Activity> T open(Class<T> type) {
        Intent intent = nextStarted();
        // The started class name is the failure message, so a wrong screen shows which one opened.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return launch(type, intent);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work that setup posted to the main looper before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Logs in through the app's own presenter, which saves the user as a real login does. */
    protected User logIn() {
        Listener<User> listener = new Listener<>();
        // Type 2 is password login, so the empty SMS code is not checked.
        app().getAuthPresenter().login(PHONE, "", PASSWORD, 2, listener);
        waitFor(() -> listener.done);
        // errorInfo is the assertion message, so a failed login shows the server's reason.
        assertNotNull(listener.errorInfo, listener.model);
        // Returns what was saved, the same user the screens read, rather than the listener's
        // model.
        return new SharedPreferencesUtil(app()).getUser();
    }

    protected static HHBaseApplication app() {
        return (HHBaseApplication) RuntimeEnvironment.getApplication();
    }

    protected static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull("no view " + id, view);
        // performClick returns false when the view has no click listener, so a dead button fails
        // here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of all shown TextViews under root, space-separated. */
    protected static String allText(View root) {
        // A hidden or gone view drops its whole subtree, so text on inactive pages doesn't match.
        if (root.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Buttons and EditTexts are TextViews too, so their text is included.
        StringBuilder text = new StringBuilder(root instanceof TextView ? ((TextView) root).getText() + " " : "");
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            text.append(allText(((ViewGroup) root).getChildAt(i)));
        }
        return text.toString();
    }

    /** The rows an XListView's own adapter holds (without its header and footer). */
    protected static int rows(ListView list) {
        // -1 means no adapter yet, kept apart from an empty list; the cast assumes headers or
        // footers were added.
        return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Taps the list's load-more footer. */
    protected static void tapFooter(ListView list) {
        // The footer is the adapter's last position; the click goes to its first child.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertTrue(footer.getChildAt(0).performClick());
    }

    /** Drags the list down from the top by 300 pixels and lets go. */
    protected static void pullDown(ListView list) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves at y = 60, 110, ..., 310 take the finger 300 pixels below the down at y = 10.
        for (int y = 60; y <= 310; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 310, 0));
    }

    protected static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog.getWindow().getDecorView();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with the given text. */
    protected static void waitForToast(String expected) {
        // The toast text may be null, so the comparison starts from expected.
        waitFor(() -> expected.equals(toast()));
    }

    /** A presenter listener that records the reply; a failure fails the test unless expected. */
    protected static class Listener<T> implements com.melnolix.presenter.BaseCallBackListener<T> {
        public T model;
        public String errorCode;
        public String errorInfo;
        /**
         * Set last in both callbacks; a reused listener keeps the fields of its earlier reply
         * until overwritten.
         */
        public boolean done;

        @Override
        public void onSuccess(T model) {
            this.model = model;
            done = true;
        }

        @Override
        public void onFailure(String errorCode, String errorInfo) {
            this.errorCode = errorCode;
            this.errorInfo = errorInfo;
            done = true;
        }
    }
}
