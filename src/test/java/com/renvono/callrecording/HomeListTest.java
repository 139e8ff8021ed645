/*
 * Robolectric tests for MainActivity's home tab pages and for MoreListView on its own. Each list
 * test first writes posts through TestSupport.call to the shared server and builds MainActivity.
 * It then opens a pager page with homePage and polls with waitFor until the fragment's
 * asynchronous load shows the expected rows. scrollToEnd drives MoreListView paging, and row
 * builds views straight from the adapter so off-screen positions can be checked. Private fields
 * such as the fragment's resolutions and an adapter's player are read by reflection, so renaming
 * them breaks these tests.
 */
package com.renvono.callrecording;

import static com.renvono.callrecording.TestSupport.call;
import static com.renvono.callrecording.TestSupport.server;
import static com.renvono.callrecording.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvono.callrecording.activity.AnalysisActivity;
import com.renvono.callrecording.activity.HomeAnalysisDetailsActivity;
import com.renvono.callrecording.activity.HomeReportDetailsActivity;
import com.renvono.callrecording.activity.LocalWebActivity;
import com.renvono.callrecording.activity.MainActivity;
import com.renvono.callrecording.activity.ReportActivity;
import com.renvono.callrecording.activity.ResolutionActivity;
import com.renvono.callrecording.activity.WebActivity;
import com.renvono.callrecording.pojo.Resolution;
import com.renvono.callrecording.utils.API;
import com.renvono.callrecording.utils.ShareKey;
import com.renvono.callrecording.utils.SharedUtil;
import com.renvono.callrecording.weight.MoreListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * Robolectric shadows the views, the main looper, popups and MediaPlayer, so playback and paging
 * run inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

    /** The home tab's page at index, once its view exists. */
    private static Fragment homePage(MainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.vpContent);
        // The pager may get its adapter after setup returns, so the helper waits for it before
        // selecting a page.
        waitFor(() -> pager.getAdapter() != null);
        pager.setCurrentItem(index);
        // Relies on getItem returning the instance the pager attached, because the test then waits
        // on that instance's view.
        Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        waitFor(() -> page.getView() != null);
        return page;
    }

    /** Scrolls to the last data row (the footer can't be selected) and lets a frame lay the list out. */
    static void scrollToEnd(ListView list) {
        // For example, six data rows and one footer give getCount 7, so the selection is 7 - 1 - 1
        // = 5, the last data row.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        // Idling the looper runs the layout pass whose onScroll call lets MoreListView request the
        // next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static View row(ListView list, int position) {
        // On a MoreListView the list adapter is the header/footer wrapper, so the position after
        // the data rows is the footer TextView.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String lastStarted(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Pops the next started intent and returns its class name and id extra. The id part is
        // "null" when the extra is absent.
        return intent.getComponent().getClassName() + " " + intent.getStringExtra("id");
    }

    @Test
    public void analysisListPagesShowsRowsAndPlaysTheRecording() throws Exception {
        // login returns the new user's id, which the avatar check below expects.
        String author = TestSupport.login("提问者");
        File mp3 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "13912345678_20170315_143000.mp3");
        Files.write(mp3.toPath(), new byte[]{1, 2, 3});
        // The file name carries a number and a timestamp. The returned data is the file id
        // attached to the last post below.
        String fileId = call("file/upload", "file", mp3, "origin", "1").getString("data");
        for (int i = 0; i < 6; i++) {
            // Only post 5 carries the recording, and being the newest it becomes row 0.
            call("post/new", "title", "求分析" + i, "content", "内容" + i, "type", "1", "res", i == 5 ? fileId : "");
        }
        // A page size of 1 is enough to read totalRow, the number of data rows the list must reach
        // after paging through all type-1 posts.
        int total = call("post/page", "page", "1", "size", "1", "type", "1").getJSONObject("data").getIntValue("totalRow");
        // Registers a 60 000 ms entry with no preparation delay for the recording's URL, so the
        // shadow player can prepare and play it at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(API.getRecoPath(fileId)), new ShadowMediaPlayer.MediaInfo(60000, 0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment page = homePage(main, 0);
        MoreListView list = page.getView().findViewById(R.id.lvContent);
        // Each poll scrolls to the end, which pulls the next page. It stops when the count is the
        // total plus the footer and the footer shows the finished text.
        waitFor(() -> {
            scrollToEnd(list);
            return list.getCount() == total + 1
                    && "没有更多了".equals(((TextView) row(list, total)).getText().toString());
        });

        View newest = row(list, 0);
        assertEquals("提问者", text(newest, R.id.tvName));
        assertEquals("求分析5", text(newest, R.id.tvTitle));
        assertEquals("内容5", text(newest, R.id.tvContont));
        assertEquals("0评论", text(newest, R.id.tvCommentNum));
        // Only the length is checked, because the time depends on when the posts were created.
        assertEquals(10, text(newest, R.id.tvTime).length());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.rlRecoView).getVisibility());
        // The number and time come from the uploaded file name. For example, 20170315 and 143000
        // render as "14:30 17/03/15".
        assertEquals("13912345678", text(newest, R.id.tvRecoTitle));
        assertEquals("14:30 17/03/15", text(newest, R.id.tvRecoDate));
        // A post without a recording hides the recording block.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.rlRecoView).getVisibility());
        ArrayList<Resolution> resolutions = ReflectionHelpers.getField(page, "resolutions");
        // The avatar URL built from the post's cuid must end with the author's id.
        assertTrue(API.getHeadImgPath(resolutions.get(0).getCuid()).endsWith("id=" + author));

        // The first tap starts the adapter's player.
        newest.findViewById(R.id.ivPlay).performClick();
        // The player field lives on the fragment's own adapter, so the header/footer wrapper is
        // unwrapped when present.
        Object adapter = list.getAdapter() instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        waitFor(() -> ReflectionHelpers.getField(adapter, "player") != null
                && ((MediaPlayer) ReflectionHelpers.getField(adapter, "player")).isPlaying());
        // The second tap pauses the same player.
        newest.findViewById(R.id.ivPlay).performClick();
        assertEquals(false, ((MediaPlayer) ReflectionHelpers.getField(adapter, "player")).isPlaying());

        // Clicking row 0 opens the analysis details with the newest post's id.
        list.performItemClick(newest, 0, 0);
        assertEquals(HomeAnalysisDetailsActivity.class.getName() + " " + resolutions.get(0).getId(), lastStarted(main));

        // a refresh keeps the shown rows until page 1 comes, then their player goes
        MediaPlayer paused = ReflectionHelpers.getField(adapter, "player");
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
        // Scrolls back up by one list height so the top rows come into view.
        list.scrollListBy(-list.getHeight());
        // END is the shadow state after release, reached once page 1 replaces the rows.
        waitFor(() -> shadowOf(paused).getState() == ShadowMediaPlayer.State.END);
        // leaving the screen stops a row that plays
        Object fresh = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // A new tap on row 0 starts playback on the adapter that now backs the list.
        row(list, 0).findViewById(R.id.ivPlay).performClick();
        waitFor(() -> ReflectionHelpers.getField(fresh, "player") != null
                && ((MediaPlayer) ReflectionHelpers.getField(fresh, "player")).isPlaying());
        MediaPlayer playing = ReflectionHelpers.getField(fresh, "player");
        // Moving to the tvMore tab leaves the home screen, and the player that is playing must be
        // released.
        main.findViewById(R.id.tvMore).performClick();
        waitFor(() -> shadowOf(playing).getState() == ShadowMediaPlayer.State.END);
    }

    @Test
    public void resolutionListRetriesAFailedPageRefreshesAndOpensTheFabScreens() throws Exception {
        TestSupport.login("解析者");
        for (int i = 0; i < 6; i++) {
            // Six type-2 posts. The count of 6 below is five rows plus the footer, so the first
            // page shows five.
            call("post/new", "title", "解析" + i, "content", "c", "type", "2");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment page = homePage(main, 1);
        MoreListView list = page.getView().findViewById(R.id.lvContent);
        waitFor(() -> list.getCount() == 6);
        int closedPort;
        // Same closed-port trick as the config test, used here to make the next page request fail.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Only later requests use this host, so the first page stays on screen while the next page
        // fails.
        SharedUtil.saveData(ShareKey.host, "http://127.0.0.1:" + closedPort + "/");
        waitFor(() -> {
            scrollToEnd(list);
            // Position 5 is the footer, and it must show the retry text.
            return "加载失败, 点击重试".equals(((TextView) row(list, 5)).getText().toString());
        });
        // The host is restored before the tap so that the retry reaches the server.
        SharedUtil.saveData(ShareKey.host, server.url());
        row(list, 5).performClick();
        waitFor(() -> list.getCount() > 6);
        // Newest first, so the second page holds only the oldest post, now at position 5.
        assertEquals("解析0", text(row(list, 5), R.id.tvTitle));

        call("post/new", "title", "解析新", "content", "c", "type", "2");
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
        list.scrollListBy(-list.getHeight());
        // After the refresh, the first row must be the post just added.
        waitFor(() -> list.getAdapter().getCount() > 1 && "解析新".equals(text(row(list, 0), R.id.tvTitle)));

        // Each pair maps a popup item id to the index of the screen it must open. The fab is
        // tapped on every round to show a fresh popup.
        for (int[] entry : new int[][]{{R.id.rlReport, 0}, {R.id.tvResolution, 1}, {R.id.rlAnalysis, 2}}) {
            page.getView().findViewById(R.id.fabEdit).performClick();
            // Takes the popup the fab just showed and clicks the item from the pair.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry[0]).performClick();
            Class<?> screen = new Class<?>[]{ReportActivity.class, ResolutionActivity.class, AnalysisActivity.class}[entry[1]];
            assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void reportListShowsHintHeaderAndPetitions() throws Exception {
        // A separate server with no data makes the first load come back empty, so the hint
        // appears.
        StandInServer empty = new StandInServer();
        empty.start();
        SharedUtil.saveData(ShareKey.host, empty.url());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment page = homePage(main, 2);
        TextView hint = page.getView().findViewById(R.id.tvHint);
        waitFor(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals("暂无通过审核的信息", hint.getText().toString());
        // The empty server is stopped once the hint has been checked.
        empty.stop();

        TestSupport.login("举报人");
        // anonymous "2" and the other fields form one petition by the logged-in user.
        call("petition/new", "title", "举报13700000000", "mobi", "13700000000", "name", "骗子", "address", "某地",
                "other", "qq1", "detail", "细节", "res", "", "anonymous", "2");
        // The newest petition's posts value is the id the details screen must receive.
        String id = call("petition/page", "page", "1", "size", "1").getJSONObject("data").getJSONArray("list")
                .getJSONObject(0).getString("posts");
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
        ListView list = page.getView().findViewById(R.id.lvReport);
        // More than one entry is needed because position 0 is the hint header, not a petition.
        waitFor(() -> list.getCount() > 1);
        View first = row(list, 1);
        assertEquals("举报13700000000", text(first, R.id.tvTitle));
        assertEquals("举报人", text(first, R.id.tvName));

        // Clicking the header opens WebActivity with a fixed url extra.
        list.performItemClick(row(list, 0), 0, 0);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.12321.cn/jb_fc.php", web.getStringExtra("url"));
        // The petition row at position 1 opens its details with the posts id.
        list.performItemClick(first, 1, 0);
        assertEquals(HomeReportDetailsActivity.class.getName() + " " + id, lastStarted(main));
    }

    @Test
    public void deceptionRowOpensItsContent() {
        TestSupport.login("编辑");
        call("post/new", "title", "防骗指南", "content", "<b>不要转账</b>", "type", "4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment page = homePage(main, 3);
        ListView list = page.getView().findViewById(R.id.lvContent);
        waitFor(() -> list.getCount() > 0 && "防骗指南".equals(text(row(list, 0), R.id.tvTitle)));
        list.performItemClick(row(list, 0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalWebActivity.class.getName(), intent.getComponent().getClassName());
        // The HTML content reaches LocalWebActivity unchanged as its content extra.
        assertEquals("<b>不要转账</b>", intent.getStringExtra("content"));
    }

    @Test
    public void moreListViewAsksOncePerPageStopsAfterNoMoreAndRetries() {
        // Built directly, with no attributes and outside any activity, to test the paging rules
        // alone.
        MoreListView list = new MoreListView(RuntimeEnvironment.getApplication(), null);
        list.setAdapter(new android.widget.ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        AtomicInteger more = new AtomicInteger();
        list.setOnMoreListener(more::incrementAndGet);
        // Two data rows plus the footer: 0 + 3 >= 3 reaches the end. The identical second call is
        // blocked by isLoading.
        list.onScroll(list, 0, 3, 3);
        list.onScroll(list, 0, 3, 3);
        assertEquals(1, more.get());
        // Setting the listener again re-arms loading, so the next end-of-list scroll counts.
        list.setOnMoreListener(more::incrementAndGet);
        list.onScroll(list, 0, 3, 3);
        assertEquals(2, more.get());

        list.setOnMoreListener(more::incrementAndGet);
        // setNoMore blocks requests even after re-arming.
        list.setNoMore();
        list.onScroll(list, 0, 3, 3);
        assertEquals(2, more.get());

        AtomicInteger retries = new AtomicInteger();
        list.setReHttp(retries::incrementAndGet);
        // Position 2 is the footer, and one tap runs the retry callback once.
        row(list, 2).performClick();
        assertEquals(1, retries.get());
    }
}
