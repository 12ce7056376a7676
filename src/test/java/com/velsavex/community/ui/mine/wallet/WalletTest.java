/*
 * Robolectric tests of the wallet. They cover the balance, WeChat and Alipay recharges, the
 * recharge form's input rules, bills by month, the video service offer, and the property order
 * result. Each test restarts the server and installs WeChat. home logs in and waits for the person
 * id that later requests need. openRecharge goes on from there through the wallet to
 * RechargeActivity, and PaidAlipayTest reuses it. WeChat payments go through the inherited
 * sentToWeChat, weChatPays and weChatAnswers. failureDialog finds a shown dialog by its failure
 * text.
 */
package com.velsavex.community.ui.mine.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.community.R;
import com.velsavex.community.StandInTest;
import com.velsavex.community.statics.SharepreferenceString;
import com.velsavex.community.ui.mine.appreciation.AppreciationActivity;
import com.velsavex.community.ui.mine.wallet.bill.BillActivity;
import com.velsavex.community.utils.SpUtil;
import com.velsavex.community.web.WebMessageActivity;

import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends StandInTest {

    /** Each test starts from data.json (payments change it), with WeChat on the device. */
    @Before
    public void freshServerAndWeChat() {
        restartServer();
        installWeChat();
    }

    /** Logs in and waits for the home page to store the person's id. */
    static Activity home() throws Exception {
        Activity main = login("13812345678");
        // The home page stores PERSONID once its answer arrives; until then the value is empty.
        waitUntil(() -> !SpUtil.getString(app(), SharepreferenceString.PERSONID, "").isEmpty());
        return main;
    }

    static RechargeActivity openRecharge() throws Exception {
        // fromMine gives an ActivityController; get returns the wallet screen so its recharge
        // button can be clicked.
        click(fromMine(home(), R.id.rl_wallet, WalletActivity.class).get(), R.id.tv_recharge);
        return openStarted(RechargeActivity.class);
    }

    /** The next started activity of the package, or null. */
    private static Intent nextStartedIn(String pkg) {
        // Matches on the package of the started component, so any activity of that package counts.
        return nextStarted(component -> component.getPackageName().equals(pkg));
    }

    private static Dialog failureDialog() {
        return shownDialog(dialog -> {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches any view whose text contains the string, ignoring case,
            // anywhere in the dialog's window.
            dialog.getWindow().getDecorView().findViewsWithText(found, "支付失败", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
    }

    @Test
    public void walletRechargedByWeChatShowsThePayResultAndTheNewBalanceOnReturn() throws Exception {
        ActivityController<WalletActivity> controller = fromMine(home(), R.id.rl_wallet, WalletActivity.class);
        WalletActivity wallet = controller.get();
        // The balance starts at 70.00 in the server data.
        waitUntil(() -> text(wallet, R.id.tv_amount).equals("70.00"));
        click(wallet, R.id.rl_bill);
        waitForStart(BillActivity.class);
        click(wallet, R.id.tv_recharge);
        RechargeActivity recharge = openStarted(RechargeActivity.class);
        click(recharge, R.id.tv_50_amount);
        click(recharge, R.id.tv_comfirm);

        // The prepay id sent to WeChat is "wx" followed by the order number the recharge stored.
        Intent req = sentToWeChat();
        weChatPays(req);
        String orderNo = SpUtil.getString(app(), SharepreferenceString.ORDER_NO, "");
        assertEquals("wx" + orderNo, req.getStringExtra("_wxapi_payreq_prepayid"));
        PayResultActivity result = openStarted(PayResultActivity.class);
        assertTrue(recharge.isFinishing());
        waitUntil(() -> text(result, R.id.tv_amount).equals("￥50.00"));
        assertEquals(orderNo, text(result, R.id.tv_order_no));
        assertEquals("微信支付", text(result, R.id.tv_methon));
        assertEquals("脸名智能支付", text(result, R.id.tv_title));
        // The pay time starts with today's date in year-month-day form.
        assertTrue(text(result, R.id.tv_paytime).startsWith(LocalDate.now().toString()));
        click(result, R.id.tv_comfirm);
        assertTrue(result.isFinishing());

        // Taking the wallet through stop and restart makes it reload the balance: 70 plus the 50
        // paid gives 120.00.
        controller.pause().stop().restart().start().resume();
        waitUntil(() -> text(wallet, R.id.tv_amount).equals("120.00"));
    }

    @Test
    public void aPaymentNobodyPaidStaysUnpaidAfterTheAppAsks() throws Exception {
        RechargeActivity recharge = openRecharge();
        click(recharge, R.id.tv_50_amount);
        click(recharge, R.id.tv_comfirm);
        // WeChat answers with code 0, but nothing marks the order paid on the server.
        weChatAnswers(sentToWeChat(), 0);
        PayResultActivity result = openStarted(PayResultActivity.class);
        waitUntil(() -> text(result, R.id.tv_amount).equals("￥50.00"));
        // The result screen then shows no pay time, and the server balance stays 70.00.
        assertEquals("", text(result, R.id.tv_paytime));
        String token = SpUtil.getString(app(), "token", "");
        assertEquals("70.00", post("/facex/api/v2/customer/info", "{\"phone\":\"13812345678\"}", token)
                .getAsJsonObject("data").get("amount").getAsString());
    }

    @Test
    public void rechargePresetsTypedAmountsZeroAndPaymentRows() throws Exception {
        RechargeActivity recharge = openRecharge();
        int white = app().getColor(R.color.white), blue = app().getColor(R.color.blue3);
        TextView five = recharge.findViewById(R.id.tv_5_amount), fifty = recharge.findViewById(R.id.tv_50_amount);
        EditText typed = recharge.findViewById(R.id.et_amount);

        // The chosen preset turns white and the others stay blue.
        click(fifty);
        assertEquals(white, fifty.getCurrentTextColor());
        assertEquals(blue, five.getCurrentTextColor());
        // Typed one character at a time, ".1.2.345" leaves "1.23". The leading dot, the second dot
        // and any third decimal are refused.
        for (char c : ".1.2.345".toCharArray()) {
            typed.getText().append(String.valueOf(c));
        }
        assertEquals("1.23", typed.getText().toString());
        // Typing an amount drops the preset highlight, and picking a preset empties the typed
        // field.
        assertEquals(blue, fifty.getCurrentTextColor());
        click(five);
        assertEquals("", typed.getText().toString());
        assertEquals(white, five.getCurrentTextColor());

        // A typed zero is refused with a toast before any payment starts.
        typed.getText().append("0");
        click(recharge, R.id.tv_comfirm);
        assertEquals("金额不能为零", ShadowToast.getTextOfLatestToast());

        CheckBox ali = recharge.findViewById(R.id.cb_ali), weixin = recharge.findViewById(R.id.cb_weixin);
        // Tapping the Alipay row twice leaves it checked, not toggled off, and choosing WeChat
        // unchecks Alipay.
        click(recharge, R.id.rl_ali);
        click(recharge, R.id.rl_ali);
        assertTrue(ali.isChecked() && !weixin.isChecked());
        click(recharge, R.id.rl_weixin);
        assertTrue(weixin.isChecked() && !ali.isChecked());
        // Neither the refused zero nor the row taps started WeChat.
        assertNull(nextStartedIn(WECHAT));
    }

    @Test
    public void unpaidAlipayAndRefusedWeChatShowTheFailureDialog() throws Exception {
        RechargeActivity recharge = openRecharge();
        click(recharge, R.id.rl_ali);
        // With no shadow for payV2 here, the Alipay order stays unpaid and the failure dialog
        // shows. It is dismissed before the WeChat attempt.
        click(recharge, R.id.tv_comfirm);
        failureDialog().dismiss();

        click(recharge, R.id.rl_weixin);
        click(recharge, R.id.tv_comfirm);
        // A WeChat answer of -2 also raises the failure dialog and keeps the recharge screen open
        // with nothing of the app started.
        weChatAnswers(sentToWeChat(), -2);
        failureDialog();
        assertFalse(recharge.isFinishing());
        assertNull(nextStartedIn(app().getPackageName()));
    }

    @Test
    public void billsListMonthsWithRecordsAndLoadTheChosenMonth() throws Exception {
        click(fromMine(home(), R.id.rl_wallet, WalletActivity.class).get(), R.id.rl_bill);
        BillActivity bill = openStarted(BillActivity.class);
        RecyclerView months = bill.findViewById(R.id.rv_bill_month);
        // The server has records in two months, so the month list has two entries.
        waitUntil(() -> months.getAdapter().getItemCount() == 2);

        // The first entry is the later month, with its income and payout totals and its own list
        // of records.
        View june = rows(months).get(0);
        assertEquals("2025年06月", text(june, R.id.tv_time));
        assertEquals("20", text(june, R.id.tv_income));
        assertEquals("0", text(june, R.id.tv_payout));
        View record = rows(june.findViewById(R.id.rv_bill_detail)).get(0);
        assertEquals("脸名充值", text(record, R.id.tv_bill_type));
        assertEquals(R.drawable.icon_mybill, shadowOf(((ImageView) record.findViewById(R.id.iv_bill_type)).getDrawable()).getCreatedFromResId());
        assertEquals("2025-06-03 18:02:11", text(record, R.id.tv_bill_time));
        assertEquals("20.00", text(record, R.id.tv_amount));
        // Clicking a record opens WebMessageActivity with that order's id and isOrder set.
        click(record.findViewById(R.id.ly_bill));
        Intent order = waitForStart(WebMessageActivity.class);
        assertEquals("202506031802000002", order.getStringExtra("id"));
        assertTrue(order.getBooleanExtra("isOrder", false));

        // The month header opens a month list. Choosing its second entry reloads the bills for
        // that single month.
        click(june.findViewById(R.id.ly_time));
        View may = rows(bill.findViewById(R.id.rv_bill)).get(1);
        assertEquals("2025-05", text(may, R.id.tv_bill));
        click(may);
        waitUntil(() -> months.getAdapter().getItemCount() == 1);
        assertEquals("2025年05月", text(rows(months).get(0), R.id.tv_time));
        assertEquals("50", text(rows(months).get(0), R.id.tv_income));
    }

    @Test
    public void videoServiceOfferPaidByWeChatShowsTheDeadline() throws Exception {
        ActivityController<AppreciationActivity> controller = fromMine(home(), R.id.rl_add_service, AppreciationActivity.class);
        AppreciationActivity service = controller.get();
        waitUntil(() -> service.findViewById(R.id.ly_unappreciation).getVisibility() == View.VISIBLE);
        // A popup closed by a tap beside it leaves nothing that opens a second result.
        click(service, R.id.ly_unappreciation);
        ViewGroup content = service.findViewById(android.R.id.content);
        // The popup is the last child added to the content view.
        click(content.getChildAt(content.getChildCount() - 1));

        click(service, R.id.ly_unappreciation);
        // The offer's price reads 30.0. Confirming sends the payment to WeChat, which pays it.
        assertEquals("30.0", text(service, R.id.tv_aoumt));
        click(service, R.id.tv_comfirm);
        weChatPays(sentToWeChat());
        PayResultActivity result = openStarted(PayResultActivity.class);
        // Exactly one PayResultActivity is started, and paying stores ISFIRT as true.
        assertNull(nextStarted(PayResultActivity.class));
        assertTrue(SpUtil.getBoolean(app(), "ISFIRT", false));
        waitUntil(() -> text(result, R.id.tv_title).equals("增值服务-视屏对讲"));
        assertEquals("￥30.00", text(result, R.id.tv_amount));

        // On return from the background the screen shows the active service, hides the offer, and
        // gives a deadline one year from today.
        controller.pause().stop().restart().start().resume();
        waitUntil(() -> service.findViewById(R.id.ly_appreciation).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, service.findViewById(R.id.ly_unappreciation).getVisibility());
        assertEquals(LocalDate.now().plusYears(1) + " 到期", text(service, R.id.tv_dealine));
    }

    @Test
    public void videoServicePopupAtOnceNoOfferAndFailure() throws Exception {
        home();
        Intent intent = new Intent(app(), AppreciationActivity.class);
        // With pay_video set, the offer popup opens without a tap.
        AppreciationActivity offer = open(AppreciationActivity.class, new Intent(intent).putExtra("pay_video", true));
        waitUntil(() -> offer.findViewById(R.id.tv_aoumt) != null);
        assertEquals("30.0", text(offer, R.id.tv_aoumt));

        // Person 1003 has no offer, so the no-data image shows and the offer row stays hidden.
        SpUtil.putString(app(), SharepreferenceString.PERSONID, "1003");
        AppreciationActivity none = open(AppreciationActivity.class, intent);
        waitUntil(() -> none.findViewById(R.id.iv_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.ly_unappreciation).getVisibility());

        // An empty person id makes the request fail, with a toast and the no-data image.
        SpUtil.putString(app(), SharepreferenceString.PERSONID, "");
        AppreciationActivity failed = open(AppreciationActivity.class, intent);
        waitForToast("获取视频服务失败");
        assertEquals(View.VISIBLE, failed.findViewById(R.id.iv_nodata).getVisibility());
    }

    @Test
    public void propertyOrderResultShowsTheStoredOrder() throws Exception {
        home();
        Intent intent = new Intent(app(), PayResultPropertyActivity.class);
        // The result screen loads the order stored under ORDER_ID. A methon extra of 0 shows the
        // Alipay label.
        SpUtil.putString(app(), SharepreferenceString.ORDER_ID, "202507200815000012");
        PayResultPropertyActivity result = open(PayResultPropertyActivity.class, new Intent(intent).putExtra("methon", 0));
        waitUntil(() -> text(result, R.id.tv_title).equals("物业服务"));
        assertEquals("￥86.00", text(result, R.id.tv_amount));
        assertEquals("2025-07-20 08:15:00", text(result, R.id.tv_paytime));
        assertEquals("202507200815000012", text(result, R.id.tv_order_no));
        assertEquals("支付宝支付", text(result, R.id.tv_methon));

        // An order the server does not have gives a failure toast and leaves amount and title
        // empty.
        SpUtil.putString(app(), SharepreferenceString.ORDER_ID, "404");
        PayResultPropertyActivity missing = open(PayResultPropertyActivity.class, intent);
        waitForToast("获取记录失败");
        assertEquals("", text(missing, R.id.tv_amount) + text(missing, R.id.tv_title));
    }
}
