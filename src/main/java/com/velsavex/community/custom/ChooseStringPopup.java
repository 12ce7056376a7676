/*
 * Bottom popup that lists the given strings in a vertical RecyclerView with dividers and reports a
 * tapped row to the caller's listener before it closes. Both the item tap and the cancel text
 * close it through the overridden dismiss, so the listener's onDismiss follows each of them. The
 * list is shown as passed in and stays owned by the caller.
 */
package com.velsavex.community.custom;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velsavex.community.R;
import com.velsavex.community.utils.DensityUtils;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.List;

public class ChooseStringPopup extends BottomPopupView {
    Context mContext;
    private List<String> data;
    private RecyclerView rv_bill;
    private TextView tv_cancel;
    private StringAdapter stringAdapter;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The listener must not be null: it is called without a check on every item tap and on every
     * dismiss.
     */
    public ChooseStringPopup(@NonNull Context context, List<String> data, OnItemClickListener onItemClickListener) {
        super(context);
        this.mContext = context;
        this.data=data;
        this.mOnItemClickListener=onItemClickListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.view_bill_popue;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        rv_bill=findViewById(R.id.rv_bill);
        tv_cancel=findViewById(R.id.tv_cancel);
        initView();
    }

    private void initView() {
        rv_bill.setLayoutManager(new LinearLayoutManager(mContext));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.rv_divider));
        rv_bill.addItemDecoration(itemDecoration);
        initAdapter();
        rv_bill.setAdapter(stringAdapter);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initAdapter() {
        // The caller's callback runs first, then dismiss, so onItemClick always arrives before
        // onDismiss.
        stringAdapter = new StringAdapter(R.layout.item_popue, data);
        stringAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                mOnItemClickListener.onItemClick(adapter, view, position);
                dismiss();
            }
        });
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    /**
     * Left empty; the caller learns of the close from the overridden dismiss instead.
     */
    @Override
    protected void onDismiss() {

    }

    /**
     * The 800 is in millimetres (COMPLEX_UNIT_MM) and is converted to pixels for the current
     * display.
     */
    @Override
    protected int getMaxHeight() {
        //限制弹窗的最大高度
        return (int)DensityUtils.applyDimension(DensityUtils.COMPLEX_UNIT_MM, 800f, getContext());
    }

    public interface OnItemClickListener{
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
        void onDismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mOnItemClickListener.onDismiss();
    }

    /**
     * Binds each string to the tv_bill view of item_popue; the raw List parameter is handed
     * unchanged to the base adapter.
     */
    public class StringAdapter extends BaseQuickAdapter<String,BaseViewHolder>{

        public StringAdapter( @LayoutRes  int layoutResId, @Nullable  List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.tv_bill, item);
        }
    }
}
