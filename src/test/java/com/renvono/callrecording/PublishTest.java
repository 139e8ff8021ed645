/*
 * Robolectric tests for the screens that publish an analysis request, a resolution and a report,
 * and for the SwitchView widget. recording writes a small file under FileUtil.getPath and
 * registers 3000 ms of media info for it, so a publishing screen can find the file, offer it in an
 * AlertDialog list and play it through the shadow player. After a screen finishes, the tests read
 * the newest post or petition from the server to check what was stored.
 */
package com.renvono.callrecording;

import static com.renvono.callrecording.TestSupport.call;
import static com.renvono.callrecording.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renvono.callrecording.activity.AnalysisActivity;
import com.renvono.callrecording.activity.HomeReportDetailsActivity;
import com.renvono.callrecording.activity.ReportActivity;
import com.renvono.callrecording.activity.ResolutionActivity;
import com.renvono.callrecording.utils.FileUtil;
import com.renvono.callrecording.weight.SwitchView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /**
     * The recording's file name, expected back as the shown title and as the stored res_name.
     */
    private static final String NAME = "13500000000_20240101_101010.mp3";

    private static String recording() throws Exception {
        String path = FileUtil.getPath() + NAME;
        Files.write(new File(path).toPath(), new byte[]{1, 2});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return path;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Picks the recording in the chooser and waits for its upload. */
    private static void pick(Activity activity) {
        // Clicking item 0 picks the only recording; the title must show at once, while fileId,
        // read through reflection, is set only once the upload returns.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(NAME, ((TextView) activity.findViewById(R.id.tvRecoTitle)).getText().toString());
        waitFor(() -> ReflectionHelpers.getField(activity, "fileId") != null);
    }

    private static JSONObject newest(String type) {
        // Returns the newest post of a type, relying on post/page listing newest first.
        return call("post/page", "page", "1", "size", "1", "type", type).getJSONObject("data").getJSONArray("list").getJSONObject(0);
    }

    @Test
    public void askForAnalysisUploadsPlaysAndPostsAnonymously() throws Exception {
        TestSupport.login("求助者");
        recording();
        AnalysisActivity activity = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
        pick(activity);
        // Play starts the private player, and a second tap stops it.
        activity.findViewById(R.id.ivPlay).performClick();
        MediaPlayer player = ReflectionHelpers.getField(activity, "player");
        assertTrue(player.isPlaying());
        activity.findViewById(R.id.ivPlay).performClick();
        assertFalse(player.isPlaying());

        // Flipping switchName makes the post anonymous, stored as anonymous 1.
        activity.findViewById(R.id.switchName).performClick();
        type(activity, R.id.etTitle, "可疑来电");
        type(activity, R.id.etContent, "自称客服");
        activity.findViewById(R.id.btnSure).performClick();
        waitFor(activity::isFinishing);
        JSONObject post = newest("1");
        assertEquals("可疑来电", post.getString("title"));
        assertEquals(NAME, post.getString("res_name"));
        assertEquals(1, post.getIntValue("anonymous"));
    }

    @Test
    public void analysisClosesWithoutRecordingsOrWithoutAPick() throws Exception {
        // With no recording on disk, the screen finishes during setup with a toast; no login is
        // needed.
        AnalysisActivity none = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
        assertTrue(none.isFinishing());
        assertEquals("您还未有录音文件呢", ShadowToast.getTextOfLatestToast());

        recording();
        AnalysisActivity dismissed = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
        // Dismissing the chooser without a pick finishes the screen with a toast asking for a
        // recording.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        waitFor(dismissed::isFinishing);
        assertEquals("必须选择与诈骗者有关的录音文件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resolutionPostsWithOrWithoutARecording() throws Exception {
        TestSupport.login("分析师");
        ResolutionActivity plain = Robolectric.buildActivity(ResolutionActivity.class).setup().get();
        type(plain, R.id.etTitle, "无录音解析");
        type(plain, R.id.etContent, "内容");
        plain.findViewById(R.id.btnSure).performClick();
        waitFor(plain::isFinishing);
        // A resolution needs no recording: without one, the stored res is null.
        assertNull(newest("2").getString("res"));

        recording();
        ResolutionActivity withFile = Robolectric.buildActivity(ResolutionActivity.class).setup().get();
        // Tapping rlRecoFile opens the chooser, and the play row shows after the pick.
        withFile.findViewById(R.id.rlRecoFile).performClick();
        pick(withFile);
        assertEquals(View.VISIBLE, withFile.findViewById(R.id.rlPlay).getVisibility());
        type(withFile, R.id.etTitle, "有录音解析");
        type(withFile, R.id.etContent, "内容");
        withFile.findViewById(R.id.btnSure).performClick();
        waitFor(withFile::isFinishing);
        assertEquals(NAME, newest("2").getString("res_name"));
    }

    @Test
    public void reportSendsThePetitionAndItsDetailsShowTheFields() throws Exception {
        TestSupport.login("举报者");
        recording();
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        pick(activity);
        type(activity, R.id.etPhoneNum, "17000000000");
        type(activity, R.id.etName, "假客服");
        type(activity, R.id.etAddress, "远方");
        type(activity, R.id.etQQ, "qq:1");
        type(activity, R.id.etContent, "要求转账");
        activity.findViewById(R.id.btnSure).performClick();
        waitFor(activity::isFinishing);

        // The report is stored as a petition titled 举报 plus the number; its posts field is the id
        // that opens its details screen.
        JSONObject petition = call("petition/page", "page", "1", "size", "1").getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("举报17000000000", petition.getString("title"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeReportDetailsActivity.class)
                .putExtra("id", petition.getString("posts"));
        HomeReportDetailsActivity details = Robolectric.buildActivity(HomeReportDetailsActivity.class, intent).setup().get();
        TextView content = details.findViewById(R.id.tvContent);
        // Details load asynchronously, so the content is waited for before the other fields are
        // read; tvName shows the reporter's login name.
        waitFor(() -> "要求转账".equals(content.getText().toString()));
        assertEquals("假客服", ((TextView) details.findViewById(R.id.tvHeName)).getText().toString());
        assertEquals("qq:1", ((TextView) details.findViewById(R.id.tvQQ)).getText().toString());
        assertEquals("举报者", ((TextView) details.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void switchViewTapFlipsAndTellsButSetStateIsSilent() {
        SwitchView switchView = new SwitchView(RuntimeEnvironment.getApplication(), null);
        ArrayList<String> calls = new ArrayList<>();
        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                calls.add("on");
            }

            @Override
            public void toggleToOff() {
                calls.add("off");
            }
        });
        // setState changes the state without calling the listener; only clicks do.
        switchView.setState(true);
        assertTrue(calls.isEmpty());
        // Starting from on, the first click turns it off and the second turns it on again.
        switchView.performClick();
        switchView.performClick();
        assertEquals("[off, on]", calls.toString());
    }
}
