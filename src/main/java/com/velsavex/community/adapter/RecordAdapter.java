/*
 * Binds each AppRecordsBean to a bill line whose type label and icon come from payment_type, plus
 * its creation time and amount. BillAdapter creates one of these as the inner list of each month.
 */
package com.velsavex.community.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velsavex.community.App;
import com.velsavex.community.R;
import com.velsavex.community.bean.AppRecordsBean;

import java.util.List;

public class RecordAdapter extends BaseQuickAdapter<AppRecordsBean, BaseViewHolder> {
    public RecordAdapter(int layoutResId, List<AppRecordsBean> data) {
        super(layoutResId, data);
    }
    @Override
    protected void convert(BaseViewHolder helper, AppRecordsBean item) {
        String payment_type = item.getPayment_type();
        // Codes "1" through "4" share one label and icon, and "5" has its own. Other codes leave
        // both untouched, and a null code throws NullPointerException.
        switch (payment_type){
            case "1":
            case "2":
            case "3":
            case "4":
                helper.setText(R.id.tv_bill_type, "脸名充值");
                helper.setImageDrawable(R.id.iv_bill_type, App.getInstance().getResources().getDrawable(R.drawable.icon_mybill));
                break;
            case "5":
                helper.setText(R.id.tv_bill_type, "增值功能-视频通话");
                helper.setImageDrawable(R.id.iv_bill_type, App.getInstance().getResources().getDrawable(R.drawable.icon_bill_video));
                break;
        }
        helper.setText(R.id.tv_bill_time,item.getCreated_at());
        helper.setText(R.id.tv_amount,item.getAmount());

        // BillAdapter's child-click listener reacts to this view and opens the record's order.
        helper.addOnClickListener(R.id.ly_bill);
    }

}
