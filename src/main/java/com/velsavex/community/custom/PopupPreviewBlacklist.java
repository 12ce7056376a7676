/*
 * Shows a centered popup that lists account entries from a JSON array, one row per entry, each
 * showing a name and role. The constructor copies the array into a list. onCreate binds the views
 * and builds the adapter over that same list. Tapping a row's name or role text stores that
 * entry's fields in shared preferences, chosen by its usertype, marks the user logged in, and
 * passes the click on to the caller's listener. Closing the popup sends onDismiss to the listener,
 * and the dismiss lifecycle hook sends onFinishDismiss.
 */
package com.velsavex.community.custom;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velsavex.community.R;
import com.velsavex.community.statics.UserType;
import com.velsavex.community.utils.SpUtil;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupPreviewBlacklist extends CenterPopupView {
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.rv_room)
    RecyclerView rvRoom;
    /**
     * The adapter is built over this exact list, so the click positions it reports index straight
     * into it.
     */
    List<JSONObject> list = new ArrayList<>();
    private RoomAdapter mRoomAdapter;
    private final Context mContext;
    private final OnItemClickListener mOnItemClickListener;
    private Unbinder unbinder;

    /**
     * A null data array throws NullPointerException at data.length().
     */
    public PopupPreviewBlacklist(Context context, JSONArray data, OnItemClickListener onItemClickListener) {
        super(context);
        this.mContext = context;
        this.mOnItemClickListener = onItemClickListener;
        // An element that is not a JSON object is logged and skipped, so the list can be shorter
        // than the array and row positions then differ from array indices.
        for (int i = 0; i < data.length(); i++) {
            try {
                list.add(data.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The binding class routes clicks on iv_close here through a debouncing listener.
     */
    @OnClick({R.id.iv_close})
    public void OnClick(View view) {
        if (view.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_preview_blacklist;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Must run before initView, because rvRoom is only assigned by this bind.
        unbinder = ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onShow() {
        super.onShow();

    }


    @Override
    protected void onDismiss() {
        // The listener's onFinishDismiss is reached only through this lifecycle hook, separate
        // from the onDismiss call made in dismiss().
        mOnItemClickListener.onFinishDismiss();
    }

    @Override
    public void dismiss() {
        // super.dismiss() is called before the listener hears onDismiss.
        super.dismiss();
        mOnItemClickListener.onDismiss();
    }

    private void initView() {
        rvRoom.setLayoutManager(new LinearLayoutManager(mContext));
        initAdapter();
        rvRoom.setAdapter(mRoomAdapter);
    }

    private void initAdapter() {
        mRoomAdapter = new RoomAdapter(R.layout.item_room, list);
        // Fires only for the tv_name and txt_role views that convert registers with
        // addOnClickListener.
        mRoomAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    JSONObject room = list.get(position);
                    // Each getString and getInt throws JSONException when its key is missing, so a
                    // short entry can leave only some of the keys written.
                    if (room.getString("usertype").equals("2")) {
                        SpUtil.putString(getContext(), "unitid", room.getString("unitid"));
                        SpUtil.putString(getContext(), "roomname", room.getString("roomname"));
                        SpUtil.putString(getContext(), "usertype", room.getString("usertype"));
                        SpUtil.putString(getContext(), "name", room.getString("name"));
                        SpUtil.putInt(getContext(), "uniq_id", room.getInt("uniq_id"));
                        // district_uniq_id is written with the same uniq_id value as the line
                        // above.
                        SpUtil.putInt(getContext(), "district_uniq_id", room.getInt("uniq_id"));
                        SpUtil.putString(getContext(), "loginStatus", "2");
                        SpUtil.putBoolean(getContext(), "isLogin", true);
                    } else if (room.getString("usertype").equals("13")) {
                        SpUtil.putInt(getContext(), "staff_type_id", room.getInt("staff_type_id"));
                        SpUtil.putString(getContext(), "staff_type_name", room.getString("staff_type_name"));
                        SpUtil.putString(getContext(), "staff_state", room.getString("staff_state"));
                        SpUtil.putString(getContext(), "name", room.getString("name"));
                        SpUtil.putInt(getContext(), "staff_id", room.getInt("staff_id"));
                        SpUtil.putString(getContext(), "loginStatus", "13");
                        SpUtil.putBoolean(getContext(), "isLogin", true);
                    } else {
                        SpUtil.putString(getContext(), "unitid", room.getString("unitid"));
                        SpUtil.putString(getContext(), "roomname", room.getString("roomname"));
                        SpUtil.putString(getContext(), "usertype", room.getString("usertype"));
                        SpUtil.putString(getContext(), "name", room.getString("name"));
                        SpUtil.putInt(getContext(), "uniq_id", room.getInt("uniq_id"));
                        SpUtil.putInt(getContext(), "district_uniq_id", room.getInt("uniq_id"));
                        SpUtil.putString(getContext(), "loginStatus", "0");
                        SpUtil.putBoolean(getContext(), "isLogin", true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSONException, so the listener is told of the click whether or
                // not the preferences were fully written.
                mOnItemClickListener.onItemChildClick(adapter, view, position);
            }
        });
        // Whole-row taps are only forwarded and write nothing to preferences.
        mRoomAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                mOnItemClickListener.onItemClick(adapter, view, position);
            }
        });
    }

    /**
     * An inner class, so each adapter holds a reference to its popup.
     */
    public class RoomAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        public RoomAdapter(int layoutResId, List<JSONObject> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            // Both views must be registered here for the child-click listener in initAdapter to
            // receive them.
            helper.addOnClickListener(R.id.tv_name, R.id.txt_role);
            try {

                String usertype = item.getString("usertype");
                if (usertype.equals("2")) {
                    // uniq_id is read but not shown, yet a missing key still throws and stops this
                    // row from being filled.
                    String uniq_id = item.getString("uniq_id");
                    String unitid = item.getString("unitid");
                    String roomname = item.getString("roomname");
                    // The two values are joined with no separator, so unitid "3-1" and roomname
                    // "502" display as "3-1502".
                    helper.setText(R.id.tv_name, unitid + roomname);
                    helper.setText(R.id.txt_role, UserType.getRoleText(usertype));
                    helper.setVisible(R.id.txt_role, true);
                } else if (usertype.equals("13")) {
                    String staff_id = item.getString("staff_id");
                    String staff_type_name = item.getString("staff_type_name");
                    helper.setText(R.id.tv_name, "物业服务：" + staff_type_name);
                    helper.setText(R.id.txt_role, UserType.getRoleText(usertype));
                    helper.setVisible(R.id.txt_role, true);
                } else {
                    String role = UserType.getRoleText(usertype);
                    helper.setText(R.id.tv_name, role);
                    helper.setText(R.id.txt_role, "");
                    helper.setVisible(R.id.txt_role, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public interface OnItemClickListener {

        void onSubmitClick(String remark);

        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

        void onFinishDismiss();

        void onDismiss();

        void onItemClick(BaseQuickAdapter adapter, View view, int position);

    }

}
