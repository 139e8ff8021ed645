/*
 * Robolectric tests for the More tab of MainActivity and for the settings, feedback and publish
 * screens. Most tests log in through TestSupport, open the tab with moreTab and act on its views,
 * then check the SharedUtil flags, the services and activities Robolectric recorded as started or
 * stopped, the latest dialog or toast, or the data on the test server. Dialog buttons are pressed
 * through press, which idles the main looper so the click's handlers have run before any
 * assertion.
 */
package com.renvono.callrecording;

import static com.renvono.callrecording.TestSupport.call;
import static com.renvono.callrecording.TestSupport.server;
import static com.renvono.callrecording.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvono.callrecording.activity.FeedBackActivity;
import com.renvono.callrecording.activity.MainActivity;
import com.renvono.callrecording.activity.SendRecordingActivity;
import com.renvono.callrecording.activity.SetActivity;
import com.renvono.callrecording.fragment.MoreFragment;
import com.renvono.callrecording.service.TelListenerService;
import com.renvono.callrecording.utils.FileUtil;
import com.renvono.callrecording.utils.ShareKey;
import com.renvono.callrecording.utils.SharedUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /**
     * The PNG bytes are read once, relative to the directory the tests run in, and serve both as
     * the upload and as the expected server copy.
     */
    private static final byte[] IMAGE = readImage();

    private static byte[] readImage() {
        try {
            return Files.readAllBytes(Paths.get("src/main/res/drawable/play.png"));
        } catch (Exception e) {
            // A read failure is rethrown unchecked so the static initializer fails the class.
            throw new RuntimeException(e);
        }
    }

    private static MainActivity moreTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvMore).performClick();
        // switchService exists only once the More fragment's view is inflated, which marks the tab
        // as ready.
        waitFor(() -> main.findViewById(R.id.switchService) != null);
        return main;
    }

    private static String userName(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvUserName)).getText().toString();
    }

    /** Waits until Picasso has put a loaded picture, not its placeholder or error image, into the avatar. */
    private static void waitForPicture(ImageView avatar) {
        // Picasso batches its results with a delay on its own looper: let the clock run
        waitFor(() -> {
            // Each poll moves the main looper's clock 100 ms ahead before checking, so delayed
            // posts become due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A missing drawable counts as still loading; otherwise the resource id the drawable
            // was created from tells the placeholder and error images apart from a loaded picture,
            // whose id matches neither.
            int resource = avatar.getDrawable() == null ? R.drawable.img_loading : shadowOf(avatar.getDrawable()).getCreatedFromResId();
            return resource != R.drawable.img_loading && resource != R.drawable.img_error;
        });
    }

    private static byte[] avatarOnServer(String userId) throws Exception {
        // Fetches the stored avatar straight from the test server with type=1 and the user id,
        // without going through the app, so its bytes can be compared with the upload.
        try (InputStream in = new URL(server.url() + "res/avatar?type=1&id=" + userId).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void profileShowsNameAndAvatarAndRefreshes() throws Exception {
        TestSupport.login("小明");
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
        Files.write(image.toPath(), IMAGE);
        // The upload's data value is a file reference that user/avatar_set attaches as the avatar
        // before the tab opens.
        call("user/avatar_set", "res", call("file/upload", "file", image, "origin", "2").getString("data"));
        MainActivity main = moreTab();
        waitFor(() -> "小明".equals(userName(main)));
        // MoreFragment keeps the avatar ImageView in a static field, read directly here.
        waitForPicture(MoreFragment.ivHeadImg);

        ((TextView) main.findViewById(R.id.tvUserName)).setText("");
        ((MoreFragment) main.getSupportFragmentManager().findFragmentById(R.id.flContent)).onRefresh();
        // The name was blanked first, so only the refreshed load can set it back.
        waitFor(() -> "小明".equals(userName(main)));
    }

    @Test
    public void pickedAvatarShowsAndBecomesTheUsersAvatar() throws Exception {
        String userId = TestSupport.login("小红");
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Files.write(image.toPath(), IMAGE);
        // The provider's rows are reset to just the image path and it is registered under the
        // media authority that the picked URI below uses.
        TestSupport.Rows.rows.clear();
        TestSupport.Rows.rows.add(image.getPath());
        Robolectric.buildContentProvider(TestSupport.Rows.class).create("media");

        MainActivity main = moreTab();
        waitFor(() -> "小红".equals(userName(main))); // the profile's own avatar request comes first
        main.findViewById(R.id.ivHeadImg).performClick();
        // Tapping the avatar must start an ACTION_PICK for a result; the recorded intent is
        // answered with RESULT_OK and a media content URI.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        waitForPicture(MoreFragment.ivHeadImg);
        // The success toast follows the upload, and the server's copy must match the picked bytes
        // exactly.
        waitFor(() -> "头像设置成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(IMAGE, avatarOnServer(userId));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Clicks a button of the latest dialog and runs the main looper until idle, so its listeners
     * have taken effect before the caller asserts.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serviceSwitchStartsAndOnlySureStopsIt() {
        TestSupport.login("小刚");
        MainActivity main = moreTab();
        // The first tap turns the service on without asking: the flag is stored true and
        // TelListenerService is started.
        main.findViewById(R.id.switchService).performClick();
        assertTrue((Boolean) SharedUtil.getData(ShareKey.isRunService, false));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TelListenerService.class.getName(), started.getComponent().getClassName());

        // The second tap asks first; only the positive button clears the flag and stops the
        // service.
        main.findViewById(R.id.switchService).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse((Boolean) SharedUtil.getData(ShareKey.isRunService, true));
        assertEquals(TelListenerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void settingsServiceSwitchCancelKeepsItRunning() {
        // The flag is stored true before SetActivity is built, so its switch starts on.
        SharedUtil.saveData(ShareKey.isRunService, true);
        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals("设置", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        activity.findViewById(R.id.switchService).performClick();
        // Cancelling leaves the flag true and stops no service.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue((Boolean) SharedUtil.getData(ShareKey.isRunService, false));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        // a second off tap asks again: the switch was snapped back on
        activity.findViewById(R.id.switchService).performClick();
        assertTrue(dialog().isShowing());
    }

    @Test
    public void folderSwitchMovesTheRecordings() throws Exception {
        TestSupport.login("小李");
        // getPath follows the folder setting and starts at a dot-named hidden folder; its value
        // ends with a separator, so a name can be appended.
        String hidden = FileUtil.getPath();
        Files.write(Paths.get(hidden + "a.mp3"), new byte[]{1});
        MainActivity main = moreTab();
        // Switching moves the existing recording into the visible folder, and getPath then points
        // there.
        main.findViewById(R.id.switchFolder).performClick();
        String shown = FileUtil.getPath();
        assertTrue(new File(hidden).getName().startsWith("."));
        assertFalse(new File(shown).getName().startsWith("."));
        assertTrue(new File(shown + "a.mp3").exists());
        // Switching back moves it into the hidden folder again and removes the visible folder.
        main.findViewById(R.id.switchFolder).performClick();
        assertTrue(new File(hidden + "a.mp3").exists());
        assertFalse(new File(shown).exists());
    }

    @Test
    public void recordingOptionIsShownAndStored() {
        TestSupport.login("小王");
        MainActivity main = moreTab();
        main.findViewById(R.id.rlRecoMenu).performClick();
        // The chooser opens on the stored option, 0 when none is set; picking item 1 and
        // confirming stores 1.
        assertEquals(0, dialog().getListView().getCheckedItemPosition());
        shadowOf(dialog()).clickOnItem(1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, SharedUtil.getData(ShareKey.recordingOptions, 0));

        // Reopening shows the stored choice checked.
        main.findViewById(R.id.rlRecoMenu).performClick();
        assertEquals(1, dialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void feedbackIsSentUnlessEmpty() {
        TestSupport.login("小赵");
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Sending empty text gives the check-input toast and keeps the screen; with text the
        // screen finishes once the server accepts.
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals("检查输入", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.etReply)).setText("很好用");
        activity.findViewById(R.id.btnSend).performClick();
        waitFor(activity::isFinishing);
        assertEquals("反馈成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publishScreenShowsItsTitleInTheActionBar() {
        // No login is needed here: only the action bar's visibility and title are checked.
        SendRecordingActivity activity = Robolectric.buildActivity(SendRecordingActivity.class).setup().get();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("发布", activity.getSupportActionBar().getTitle().toString());
    }
}
