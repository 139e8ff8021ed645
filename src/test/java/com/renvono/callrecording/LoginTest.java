/*
 * Robolectric tests for registration, login and MainActivity's bottom tabs, run against the shared
 * server whose address is saved as the host before each test. Screen actions are called directly,
 * such as register(null) and login(null), rather than through button taps. Results are read from
 * the latest toast, the next started activity and SharedUtil. waitFor polls for anything that
 * needs a server reply, and accounts are created through TestSupport.call when only the later
 * screen is under test.
 */
package com.renvono.callrecording;

import static com.renvono.callrecording.TestSupport.call;
import static com.renvono.callrecording.TestSupport.server;
import static com.renvono.callrecording.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.renvono.callrecording.activity.LoginActivity;
import com.renvono.callrecording.activity.MainActivity;
import com.renvono.callrecording.activity.RegisterActivity;
import com.renvono.callrecording.fragment.HomeFragment;
import com.renvono.callrecording.fragment.MessageFragment;
import com.renvono.callrecording.fragment.MoreFragment;
import com.renvono.callrecording.utils.ShareKey;
import com.renvono.callrecording.utils.SharedUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void pointAtServer() {
        // Runs before each test, so requests go to the test server even after another test changed
        // the host.
        SharedUtil.saveData(ShareKey.host, server.url());
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registerCreatesTheAccountOnceAndNeedsEveryField() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.etUserName, "张三");
        type(activity, R.id.etPhoneNum, "13900000001");
        // The password is still empty, so register must refuse locally with the check-input toast.
        activity.register(null);
        assertEquals("检查输入!", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.etUserPwd, "secret");
        activity.register(null);
        // Success finishes the activity. The new account then signs in on the server with stat 1.
        waitFor(activity::isFinishing);
        assertEquals("注册成功\n请登录!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, call("user/signin", "account", "13900000001", "passwd", "secret").getIntValue("stat"));

        // Registering the same phone number again must fail.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(again, R.id.etUserName, "李四");
        type(again, R.id.etPhoneNum, "13900000001");
        type(again, R.id.etUserPwd, "other");
        again.register(null);
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("注册失败!\n"));
        // The length check shows that the server's reason follows the failure prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().length() > "注册失败!\n".length());
    }

    @Test
    public void loginSavesTokenThatTheMainScreenSends() {
        // The account is made directly on the server, so only the login screen is under test.
        call("user/signon", "name", "王五", "account", "13900000002", "passwd", "pw");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etUserId, "13900000002");
        type(login, R.id.etUserPwd, "wrong");
        login.login(null);
        // A wrong password keeps the user on the login screen with a failure toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("登录失败!\n"));

        type(login, R.id.etUserPwd, "pw");
        login.login(null);
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Login saves the account as userId, which the start screen checks in order to skip login.
        assertEquals("13900000002", SharedUtil.getData(ShareKey.userId, ""));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user's name can only come back from the server, so its appearance on the more tab
        // shows that MainActivity's requests carry the saved login.
        main.findViewById(R.id.tvMore).performClick();
        waitFor(() -> main.findViewById(R.id.tvUserName) != null
                && "王五".equals(((TextView) main.findViewById(R.id.tvUserName)).getText().toString()));
    }

    @Test
    public void loginWithAnEmptyFieldSendsNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etUserId, "13900000003");
        // With the password empty, nothing is sent, no screen starts and no token is stored.
        login.login(null);
        assertEquals("请检查输入!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SharedUtil.getData(ShareKey.token, ""));
    }

    @Test
    public void mainScreenSwitchesItsThreeTabs() {
        TestSupport.login("赵六");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home is the fragment first placed in flContent.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof HomeFragment);
        TabLayout homeTabs = main.findViewById(R.id.tabTitle);
        // Home carries five tabs, and only the first and last titles are checked.
        assertEquals(5, homeTabs.getTabCount());
        assertEquals("求分析", homeTabs.getTabAt(0).getText());
        assertEquals("受骗分析", homeTabs.getTabAt(4).getText());

        main.findViewById(R.id.tvMessage).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof MessageFragment);
        // Looked up again because the fragment that replaced home brings its own tabTitle, with
        // two tabs.
        TabLayout discussTabs = main.findViewById(R.id.tabTitle);
        assertEquals(2, discussTabs.getTabCount());
        assertEquals("回帖", discussTabs.getTabAt(1).getText());

        main.findViewById(R.id.tvMore).performClick();
        // The third bottom tab places MoreFragment in the same container.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof MoreFragment);
    }
}
