package com.renvono.callrecording;

import static com.renvono.callrecording.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvono.callrecording.activity.RecordingActivity;
import com.renvono.callrecording.service.TelListenerService;
import com.renvono.callrecording.utils.FileUtil;
import com.renvono.callrecording.utils.ShareKey;
import com.renvono.callrecording.utils.SharedUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private static ListView recordings(String... names) throws Exception {
        for (String name : names) {
            Files.write(Paths.get(FileUtil.getPath() + name), new byte[]{1});
        }
        return Robolectric.buildActivity(RecordingActivity.class).setup().get().findViewById(R.id.lvRecording);
    }

    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void listShowsOnlyTheMp3Files() throws Exception {
        ListView list = recordings("a.mp3", "notes.txt");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("a.mp3", name(list, 0));

        // a folder that can't be listed (here a file in its place) shows no recordings
        File folder = new File(FileUtil.getPath());
        for (File file : folder.listFiles()) {
            file.delete();
        }
        folder.delete();
        Files.write(folder.toPath(), new byte[]{1});
        assertEquals(0, recordings().getAdapter().getCount());
    }

    @Test
    public void playDialogShowsLengthPlaysAdvancesPausesAndReleases() throws Exception {
        ListView list = recordings("b.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtil.getPath() + "b.mp3"), new ShadowMediaPlayer.MediaInfo(75000, 0));
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("b.mp3", ((TextView) dialog.findViewById(R.id.tvFileName)).getText().toString());
        assertEquals("01:15", ((TextView) dialog.findViewById(R.id.tvRecodingLength)).getText().toString());

        dialog.findViewById(R.id.ivPlay).performClick();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertTrue(((ProgressBar) dialog.findViewById(R.id.pbPlay)).getProgress() >= 15);
        dialog.findViewById(R.id.ivPlay).performClick();
        MediaPlayer player = ReflectionHelpers.getField(list.getContext(), "player");
        assertFalse(player.isPlaying());
        dialog.dismiss();
        waitFor(() -> ReflectionHelpers.getField(list.getContext(), "player") == null);
    }

    @Test
    public void longPressRenamesAndDeletes() throws Exception {
        ListView list = recordings("c.mp3");
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.tvSetName).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llSetName).getVisibility());
        ((EditText) dialog.findViewById(R.id.etInput)).setText("d.mp3");
        dialog.findViewById(R.id.tvSure).performClick();
        assertEquals("d.mp3", name(list, 0));
        assertTrue(new File(FileUtil.getPath() + "d.mp3").exists());

        // a name that another recording has is refused, and that recording stays
        Files.write(Paths.get(FileUtil.getPath() + "e.mp3"), new byte[]{2, 2});
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.tvSetName).performClick();
        ((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.etInput)).setText("e.mp3");
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();
        assertEquals("重命名失败", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(FileUtil.getPath() + "d.mp3").exists());
        assertEquals(2, new File(FileUtil.getPath() + "e.mp3").length());

        String deleted = name(list, 0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.tvDeleteFile).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(new File(FileUtil.getPath() + deleted).exists());
    }

    /** Rings, answers and hangs up a call from number; returns the recorder the call used, or null. */
    private static MediaRecorder call(ServiceController<TelListenerService> service, String number) {
        TelephonyManager telephony = (TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        MediaRecorder recorder = ReflectionHelpers.getField(service.get(), "recorder");
        if (recorder != null) {
            assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        }
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertNull(ReflectionHelpers.getField(service.get(), "recorder"));
        return recorder;
    }

    @Test
    public void serviceRecordsAnAnsweredIncomingCall() {
        ServiceController<TelListenerService> service = Robolectric.buildService(TelListenerService.class).create();
        MediaRecorder recorder = call(service, "13812345678");
        String path = shadowOf(recorder).getOutputPath();
        assertTrue(path, path.startsWith(FileUtil.getPath()) && path.substring(FileUtil.getPath().length())
                .matches("13812345678_\\d{8}_\\d{6}\\.mp3"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        service.destroy();
    }

    @Test
    public void strangersOnlyOptionSkipsContacts() {
        SharedUtil.saveData(ShareKey.recordingOptions, 1);
        TestSupport.Rows.rows.clear();
        TestSupport.Rows.rows.add("+86 138 1234 5678");
        Robolectric.buildContentProvider(TestSupport.Rows.class).create("com.android.contacts");
        ServiceController<TelListenerService> service = Robolectric.buildService(TelListenerService.class).create();
        assertNull(call(service, "13812345678"));
        assertTrue(shadowOf(call(service, "13999999999")).getOutputPath().contains("13999999999_"));
    }
}
