/*
 * Shows the user's cards in a pull-to-refresh list and lets the user unbind any card after
 * confirming in a dialog. onCreate fetches the list once, and each pull fetches it again. A
 * status-0 reply becomes a new list of CardBean objects, which is handed to a newly built
 * CardAdapter. Tapping a child view in a row opens a dialog whose confirm button sends a DELETE
 * for that card's id; on status 0 the row is removed from the shared cardBeanList. Both requests
 * keep their Disposable so onDestroy can cancel any still running.
 */
package com.velsavex.community.ui.mine.card;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.toast.ToastUtils;
import com.velsavex.community.R;
import com.velsavex.community.adapter.CardAdapter;
import com.velsavex.community.base.BaseActivity;
import com.velsavex.community.bean.CardBean;
import com.velsavex.community.interceptor.MyTokenInterceptor;
import com.velsavex.community.statics.SharepreferenceString;
import com.velsavex.community.utils.SpUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class CardActivity extends BaseActivity implements OnRefreshListener {
    private SmartRefreshLayout sl_card;
    private RecyclerView rv_card;
    /**
     * Scratch holder for the card being parsed; each array element gets a new instance, and that
     * instance is then added to the list.
     */
    private CardBean cardBean;
    private CardAdapter cardAdapter;
    private MyTokenInterceptor mti = new MyTokenInterceptor();
    /**
     * Shared by the fetch callback, the row click listener and unBind. Each status-0 fetch
     * replaces it with a new list, and the adapter built right after wraps that same list.
     */
    private List<CardBean> cardBeanList = new ArrayList<>();
    /**
     * Only the most recently started request of each kind is held here, because a new call
     * overwrites the field.
     */
    private Disposable getCardInfoDisposable, unbindDisposable;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing after super.onDestroy stops RxJava from delivering a late reply to callbacks
        // that touch this activity's views.
        if (getCardInfoDisposable != null) {
            getCardInfoDisposable.dispose();
        }
        if (unbindDisposable != null) {
            unbindDisposable.dispose();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The list is emptied before reloading, and the adapter showing it told so. A successful
        // load with status 0 then assigns a fresh list in place of this one.
        if(cardBeanList.size() != 0) {
            // A non-empty list can only come from a status-0 load, and that load also created
            // cardAdapter, so the adapter is set whenever this branch runs.
            cardBeanList.clear();
            cardAdapter.notifyDataSetChanged();
        }
        getCardInfo();
    }

    /**
     * Bound to iv_back through CardActivity_ViewBinding. The switch handles only that id and
     * closes the screen.
     */
    @OnClick(R.id.iv_back)
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void initView() {
        sl_card = findViewById(R.id.sl_card);
        rv_card = findViewById(R.id.rv_card);
    }

    private void initData() {
        getCardInfo();

        // The pull listener is attached after the first fetch has started. Each pull calls
        // getCardInfo again, and whichever callback ends that request stops the spinner.
        sl_card.setOnRefreshListener(this);
    }

    /**
     * Sends a GET with the bearer token and the stored phone number. Every outcome stops the
     * refresh spinner: onError does it, a non-zero status or bad JSON does it in onSuccess, and a
     * status-0 reply does it through getCardInfoSuccess.
     */
    public void getCardInfo() {
        getCardInfoDisposable = EasyHttp.get("/facex/api/v2/user/cardbag/cards")
                .headers("Authorization", "Bearer " + SpUtil.getString(getApplication(), "token", ""))
                .addInterceptor(mti)
                .params("phone", SpUtil.getString(getApplication(), SharepreferenceString.PHONE, ""))
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        sl_card.finishRefresh();
                        // An HTTP error other than 502 or 404 is expected to carry a JSON body
                        // with a message, and that message is toasted. If the body cannot be read
                        // or parsed, only a stack trace is printed. Every other failure toasts the
                        // failure text, the code and the exception message; a 404, for example,
                        // shows the text followed by 404.
                        if (e.getCause() instanceof HttpException && e.getCode() != 502 && e.getCode() != 404) {
                            HttpException httpException = (HttpException) e.getCause();
                            try {
                                String errorInfo = httpException.response().errorBody()
                                        .string();
                                JSONObject jsonObject = new JSONObject(errorInfo);
                                ToastUtils.show(jsonObject.getString("message"));
                            }catch (Exception exception) {
                                exception.printStackTrace();

                            }
                        }else {
                            ToastUtils.show("获取失败"+e.getCode()+e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int status = jsonObject.getInt("status");
                            if (status == 0) {
                                // optJSONArray yields null when data is missing or is not an
                                // array. The list then stays empty, and the adapter's empty view
                                // is shown.
                                JSONArray dataArray = jsonObject.optJSONArray("data");
                                cardBeanList = new ArrayList<>();
                                if (dataArray != null) {
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject card = dataArray.getJSONObject(i);
                                        cardBean = new CardBean();
                                        // Each element must carry card_id, card_type and
                                        // created_at. A missing key throws a JSONException, and
                                        // the catch below then shows a plain failure toast instead
                                        // of showing the cards.
                                        cardBean.setCard_id(card.getString("card_id"));
                                        cardBean.setCard_type(card.getString("card_type"));
                                        cardBean.setCreated_at(card.getString("created_at"));
                                        cardBeanList.add(cardBean);
                                    }
                                }
                                getCardInfoSuccess();
                            } else {
                                sl_card.finishRefresh();
                                // A non-zero status is shown as the failure text followed by the
                                // status number and the server's message.
                                ToastUtils.show("获取失败"+status+jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            sl_card.finishRefresh();
                            ToastUtils.show("获取失败");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Runs after each status-0 load. It rebuilds the layout manager, the adapter, the empty view
     * and the click listener, so the RecyclerView always shows the list assigned by the latest
     * load.
     */
    private void getCardInfoSuccess() {
        sl_card.finishRefresh();
        cardAdapter = new CardAdapter(R.layout.item_card, cardBeanList);
        rv_card.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_card.setAdapter(cardAdapter);
        // The no-card layout is inflated without a parent and set as the empty view, so the
        // adapter shows it whenever cardBeanList has no entries.
        View cardNodata = LayoutInflater.from(this).inflate(R.layout.view_nocard, null);
        cardAdapter.setEmptyView(cardNodata);
        // BaseQuickAdapter calls this for child views that CardAdapter registers for clicks.
        // position indexes cardBeanList, which is the adapter's own data.
        cardAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (cardBeanList.size() != 0){
                    cardDialogShow(cardBeanList.get(position).getCard_id(),position);
                }
            }
        });
    }


    /**
     * Sends a DELETE to the card's path with the bearer token. Errors are reported the same way as
     * in getCardInfo, except that there is no spinner to stop. A non-zero status or unparsable
     * reply changes nothing on screen.
     */
    public void unBind(String id, int position) {

        unbindDisposable = EasyHttp.delete("/facex/api/v2/user/cardbag/cards/" + id)
                .headers("Authorization", "Bearer " + SpUtil.getString(getApplication(), "token", ""))
                .addInterceptor(mti)
                .params("openid", SpUtil.getString(getApplication(), SharepreferenceString.PHONE, ""))
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        if (e.getCause() instanceof HttpException && e.getCode() != 502 && e.getCode() != 404) {
                            HttpException httpException = (HttpException) e.getCause();
                            try {
                                String errorInfo = httpException.response().errorBody()
                                        .string();
                                JSONObject jsonObject = new JSONObject(errorInfo);
                                ToastUtils.show(jsonObject.getString("message"));
                            }catch (Exception exception) {
                                exception.printStackTrace();

                            }
                        }else {
                            ToastUtils.show("解绑失败"+e.getCode()+e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int status = jsonObject.getInt("status");
                            if (status == 0) {
                                ToastUtils.show("解绑成功");
                                // position is the index captured when the dialog opened. Passing
                                // the same list to setNewData makes the adapter redraw without the
                                // removed card.
                                cardBeanList.remove(position);
                                cardAdapter.setNewData(cardBeanList);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Confirms before unbinding. The background is made transparent only after show(), because
     * getWindow is read from the dialog that show() returns. Cancel only dismisses the dialog;
     * confirm dismisses it and then calls unBind with the id and position from the tapped row.
     */
    public void cardDialogShow(String id, int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_unbindcard, null);

        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_comfirm = view.findViewById(R.id.tv_comfirm);

        dialog.setView(view);
        final AlertDialog dia = dialog.show();
        Window window = dia.getWindow();
        // 在显示对话框之后，再设置样式
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tv_cancel.setOnClickListener(v -> dia.dismiss());
        tv_comfirm.setOnClickListener(v -> {
            dia.dismiss();
            unBind(id, position);
        });
    }
}
