/*
 * Robolectric tests of the main screen after login. They cover bottom tab switching and the
 * back-press exit, the home banner, the platform list and the dialogs it raises, each platform's
 * web page and role picker, and a request refused because the same phone logged in elsewhere. Each
 * test logs in through the inherited login helper, drives views with click, tap or pullDown, and
 * waits for asynchronous answers with waitUntil, waitForStart or waitForToast. The static helpers
 * dialogs, tap and colour are shared by the tests.
 */
package com.velsavex.community.ui;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velsavex.community.MainActivity;
import com.velsavex.community.R;
import com.velsavex.community.StandInTest;
import com.velsavex.community.login.LoginActivity;
import com.velsavex.community.ui.mine.appreciation.AppreciationActivity;
import com.velsavex.community.ui.mine.personal.IdCardActivity;
import com.velsavex.community.web.WebActivity;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServerStandIn;

public class HomeTest extends StandInTest {
    /**
     * PHONE is the login whose home list holds four platforms and raises both dialog kinds. PAGES
     * is the prefix that every expected web page URL starts with.
     */
    static final String PHONE = "13812345678", PAGES = "https://web.example/facex/app/";

    /** The dialogs shown: the video reminders (with a cancel button) or the real-name ones. */
    static List<Dialog> dialogs(boolean reminder) {
        // Robolectric keeps every dialog shown since the test began, dismissed ones included, so
        // the sizes count shows over the whole test and isShowing tells whether a dialog is still
        // up.
        return ShadowDialog.getShownDialogs().stream().filter(d -> (d.findViewById(R.id.tv_cancel) != null) == reminder).collect(toList());
    }

    /** A finger's tap at the start of the view: the view under it that takes clicks gets it. */
    static void tap(View view) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Sending a down and then an up through dispatchTouchEvent, at x 40 and half the
            // height, lets the child under that point take the press.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 40, view.getHeight() / 2f, 0));
        }
        // A view posts its click on ACTION_UP, so the main looper must idle before the click's
        // effects can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int colour(ImageView image) {
        // Returns 0 while no drawable is set, so waitUntil keeps polling until a picture arrives.
        // Otherwise it reads the top-left pixel, and the cast assumes a BitmapDrawable.
        return image.getDrawable() == null ? 0 : ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void tabsSwitchBackTwiceClosesAndANewLoginClosesTheOldScreen() throws Exception {
        MainActivity main = login(PHONE);
        int[][] tabs = {{R.id.ly_tab_bottom_home, R.id.tv_tab_bottom_home, R.id.iv_tab_bottom_home},
                {R.id.ly_tab_bottom_message, R.id.tv_tab_bottom_message, R.id.iv_tab_bottom_message},
                {R.id.ly_tab_bottom_mine, R.id.tv_tab_bottom_mine, R.id.iv_tab_bottom_mine}};
        List<Class<?>> pages = asList(HomeFragment.class, MessageFragment.class, MineFragment.class);
        // Visiting tabs 2, 1, 0 enters and leaves each page at least once and ends back on home.
        for (int tab : new int[] {2, 1, 0}) {
            click(main, tabs[tab][0]);
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Fragments that are not one of the three pages give index -1 and are skipped. For
                // each page, its view is visible and its tab's text and icon are selected exactly
                // when it is the clicked tab.
                int i = pages.indexOf(f.getClass());
                if (i >= 0) {
                    assertEquals(i == tab, f.getView().getVisibility() == View.VISIBLE);
                    assertEquals(i == tab, main.findViewById(tabs[i][1]).isSelected() && main.findViewById(tabs[i][2]).isSelected());
                }
            }
        }
        // The first back press only toasts and keeps the screen open.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // A second login with the same phone finishes the earlier MainActivity, and two presses in
        // a row close the new one.
        MainActivity again = login(PHONE);
        assertTrue(main.isFinishing());
        again.onBackPressed();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    /**
     * Native graphics give the banner's bitmaps real pixels for colour to read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeShowsPicturesPlatformsAndDialogsOnceAndAPullDownReloads() throws Exception {
        MainActivity main = login(PHONE);
        ImageView picture = (ImageView) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        // The first banner child shows one colour. After the looper moves on four seconds it shows
        // another, so the banner turns over by itself.
        waitUntil(() -> colour(picture) == 0xFF3D73DD);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitUntil(() -> colour(picture) == 0xFFE53935);

        assertEquals(asList("实验小学", "青禾科技", "嘉园小区", "翠湖苑"), texts(platforms(main, 4), R.id.tv_platform_name));
        // One load raises one reminder (it has a cancel button) and one real-name dialog.
        waitUntil(() -> dialogs(true).size() == 1 && dialogs(false).size() == 1);
        // Entering from the reminder starts AppreciationActivity with pay_video set and dismisses
        // only that dialog; the real-name dialog stays up until its own enter opens
        // IdCardActivity.
        click(dialogs(true).get(0).findViewById(R.id.tv_enter));
        assertTrue(waitForStart(AppreciationActivity.class).getBooleanExtra("pay_video", false));
        assertFalse(dialogs(true).get(0).isShowing());
        assertTrue(dialogs(false).get(0).isShowing());
        click(dialogs(false).get(0).findViewById(R.id.tv_enter));
        waitForStart(IdCardActivity.class);
        assertFalse(dialogs(false).get(0).isShowing());

        SwipeRefreshLayout refresh = main.findViewById(R.id.lay_main_refresh);
        pullDown(refresh);
        // A pull-down reload raises a second real-name dialog but no second reminder. The wait
        // also requires the refresh spinner to stop.
        waitUntil(() -> dialogs(false).size() == 2 && dialogs(false).get(1).isShowing() && !refresh.isRefreshing());
        assertEquals(1, dialogs(true).size());
        // Another half second of wall time lets any late answer arrive before the count is checked
        // again.
        long settled = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals("two platforms ask for the ID card: one dialog a load", 2, dialogs(false).size());

        // With the server stopped, the reload must still end its refreshing. The server field then
        // gets a freshly started server.
        server.stop();
        pullDown(refresh);
        waitUntil(() -> !refresh.isRefreshing());
        server = ServerStandIn.start();
    }

    @Test
    public void otherKindsComeFirstAndOpenTheirFixedPagesAndNoPlatformShowsTheEmptyView() throws Exception {
        // This login has only platforms of other kinds, listed in the asserted order.
        MainActivity main = login("13600003333");
        assertEquals(asList("锦城物业", "理工学院", "城南工地"), texts(platforms(main, 3), R.id.tv_platform_name));
        // Each row holds the platform name, the page suffix it opens, and the groupid its platInfo
        // must carry. All of these pass an empty roleInfo.
        for (String[] page : new String[][] {{"锦城物业", "pr_index", "property6001"}, {"理工学院", "college", "edu5001"}, {"城南工地", "construct", "construct4001"}}) {
            Intent web = openPlatform(main, 3, page[0]);
            assertEquals(PAGES + page[1], web.getStringExtra("url"));
            assertEquals(page[2], new JSONObject(web.getStringExtra("platInfo")).getString("groupid"));
            assertEquals("{}", web.getStringExtra("roleInfo"));
        }

        // A login without platforms gets a single row. Its first grandchild is the empty-state
        // text.
        MainActivity none = login("13500004444");
        waitUntil(() -> rows(none.findViewById(R.id.rv_platform_home)).size() == 1);
        View empty = ((ViewGroup) ((ViewGroup) rows(none.findViewById(R.id.rv_platform_home)).get(0)).getChildAt(0)).getChildAt(0);
        assertEquals("暂无数据", ((TextView) empty).getText().toString());
        // Neither login in this test has shown any dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void platformsOpenTheirPageWithTheOneRoleOrThePopupsRow() throws Exception {
        MainActivity main = login(PHONE);
        // Enterprise and single-role platforms open at once. The school passes its one role
        // (usertype 4), the staff platform its staff_id, and the enterprise an empty object.
        Intent enterprise = openPlatform(main, 4, "青禾科技");
        assertEquals(PAGES + "co_index", enterprise.getStringExtra("url"));
        assertEquals("{}", enterprise.getStringExtra("roleInfo"));
        Intent school = openPlatform(main, 4, "实验小学");
        assertEquals(PAGES + "so_index", school.getStringExtra("url"));
        assertEquals("4", new JSONObject(school.getStringExtra("roleInfo")).getString("usertype"));
        Intent staff = openPlatform(main, 4, "翠湖苑");
        assertEquals(PAGES + "staff_index", staff.getStringExtra("url"));
        assertEquals(7001, new JSONObject(staff.getStringExtra("roleInfo")).getInt("staff_id"));

        // The third row has two roles, so clicking it opens a role list instead of a page.
        click(platforms(main, 4).get(2));
        waitUntil(() -> main.findViewById(R.id.rv_room) != null);
        List<View> roles = rows(main.findViewById(R.id.rv_room));
        assertEquals(asList("3-1502", "3-2101"), texts(roles, R.id.tv_name));
        assertEquals(asList("住户", "住户"), texts(roles, R.id.txt_role));
        // tap delivers real touch events to the second role row.
        tap(roles.get(1));
        Intent district = waitForStart(WebActivity.class);
        assertEquals(PAGES + "dt_index", district.getStringExtra("url"));
        assertEquals("district1001", new JSONObject(district.getStringExtra("platInfo")).getString("groupid"));
        // The chosen role's uniq_id goes into roleInfo and is saved in the "community"
        // preferences, and no further activity is started.
        assertEquals(50022, new JSONObject(district.getStringExtra("roleInfo")).getInt("uniq_id"));
        assertEquals(50022, app().getSharedPreferences("community", 0).getInt("uniq_id", 0));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aRefusedRequestToastsItsMessage() throws Exception {
        MainActivity main = login(PHONE);
        // The row is fetched before the second login, so the click sends the old session's token.
        // The refusal toasts, opens LoginActivity and finishes the main screen.
        View district = platforms(main, 4).get(2);
        loginElsewhere(PHONE);
        click(district);
        waitForToast("登录已过期，请重新登录");
        waitForStart(LoginActivity.class);
        assertTrue(main.isFinishing());
    }
}
