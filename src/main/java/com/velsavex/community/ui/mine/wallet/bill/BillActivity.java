/*
 * The first load asks for an empty month, which returns the full bill list and refills the months
 * the header popup offers. Picking a month from that popup loads only that month into the same
 * adapter and leaves the months list as it was. Requests go through EasyHttp with the stored token
 * as a bearer header and MyTokenInterceptor attached. On an error, the server's message is shown
 * when the HTTP error body carries one; otherwise a failure text with the code is shown.
 */
package com.velsavex.community.ui.mine.wallet.bill;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.velsavex.community.R;
import com.velsavex.community.adapter.BillAdapter;
import com.velsavex.community.base.BaseActivity;
import com.velsavex.community.bean.BillBean;
import com.velsavex.community.custom.ChooseStringPopup;
import com.velsavex.community.interceptor.MyTokenInterceptor;
import com.velsavex.community.statics.SharepreferenceString;
import com.velsavex.community.utils.SpUtil;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * 账单: the person's bills by month. A month's header offers the months of the full list; the
 * chosen one is loaded on its own.
 */
public class BillActivity extends BaseActivity {

    @BindView(R.id.rv_bill_month)
    RecyclerView rvBillMonth;
    /**
     * Starts empty; each successful load replaces all of its data through setNewData.
     */
    private BillAdapter billAdapter;
    /** query_month of every month in the full list, offered by the month header. */
    private List<String> months = new ArrayList<>();
    /**
     * Holds only the latest request; each getBill call overwrites it.
     */
    private Disposable getBillDisposable;
    /**
     * One interceptor instance is reused for every request from this screen.
     */
    private MyTokenInterceptor mti = new MyTokenInterceptor();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bill;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rvBillMonth.setLayoutManager(new LinearLayoutManager(this));
        billAdapter = new BillAdapter(this, R.layout.item_bill, new ArrayList<>());
        billAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the month header opens the popup; other child clicks are ignored.
                if (view.getId() == R.id.ly_time) {
                    showMonths();
                }
            }
        });
        rvBillMonth.setAdapter(billAdapter);
        // An empty month gives the full list, which also fills months for the popup.
        getBill("");
    }

    @OnClick(R.id.iv_back)
    public void OnClick(View view) {
        finish();
    }

    private void showMonths() {
        // The popup shows the live months list, so choosing position 1 loads the second
        // query_month from the last full load.
        new XPopup.Builder(this).asCustom(new ChooseStringPopup(this, months, new ChooseStringPopup.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                getBill(months.get(position));
            }

            @Override
            public void onDismiss() {
            }
        })).show();
    }

    /**
     * Loads the bills of one month ("yyyy-MM"), or of every month when month is "".
     */
    public void getBill(String month) {
        JSONObject json = new JSONObject();
        try {
            // A missing person id, like a missing token, is sent as an empty string.
            json.put("personid", SpUtil.getString(getApplication(), SharepreferenceString.PERSONID, ""));
            json.put("month", month);
        } catch (JSONException e) {
            // put with a non-null key and a String value does not throw, so this catch does not
            // run with these fixed keys.
            e.printStackTrace();
        }
        getBillDisposable = EasyHttp.post("/facex/api/v2/customer/bills")
                .headers("Authorization", "Bearer " + SpUtil.getString(getApplication(), "token", ""))
                .addInterceptor(mti)
                .upJson(json.toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        // HTTP errors other than 502 and 404 are read for a JSON message. 502, 404
                        // and non-HTTP failures fall through to the generic text.
                        if (e.getCause() instanceof HttpException && e.getCode() != 502 && e.getCode() != 404) {
                            HttpException httpException = (HttpException) e.getCause();
                            try {
                                // The error body is read once here; any failure to read or parse
                                // it is only printed, and no toast is shown.
                                String errorJson = httpException.response().errorBody().string();
                                ToastUtils.show(new JSONObject(errorJson).getString("message"));
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        } else {
                            // The text "获取账单失败" (could not get bills) is followed directly by the
                            // code and message, so a 404 shows 获取账单失败404 plus the message.
                            ToastUtils.show("获取账单失败" + e.getCode() + e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject data = new JSONObject(s);
                            // "0" means success. A missing status makes getString throw into the
                            // catch below, and no toast is shown.
                            if (data.getString("status").equals("0")) {
                                // A missing data key reads as "[]", so Gson returns an empty list
                                // and the adapter is cleared.
                                List<BillBean> bills = new Gson().fromJson(data.optString("data", "[]"),
                                        new TypeToken<List<BillBean>>() {}.getType());
                                // Only a full load rebuilds months, so loading a single month
                                // keeps the whole list in the popup.
                                if (month.isEmpty()) {
                                    months.clear();
                                    for (BillBean bill : bills) {
                                        months.add(bill.getQuery_month());
                                    }
                                }
                                // Replaces the list shown; a single month's load shows only that
                                // month.
                                billAdapter.setNewData(bills);
                            } else {
                                ToastUtils.show(data.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
