/*
 * Renders one row per BillBean with its month, income and payout, and nests a vertical list of
 * that month's records inside the row through a fresh RecordAdapter. A tap on the row's ly_time
 * view goes to whatever child-click listener is set on this adapter. A tap on a record's ly_bill
 * view opens WebMessageActivity for that record's order number, started from the Context given to
 * the constructor.
 */
package com.velsavex.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velsavex.community.App;
import com.velsavex.community.R;
import com.velsavex.community.bean.BillBean;
import com.velsavex.community.web.WebMessageActivity;

import java.util.List;

public class BillAdapter extends BaseQuickAdapter<BillBean, BaseViewHolder> {
    private Context context;
    /**
     * Both fields are reassigned on every bind, so after scrolling they point at the most recently
     * bound row's list and adapter, not at any particular row.
     */
    private RecordAdapter recordAdapter;
    private RecyclerView rv_bill_detail;
    public BillAdapter(Context context,int layoutResId, List<BillBean> data) {
        super(layoutResId, data);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, BillBean item) {
        // Characters 0-3 are shown as the year and characters 5-6 as the month, so "2026-12" reads
        // 2026年12月. A query_month shorter than 7 characters throws StringIndexOutOfBoundsException.
        helper.setText(R.id.tv_time,item.getQuery_month().substring(0,4)+"年"+item.getQuery_month().substring(5,7)+"月");
        helper.setText(R.id.tv_income,String.valueOf(item.getIncome()));
        helper.setText(R.id.tv_payout,String.valueOf(item.getPayout()));
        helper.addOnClickListener(R.id.ly_time);
        rv_bill_detail = helper.itemView.findViewById(R.id.rv_bill_detail);
        rv_bill_detail.setLayoutManager(new LinearLayoutManager(App.getInstance(),LinearLayoutManager.VERTICAL, false));
        // A new RecordAdapter is built on each bind over item.getRecords(), so a recycled row
        // drops its old adapter and shows only the current month's records.
        recordAdapter = new RecordAdapter(R.layout.item_bill_detail,item.getRecords());
        rv_bill_detail.setAdapter(recordAdapter);
        recordAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                String url="https://community.example/facex/app/message";
                Intent intent=new Intent(context, WebMessageActivity.class);
                intent.putExtra("url",url);
                // position indexes this row's records list, since the listener belongs to this
                // row's RecordAdapter; the order number goes in the id extra, with isOrder set to
                // true.
                intent.putExtra("id",item.getRecords().get(position).getOrder_no());
                intent.putExtra("isOrder",true);
                context.startActivity(intent);
            }
        });
    }
}
