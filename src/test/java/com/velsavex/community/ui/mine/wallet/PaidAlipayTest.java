/*
 * Tests an Alipay recharge that succeeds. The shadow replaces PayTask.payV2 for this class: it
 * marks the order paid on the server and answers resultStatus 9000. The test then checks that
 * RechargeActivity closes and PayResultActivity shows the typed amount, the stored order number
 * and the payment method.
 */
package com.velsavex.community.ui.mine.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.velsavex.community.R;
import com.velsavex.community.StandInTest;
import com.velsavex.community.statics.SharepreferenceString;
import com.velsavex.community.utils.SpUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Alipay answering paid, once the server has the order paid: a test-side shadow of the Alipay stand-in. */
@Config(shadows = PaidAlipayTest.PaidPayTask.class)
public class PaidAlipayTest extends StandInTest {

    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
            // The pattern keeps the value of out_trade_no up to the next '&'. For example,
            // "a=1&out_trade_no=X9&b=2" gives "X9".
            server.pay(orderInfo.replaceAll(".*out_trade_no=([^&]*).*", "$1"));
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            return result;
        }
    }

    @Test
    public void paidAlipayRechargeOpensThePayResult() throws Exception {
        RechargeActivity recharge = WalletTest.openRecharge();
        ((EditText) recharge.findViewById(R.id.et_amount)).getText().append("12.5");
        click(recharge, R.id.rl_ali);
        click(recharge, R.id.tv_comfirm);

        PayResultActivity result = openStarted(PayResultActivity.class);
        assertTrue(recharge.isFinishing());
        // The typed "12.5" is shown with two decimals.
        waitUntil(() -> text(result, R.id.tv_amount).equals("￥12.50"));
        // The shown order number is the one the recharge stored under ORDER_NO.
        assertEquals(SpUtil.getString(app(), SharepreferenceString.ORDER_NO, ""), text(result, R.id.tv_order_no));
        assertEquals("支付宝支付", text(result, R.id.tv_methon));
        assertEquals("脸名智能支付", text(result, R.id.tv_title));
        click(result, R.id.iv_back);
        assertTrue(result.isFinishing());
    }
}
