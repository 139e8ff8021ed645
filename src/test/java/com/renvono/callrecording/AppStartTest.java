/*
 * Robolectric tests that start the app through the launcher intent its manifest declares, then
 * check what the start sequence does with the remote config. They cover the host it stores, the
 * screen it opens, and the toasts it shows when the config cannot be loaded. The shared server and
 * waitFor come from TestSupport. The config address is steered through the callrecording.config
 * system property, which the last test changes and always restores in finally.
 */
package com.renvono.callrecording;

import static com.renvono.callrecording.TestSupport.server;
import static com.renvono.callrecording.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvono.callrecording.activity.LoginActivity;
import com.renvono.callrecording.activity.MainActivity;
import com.renvono.callrecording.utils.ShareKey;
import com.renvono.callrecording.utils.SharedUtil;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, as its host does it: the manifest's launcher, the config fetched from the
 * stand-in server. README's start command runs this class; it prints the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Suppresses the warning for the unchecked cast of the loaded class to an Activity subtype.
     */
    @SuppressWarnings("unchecked")
    private Activity launch() throws Exception {
        System.out.println("Stand-in server: " + server.url());
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the launcher through the package manager, so the tests follow whatever activity
        // the manifest marks as the launcher. This call returns null if no launcher is declared.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives create, start, postCreate, resume and visible, so the first screen is laid
        // out by the time this returns.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView textView = (TextView) view;
            // Empty text falls back to the hint, so input fields still show their label. A
            // TextView with neither text nor hint appends "null".
            out.append(" [").append(textView.getText().length() > 0 ? textView.getText() : textView.getHint()).append(']');
        }
        // The walk is depth-first with each parent before its children, so texts come out in
        // layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void startStoresTheServersHostAndShowsLogin() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof LoginActivity);
        // The host is stored after the asynchronous config fetch, so the test polls until the
        // saved value equals the server's URL.
        waitFor(() -> server.url().equals(SharedUtil.getData(ShareKey.host, "")));
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("First screen " + activity.getClass().getSimpleName() + ":" + texts);
        System.out.println("Stored host: " + SharedUtil.getData(ShareKey.host, ""));
        assertTrue(texts.toString().contains("登录"));
    }

    @Test
    public void savedUserGoesOnToMainScreen() throws Exception {
        // A saved userId before launch makes the start screen forward to MainActivity and finish,
        // instead of staying on login.
        SharedUtil.saveData(ShareKey.userId, "13800000000");
        Activity activity = launch();
        waitFor(activity::isFinishing);
        // Reads the intent the finishing activity started, to confirm it was MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void configRefusalIsToastedAndNoServerKeepsTheHost() throws Exception {
        try {
            // Points the config at a file the server does not have, so the fetch is answered but
            // refused.
            System.setProperty("callrecording.config", server.url() + "missing.json");
            launch();
            // The refusal must appear as a toast that names the missing file.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("missing.json"));

            SharedUtil.saveData(ShareKey.host, "http://old/");
            int closedPort;
            // Binding port 0 and closing the socket again leaves a port with nothing listening, so
            // the second fetch cannot connect.
            try (ServerSocket socket = new ServerSocket(0)) {
                closedPort = socket.getLocalPort();
            }
            System.setProperty("callrecording.config", "http://127.0.0.1:" + closedPort + "/afmobv2.json");
            launch();
            // A connection failure gives this fixed toast.
            waitFor(() -> "更新Host失败 检查网络".equals(ShadowToast.getTextOfLatestToast()));
            // After the failed fetch, the host saved just before launch must be unchanged.
            assertEquals("http://old/", SharedUtil.getData(ShareKey.host, ""));
        } finally {
            // Restoring the property keeps later tests in the same JVM on the normal config file.
            System.setProperty("callrecording.config", server.url() + "afmobv2.json");
        }
    }
}
