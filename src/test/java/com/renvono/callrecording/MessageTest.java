/*
 * Robolectric tests for the discussion tab of MainActivity. Each test logs in through TestSupport,
 * creates posts and comments by calling the server API directly, then builds MainActivity and
 * checks what the tab's lists show and which screen a row tap opens. discussList switches to the
 * tab, waits for the ViewPager's adapter and then for a page's ListView to reach an expected row
 * count, so rows are only read once the asynchronous load has settled. The login token kept in
 * SharedUtil decides whose data the lists load, and the tests swap it to act as another user.
 */
package com.renvono.callrecording;

import static com.renvono.callrecording.TestSupport.call;
import static com.renvono.callrecording.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvono.callrecording.activity.HomeAnalysisDetailsActivity;
import com.renvono.callrecording.activity.MainActivity;
import com.renvono.callrecording.utils.ShareKey;
import com.renvono.callrecording.utils.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /** The 讨论 tab's list at index (0 评论, 1 回帖) once it shows rows. */
    private static ListView discussList(MainActivity main, int index, int rows) {
        // Clicking tvMessage switches MainActivity to the discussion tab; the pager and its pages
        // appear only afterwards, so the next steps poll rather than read at once.
        main.findViewById(R.id.tvMessage).performClick();
        waitFor(() -> main.findViewById(R.id.vpContent) != null && ((ViewPager) main.findViewById(R.id.vpContent)).getAdapter() != null);
        Fragment page = ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.vpContent)).getAdapter()).getItem(index);
        // The caller's row count is a precondition: if the list never reaches exactly that many
        // rows, this wait never succeeds.
        waitFor(() -> page.getView() != null && ((ListView) page.getView().findViewById(R.id.lvContent)).getCount() == rows);
        return page.getView().findViewById(R.id.lvContent);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Creates a post of the given type as the logged-in user, then reads its id back as the only
     * entry of page 1 at size 1, which relies on post/page listing the newest post of that type
     * first.
     */
    private static String newPost(String type, String title) {
        call("post/new", "title", title, "content", "c", "type", type);
        return call("post/page", "page", "1", "size", "1", "type", type).getJSONObject("data").getJSONArray("list")
                .getJSONObject(0).getString("id");
    }

    @Test
    public void myCommentsListRefreshesAndOpenOnlyType1Posts() {
        // Posts come from one user and comments from another, so the comment list belongs to the
        // second login's token.
        TestSupport.login("发帖人");
        String analysis = newPost("1", "求分析帖");
        String resolution = newPost("2", "解析帖");
        TestSupport.login("评论人");
        // This first comment sits under the type 2 post; later it is row 1, and tapping it must
        // start nothing.
        call("comment/emmit", "target", resolution, "content", "在解析帖下", "type", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = discussList(main, 0, 1);

        // A comment added after the screen loaded shows only after a refresh; it is on the type 1
        // post and becomes row 0, newest first.
        call("comment/emmit", "target", analysis, "content", "在求分析帖下", "type", "1");
        // The page fragment itself is the OnRefreshListener, so calling onRefresh runs the same
        // reload as a pull gesture.
        SwipeRefreshLayout.OnRefreshListener page = (SwipeRefreshLayout.OnRefreshListener)
                ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.vpContent)).getAdapter()).getItem(0);
        page.onRefresh();
        waitFor(() -> list.getCount() == 2);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("求分析帖", text(newest, R.id.tvTitle));
        assertEquals("在求分析帖下", text(newest, R.id.tvContent));
        // a refused refresh keeps the rows and what a tap on them opens
        Object token = SharedUtil.getData(ShareKey.token, "");
        // A token the server does not know makes the refresh fail with a not-signed-in toast, and
        // the list must keep both rows.
        SharedUtil.saveData(ShareKey.token, "unknown");
        page.onRefresh();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("not signed in"));
        SharedUtil.saveData(ShareKey.token, token);

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        // A fixed half-second deadline gives any asynchronous start time to happen before
        // asserting that none did.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Row 0, from the type 1 post, opens HomeAnalysisDetailsActivity with that post's id.
        list.performItemClick(newest, 0, 0);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeAnalysisDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(analysis, intent.getStringExtra("id"));
    }

    @Test
    public void repliesToMeListAndOpenThePost() {
        // Three users take part: the post author, 我 who comments, and 回复人 who replies to that
        // comment; the list is then read as 我.
        TestSupport.login("发帖人");
        String post = newPost("1", "被回复的帖");
        TestSupport.login("我");
        call("comment/emmit", "target", post, "content", "我的评论", "type", "1");
        // The comment's id is read back so the reply can target it; in these calls type 2 targets
        // a comment id where type 1 targets a post id.
        String myComment = call("comment/page_posts", "page", "1", "size", "10", "target", post).getJSONObject("data")
                .getJSONArray("list").getJSONObject(0).getString("id");
        // 我's token is kept before the next login replaces it, and restored after the reply so
        // MainActivity loads 我's replies.
        String myToken = SharedUtil.getData(ShareKey.token, "").toString();
        TestSupport.login("回复人");
        call("comment/emmit", "target", myComment, "content", "回你一句", "type", "2");
        SharedUtil.saveData(ShareKey.token, myToken);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = discussList(main, 1, 1);
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the replier's name with 回复了你, the reply text, and the title of the post
        // the comment sits under.
        assertEquals("回复人 回复了你", text(row, R.id.tvName));
        assertEquals("回你一句", text(row, R.id.tvContent));
        assertEquals("被回复的帖", text(row, R.id.tvTitle));
        // Tapping opens the post, not the comment, so the id extra is the post id.
        list.performItemClick(row, 0, 0);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(post, shadowOf(main).getNextStartedActivity().getStringExtra("id"));
    }
}
