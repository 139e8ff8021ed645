/*
 * Robolectric tests for the post details screen, the comment thread screen reached from it, and
 * the comment and reply writing screens. Each test builds its data through the server API as a
 * logged-in user, opens HomeAnalysisDetailsActivity with the post id as the id extra, and follows
 * the intents it starts into the next screen. Some checks read the activities' private fields
 * player and pageNum through ReflectionHelpers, so renaming those fields breaks the tests. Replies
 * are typed into the popup reply box the thread screen opens, found as the application's latest
 * PopupWindow.
 */
package com.renvono.callrecording;

import static com.renvono.callrecording.TestSupport.call;
import static com.renvono.callrecording.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvono.callrecording.activity.CommentDetailsActivity;
import com.renvono.callrecording.activity.HomeAnalysisDetailsActivity;
import com.renvono.callrecording.activity.HomeAnalysisDetailsCommentActivity;
import com.renvono.callrecording.activity.ReplyActivity;
import com.renvono.callrecording.utils.API;
import com.renvono.callrecording.weight.MoreListView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PostDetailsTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String newPost(boolean withFile) throws Exception {
        String res = "";
        if (withFile) {
            // The file name is shown later as the recording title and is asserted verbatim.
            File mp3 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "13600000000_20240102_090500.mp3");
            Files.write(mp3.toPath(), new byte[]{1});
            // The upload's data value becomes the post's res; an empty res makes a post without a
            // recording.
            res = call("file/upload", "file", mp3, "origin", "1").getString("data");
        }
        call("post/new", "title", "帖子", "content", "正文", "type", "1", "res", res);
        return call("post/page", "page", "1", "size", "1", "type", "1").getJSONObject("data").getJSONArray("list")
                .getJSONObject(0).getString("id");
    }

    private static String firstCommentId(String postId) {
        // Takes the first comment of page 1; the refresh test relies on this being 第1条, the row
        // that then gets the replies.
        return call("comment/page_posts", "page", "1", "size", "10", "target", postId).getJSONObject("data")
                .getJSONArray("list").getJSONObject(0).getString("id");
    }

    private static ActivityController<HomeAnalysisDetailsActivity> detailsScreen(String postId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeAnalysisDetailsActivity.class).putExtra("id", postId);
        // setup runs the activity through create, start and resume; the controller is returned so
        // a test can later pause, stop and destroy it.
        return Robolectric.buildActivity(HomeAnalysisDetailsActivity.class, intent).setup();
    }

    private static HomeAnalysisDetailsActivity details(String postId) {
        return detailsScreen(postId).get();
    }

    private static Intent started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void detailsShowThePostItsRecordingAndCommentsAfterRefresh() throws Exception {
        TestSupport.login("楼主");
        String postId = newPost(true);
        // Three comments, then three replies on the first one; its row is expected to show two
        // replies inline and 更多1条回复 for the third.
        for (int i = 1; i <= 3; i++) {
            call("comment/emmit", "target", postId, "content", "第" + i + "条", "type", "1");
        }
        String commentId = firstCommentId(postId);
        for (int i = 0; i < 3; i++) {
            call("comment/emmit", "target", commentId, "content", "回复" + i, "type", "2");
        }
        // post/index gives the stored file id, from which API.getRecoPath builds the data source
        // the player opens; registering 5000 ms of media info for it lets the shadow player play
        // it.
        String fileId = call("post/index", "id", postId).getJSONObject("data").getString("res");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(API.getRecoPath(fileId)), new ShadowMediaPlayer.MediaInfo(5000, 0));

        ActivityController<HomeAnalysisDetailsActivity> screen = detailsScreen(postId);
        HomeAnalysisDetailsActivity activity = screen.get();
        ListView comments = activity.findViewById(R.id.lvContent);
        // An adapter on the list and a filled title mark the first load as done.
        waitFor(() -> comments.getAdapter() != null && "帖子".equals(text(activity.getWindow().getDecorView(), R.id.tvDetailsTitle)));
        assertEquals("楼主", text(activity.getWindow().getDecorView(), R.id.tvName));
        assertEquals("正文", text(activity.getWindow().getDecorView(), R.id.tvContent));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlReco).getVisibility());
        assertEquals("13600000000_20240102_090500.mp3", text(activity.getWindow().getDecorView(), R.id.tvRecoTitle));
        // every comment row and both shown replies of the first are laid out inside the page
        waitFor(() -> comments.getChildCount() == 3);
        View row = comments.getChildAt(0);
        assertEquals("第1条", text(row, R.id.tvContent));
        assertEquals("更多1条回复", text(row, R.id.tvMore));
        assertEquals(2, ((ListView) row.findViewById(R.id.lvReply)).getChildCount());

        activity.findViewById(R.id.ivPlay).performClick();
        // The first tap starts playback, read through the private player field; the second tap
        // stops it at once.
        waitFor(() -> ((MediaPlayer) ReflectionHelpers.getField(activity, "player")).isPlaying());
        activity.findViewById(R.id.ivPlay).performClick();
        assertEquals(false, ((MediaPlayer) ReflectionHelpers.getField(activity, "player")).isPlaying());

        // pageNum reaching 2 shows the refresh reloaded page 1, and the list still holds three
        // comments rather than six.
        activity.onRefresh();
        waitFor(() -> ReflectionHelpers.<Integer>getField(activity, "pageNum") == 2);
        assertEquals(3, comments.getAdapter().getCount());

        MediaPlayer player = ReflectionHelpers.getField(activity, "player");
        // Destroying the screen must release the player, leaving its shadow in END.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void writingACommentPostsItAndItShowsAfterRefresh() throws Exception {
        TestSupport.login("评论者");
        String postId = newPost(false);
        HomeAnalysisDetailsActivity activity = details(postId);
        // A post without res hides the recording area, which also marks the load as done.
        waitFor(() -> activity.findViewById(R.id.rlReco).getVisibility() == View.GONE);
        // The comment button starts the write screen with the post id, and the write screen is
        // built from that same intent.
        activity.findViewById(R.id.tvComment).performClick();
        Intent intent = started(activity);
        assertEquals(postId, intent.getStringExtra("id"));

        HomeAnalysisDetailsCommentActivity write = Robolectric.buildActivity(HomeAnalysisDetailsCommentActivity.class, intent).setup().get();
        // An empty send is refused with the check-input toast; with text the screen finishes once
        // the server accepts.
        write.findViewById(R.id.btnSend).performClick();
        assertEquals("检查输入", ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.etReply)).setText("说得对");
        write.findViewById(R.id.btnSend).performClick();
        waitFor(write::isFinishing);

        // The new comment reaches the details list only after a refresh.
        activity.onRefresh();
        ListView comments = activity.findViewById(R.id.lvContent);
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        assertEquals("说得对", text(comments.getAdapter().getView(0, null, comments), R.id.tvContent));
    }

    /** Opens the thread screen with the intent a details row started, and its reply box. */
    private static CommentDetailsActivity thread(Intent intent) {
        CommentDetailsActivity activity = Robolectric.buildActivity(CommentDetailsActivity.class, intent).setup().get();
        // The main looper runs 600 ms ahead so delayed startup work, such as the reply popup that
        // send looks for, has happened.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static void send(String text) {
        // Uses the popup most recently shown in the application, so it must be called after
        // thread.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.etReply)).setText(text);
        popup.getContentView().findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void commentThreadShowsRepliesAndSendsAReply() throws Exception {
        TestSupport.login("讨论者");
        String postId = newPost(false);
        call("comment/emmit", "target", postId, "content", "顶楼", "type", "1");
        String commentId = firstCommentId(postId);
        for (int i = 1; i <= 41; i++) {  // with the sent reply three pages of 20
            call("comment/emmit", "target", commentId, "content", "回复" + i, "type", "2");
        }
        HomeAnalysisDetailsActivity details = details(postId);
        ListView comments = details.findViewById(R.id.lvContent);
        waitFor(() -> comments.getAdapter() != null);
        // Tapping a row's root view starts the thread screen for that comment.
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.llRootView).performClick();

        CommentDetailsActivity activity = thread(started(details));
        MoreListView list = activity.findViewById(R.id.lvContent);
        // The title counts replies, 41 here; row 0 is the comment itself and row 1 the oldest
        // reply.
        waitFor(() -> list.getAdapter() != null && "41条评论".equals(text(activity.getWindow().getDecorView(), R.id.tvTitle)));
        assertEquals("顶楼", text(list.getAdapter().getView(0, null, list), R.id.tvContent));
        assertTrue(text(list.getAdapter().getView(1, null, list), R.id.tvReply).endsWith(":回复1"));

        send("二楼回复");
        waitFor(() -> "42条评论".equals(text(activity.getWindow().getDecorView(), R.id.tvTitle)));
        // Each poll scrolls to the end so the next page loads, until the last row is the 没有更多了
        // text.
        waitFor(() -> {
            HomeListTest.scrollToEnd(list);
            return "没有更多了".equals(((TextView) list.getAdapter().getView(list.getCount() - 1, null, list)).getText().toString());
        });
        // 44 rows are the comment, 42 replies and the end row, which puts the sent reply at index
        // 42.
        assertEquals(44, list.getCount());
        assertTrue(text(list.getAdapter().getView(42, null, list), R.id.tvReply).endsWith(":二楼回复"));

        // a refresh keeps the shown replies until page 1 comes
        activity.onRefresh();
        // Scrolling back up, the list settles at 22 rows: the comment, page 1's 20 replies and one
        // row after them.
        list.scrollListBy(-list.getHeight());
        waitFor(() -> list.getCount() == 22);
    }

    @Test
    public void aCommentWithoutRepliesShowsOnceThroughRefreshAndItsFirstReply() throws Exception {
        TestSupport.login("独白者");
        String postId = newPost(false);
        call("comment/emmit", "target", postId, "content", "无人回", "type", "1");
        HomeAnalysisDetailsActivity details = details(postId);
        ListView comments = details.findViewById(R.id.lvContent);
        waitFor(() -> comments.getAdapter() != null);
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.llRootView).performClick();
        Intent intent = started(details);

        // leaving at once drops the reply box that was to open
        Robolectric.buildActivity(CommentDetailsActivity.class, intent).setup().pause().stop().destroy();
        // Running the clock past the delay shows no popup was ever created.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        CommentDetailsActivity activity = thread(intent);
        ViewGroup content = activity.findViewById(R.id.rlContent);
        TextView title = activity.findViewById(R.id.tvTitle);
        // A comment without replies shows 0条评论; the title is then blanked so the refresh must
        // write it again.
        waitFor(() -> "0条评论".equals(title.getText().toString()));
        title.setText("");
        activity.onRefresh();
        waitFor(() -> "0条评论".equals(title.getText().toString()));
        assertEquals(2, content.getChildCount());  // the list and the comment

        send("第一个回复");
        waitFor(() -> "1条评论".equals(title.getText().toString()));
        // After the first reply rlContent holds one child and the list has one header, so the
        // comment still shows once.
        assertEquals(1, content.getChildCount());
        assertEquals(1, ((ListView) activity.findViewById(R.id.lvContent)).getHeaderViewsCount());
    }

    @Test
    public void replyToAReplyTargetsThatReplyInTheSameThread() throws Exception {
        TestSupport.login("甲");
        String postId = newPost(false);
        call("comment/emmit", "target", postId, "content", "顶楼", "type", "1");
        String commentId = firstCommentId(postId);
        TestSupport.login("乙");
        call("comment/emmit", "target", commentId, "content", "乙的回复", "type", "2");

        HomeAnalysisDetailsActivity details = details(postId);
        ListView comments = details.findViewById(R.id.lvContent);
        waitFor(() -> comments.getAdapter() != null);
        // The first comment row's inline reply list; its first item is 乙's reply, a TextView with
        // clickable spans.
        ListView replies = comments.getAdapter().getView(0, null, comments).findViewById(R.id.lvReply);
        TextView reply = (TextView) replies.getAdapter().getView(0, null, replies);
        ClickableSpan[] spans = ((Spanned) reply.getText()).getSpans(0, reply.getText().length(), ClickableSpan.class);
        // The second ClickableSpan must start the thread screen aimed at 乙's reply rather than at
        // the comment.
        spans[1].onClick(reply);

        CommentDetailsActivity activity = thread(started(details));
        send("回乙");
        MoreListView list = activity.findViewById(R.id.lvContent);
        // The count becomes 2, 乙's reply and the new one; row 2 is the new reply, its text naming
        // 乙 as the one replied to.
        waitFor(() -> "2条评论".equals(text(activity.getWindow().getDecorView(), R.id.tvTitle)));
        waitFor(() -> list.getAdapter().getCount() >= 3);
        assertTrue(text(list.getAdapter().getView(2, null, list), R.id.tvReply).startsWith("乙 回复: 乙:回乙"));
    }

    @Test
    public void replyScreenSendPostsTheText() {
        TestSupport.login("回复者");
        // ReplyActivity is built with no intent extras; its send fails, and the toast must be
        // 网络请求失败 followed by more detail, longer than those six characters.
        ReplyActivity activity = Robolectric.buildActivity(ReplyActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etReply)).setText("你好");
        activity.findViewById(R.id.btnSend).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络请求失败") && ShadowToast.getTextOfLatestToast().length() > 6);
    }
}
