/*
 * Binds each CardBean to a card row: the card_type code picks the label and icon, and the row's
 * unbind button is registered so that the adapter's child-click listener hears its taps.
 */
package com.velsavex.community.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velsavex.community.App;
import com.velsavex.community.R;
import com.velsavex.community.bean.CardBean;

import java.util.List;

public class CardAdapter extends BaseQuickAdapter<CardBean, BaseViewHolder> {
    public CardAdapter(int layoutResId, List<CardBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CardBean item) {
        String card_type = item.getCard_type();
        // Only "0" and "1" are handled. Any other code sets neither text nor icon, so a recycled
        // row keeps its previous ones, and a null card_type throws NullPointerException here.
        switch (card_type){
            case "0":
                helper.setText(R.id.tv_type, "通行IC卡：身份证");
                helper.setImageDrawable(R.id.iv_card, App.getInstance().getResources().getDrawable(R.drawable.icon_idcard_wallet));
                break;
            case "1":
                helper.setText(R.id.tv_type, "通行IC卡：其他卡");
                helper.setImageDrawable(R.id.iv_card, App.getInstance().getResources().getDrawable(R.drawable.icon_card_bg));
                break;
        }
        helper.addOnClickListener(R.id.tv_unbind);
    }
}
