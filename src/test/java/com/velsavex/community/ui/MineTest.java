/*
 * Robolectric tests of the Mine tab. They cover the user header and the rows that open other
 * screens, the card wallet list with its unbind flow against the server, and the settings screen's
 * about page and logout. The private helpers lay out and read the card list (cards, texts), reload
 * it with a pull-down (reload) and unbind its first card (unbind). The card wallet test chains
 * them so each step checks the server state left by the previous one.
 */
package com.velsavex.community.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMClient;
import com.velsavex.community.*;
import com.velsavex.community.login.LoginActivity;
import com.velsavex.community.ui.mine.appreciation.AppreciationActivity;
import com.velsavex.community.ui.mine.card.CardActivity;
import com.velsavex.community.ui.mine.personal.PersonalActivity;
import com.velsavex.community.ui.mine.setting.SettingActivity;
import com.velsavex.community.ui.mine.setting.about.*;
import com.velsavex.community.ui.mine.wallet.WalletActivity;
import com.velsavex.community.utils.SpUtil;

import java.util.*;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest extends StandInTest {

    @Test
    public void mineTabShowsTheUserAndOpensItsRows() throws Exception {
        MainActivity main = mineTab("13812345678");
        // The avatar loads asynchronously, and the header checks follow once it has a drawable.
        // The phone is shown with its middle four digits starred.
        waitUntil(() -> ((ImageView) main.findViewById(R.id.civ_avatar)).getDrawable() != null);
        assertEquals("138****5678", text(main, R.id.tv_phone_mine));
        assertTrue(shows(main.findViewById(R.id.iv_autonym), R.drawable.icon_unautonym));

        // Each pair is a clicked view id and the activity it must start. The avatar opens
        // SettingActivity, the same as the settings row.
        Object[][] rows = {{R.id.rl_wallet, WalletActivity.class}, {R.id.rl_add_service, AppreciationActivity.class},
                {R.id.rl_card_wallet, CardActivity.class}, {R.id.rl_setting, SettingActivity.class},
                {R.id.civ_avatar, SettingActivity.class}, {R.id.rl_personal, PersonalActivity.class}};
        // Declared outside the loop so that afterwards it holds the last started intent,
        // PersonalActivity's, whose extras are checked below.
        Intent started = null;
        for (Object[] row : rows) {
            click(main, (Integer) row[0]);
            started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
        }
        // Reading cardid with a default of true and getting false shows the extra is present and
        // false.
        assertFalse(started.getBooleanExtra("cardid", true));
        assertEquals(System.getProperty("community.server") + "/pics/face_1001.png", started.getStringExtra("picUrl"));
        assertEquals("138****5678", started.getStringExtra("phone"));
        assertEquals("张明", started.getStringExtra("name"));
    }

    /** The texts the card list shows, laid out as on a screen. */
    private static List<String> cards(Activity wallet) {
        RecyclerView list = wallet.findViewById(R.id.rv_card);
        // The list creates child views only when it is measured and laid out. Without this at
        // 1080x1920, getChildAt and the text walk would find no cards.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The walk is depth-first, so each card yields its label text and then its unbind text.
        return texts(list, new ArrayList<>());
    }

    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // The loop runs only for ViewGroups and recurses into each child in order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    /** Pulls the list down as a finger does; returns the cards the reload brings. */
    private static List<String> reload(Activity wallet) throws Exception {
        // The wait ends when the list's adapter object is replaced, so it relies on each reload
        // setting a new adapter.
        RecyclerView.Adapter<?> before = ((RecyclerView) wallet.findViewById(R.id.rv_card)).getAdapter();
        pullDown(wallet.findViewById(R.id.sl_card));
        waitUntil(() -> ((RecyclerView) wallet.findViewById(R.id.rv_card)).getAdapter() != before);
        return cards(wallet);
    }

    /** Taps the first card's unbind and the button of the dialog it opens (the only one with a confirm button). */
    private static void unbind(Activity wallet, int button) {
        // Always acts on the first card the list has laid out. The button is the dialog's cancel
        // or confirm id.
        click(((RecyclerView) wallet.findViewById(R.id.rv_card)).getChildAt(0).findViewById(R.id.tv_unbind));
        click(shownDialog(R.id.tv_comfirm).findViewById(button));
    }

    @Test
    public void cardWalletListsCardsAndUnbindsThemOnTheServer() throws Exception {
        click(mineTab("13812345678"), R.id.rl_card_wallet);
        CardActivity wallet = openStarted(CardActivity.class);
        waitUntil(() -> cards(wallet).size() > 0);
        List<String> both = Arrays.asList("通行IC卡：其他卡", "解绑", "通行IC卡：身份证", "解绑");
        assertEquals(both, cards(wallet));
        // This second wallet screen keeps the two-card list, so its unbind at the end targets a
        // card already removed.
        CardActivity stale = open(CardActivity.class, new Intent(app(), CardActivity.class));
        waitUntil(() -> cards(stale).equals(both));
        RecyclerView list = wallet.findViewById(R.id.rv_card);
        assertTrue(shows(list.getChildAt(0).findViewById(R.id.iv_card), R.drawable.icon_card_bg));
        assertTrue(shows(list.getChildAt(1).findViewById(R.id.iv_card), R.drawable.icon_idcard_wallet));

        // Cancelling leaves both cards on the server, as the reload shows.
        unbind(wallet, R.id.tv_cancel);
        assertEquals(both, reload(wallet));
        unbind(wallet, R.id.tv_comfirm);
        // After a confirmed unbind, the list refreshes itself to a single card (two texts) and
        // toasts success.
        waitUntil(() -> cards(wallet).size() == 2);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("通行IC卡：身份证", "解绑"), reload(wallet));
        unbind(wallet, R.id.tv_comfirm);
        // With no cards left, the list shows only the no_card string, both at once and after a
        // reload.
        List<String> none = Arrays.asList(wallet.getString(R.string.no_card));
        waitUntil(() -> cards(wallet).equals(none));
        assertEquals(none, reload(wallet));
        // The stale screen's unbind of a removed card gets the server's refusal toast.
        unbind(stale, R.id.tv_comfirm);
        waitForToast("该卡不存在");
    }

    @Test
    public void settingsShowAboutAndLogOut() throws Exception {
        MainActivity main = mineTab("13812345678");
        // Login has connected the IM client, and logout must disconnect it.
        assertTrue(EMClient.getInstance().isConnected());
        click(main, R.id.rl_setting);
        SettingActivity setting = openStarted(SettingActivity.class);
        click(setting, R.id.rl_about);
        AboutActivity about = openStarted(AboutActivity.class);
        assertEquals("版本号 " + app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName, text(about, R.id.tv_version));
        openTermsPage(about, R.id.tv_server, "用户协议", "https://www.vendor.example/clause.html");
        openTermsPage(about, R.id.tv_law, "隐私条款", "https://www.vendor.example/law.html");

        click(setting, R.id.tv_logout);
        // Logout starts LoginActivity with NEW_TASK and CLEAR_TOP, finishes both open screens, and
        // stores false for both login flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, waitForStart(LoginActivity.class).getFlags());
        assertTrue(main.isFinishing());
        assertTrue(setting.isFinishing());
        assertFalse(EMClient.getInstance().isConnected());
        assertFalse(SpUtil.getBoolean(app(), "isLogin", true));
        assertFalse(SpUtil.getBoolean(app(), "ISFIRT", true));
    }
}
