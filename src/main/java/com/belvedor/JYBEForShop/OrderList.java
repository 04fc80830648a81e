/*
 * Shows a paged list of orders for the stored user id, fetched from a server endpoint, and opens
 * an order's detail screen on tap. GetData posts the current pageindex, state filter and page
 * size; the reply reaches action, which merges it into the off-screen one of two OrderListModel
 * buffers and posts a message to UIHandler. On the UI thread the handler points userIndex at that
 * buffer, refreshes the adapter and shows the more-orders footer only while page is below total. A
 * broadcast receiver reloads page one on new orders and relays no-connection and kicked-off events
 * as notice text.
 */
package com.belvedor.JYBEForShop;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvedor.Model.OrderListModel;
import com.belvedor.Model.SimpleOrderModel;
import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;
import com.belvedor.util.HJAppConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类是我的订单列表。
 */
public class OrderList extends HjActivity implements HttpRequestListener {

    private static final String TAG = "OrderList";
    ProgressDialog progressDialog = null;//dialog，提交数据时候显示
    ListView orderListView = null;//订单列表
    ListViewAdapter mSchedule = null;//listview适配器
    private UIHandler hander = new UIHandler();
    private Button btnBack;
    private Button refreshBtn = null;
    /**
     * Page sent with the next request. action overwrites it twice: first with the page the reply
     * names, then with the page count of the merged list. The footer, refresh button, item click
     * and new-order broadcast each set it again before a request.
     */
    private int pageindex = 1;//要获取的页数
    /**
     * State filter sent with each list request; it stays -1 unless the launching intent carries
     * extras, in which case it takes their state value.
     */
    private String State ="-1";
    private String todayString = "0";
    /**
     * Rows per page; action also divides by it to place a page's rows and to recompute the page
     * count.
     */
    private int pageSize = 20;//每页获取的数据数

    private HttpManager httpManager;

    /**
     * orderID is sent by OkOrder and reopened in AddOrder after the update reply; selectIndex
     * picks the row that the success branch marks with state 3.
     */
    protected String orderID;
    protected int selectIndex;

    /**
     * 订单列表实体类，两个缓冲交替使用
     */
    private OrderListModel[] orderListModel;
    /**
     * In the shown code only the SET_ORDER_LIST_ONLY branch assigns it, after a list reply is
     * merged; getCount and getView read rows through it.
     */
    public int userIndex = 0; //当前显示的列表缓冲编号
    /**
     * Set from the reply's total and stored on the buffer; the footer logic compares it with the
     * buffer's page count, so more pages remain while page is below it.
     */
    private int total;//所有分页总数量
    /**
     * Index of the buffer that action fills; the handler copies it into userIndex to make the new
     * list visible.
     */
    private int nowIndex;
    /**
     * False while a footer-triggered page request is outstanding, so further footer taps are
     * ignored until the handler resets it.
     */
    private boolean isMoreOrderViewClick = true;
    private UpdateReceiver updateReceiver;
    private TextView tvNotice;
    /**
     * Loading overlay shown at start and on refresh, and hidden by the list-reply branch of the
     * handler.
     */
    private RelativeLayout downloadRelativeLayout;
    private View footView;//加载更多订单填充的view
    private TextView more_order_tv;
    private ProgressBar more_order_pb;
    private LayoutInflater inflater;
    /**
     * 初始化控件
     */
    private void initUI(){
        // Sets the layout, so every findViewById in onCreate depends on initUI having run first.
        setContentView(R.layout.orderlist);
        tvNotice = (TextView) findViewById(R.id.tv_error);
        // Tapping the error notice opens Login with relogin set to 1; the handler makes the notice
        // visible for no-connection and kicked-off messages.
        tvNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent notificationIntent = new Intent(OrderList.this,Login.class);
                notificationIntent.putExtra("relogin", "1");
                startActivity(notificationIntent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flag on the shared app object that stays true from creation until onDestroy clears it.
        app.orderListRun = true;
        // One receiver is registered for four actions and unregistered in onDestroy; onReceive
        // acts on NEW_ORDER_FLUSH, NO_CONNECT and KICK_DOWN.
        updateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter(
                HJAppConfig.NEW_ORDER_FLUSH);
        registerReceiver(updateReceiver, filter);
        filter = new IntentFilter(HJAppConfig.NO_CONNECT);
        registerReceiver(updateReceiver, filter);
        filter = new IntentFilter(HJAppConfig.NET_ERROR);
        registerReceiver(updateReceiver, filter);
        filter = new IntentFilter(HJAppConfig.KICK_DOWN);
        registerReceiver(updateReceiver, filter);
        // A user id of 0 sends the user to Login and closes this screen.
        if (app.userInfo.userId.equals("0")){
            Intent intent = new Intent(OrderList.this, Login.class);
            startActivity(intent);
            finish();
        }
        initUI();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            State = bundle.getString("state");
        }

        downloadRelativeLayout = (RelativeLayout) findViewById(R.id.orderlist_loadingdata_ll);
        // Both buffers exist before the adapter is attached, so getCount always has a model to
        // read; action fills one while the adapter reads the other.
        orderListModel = new OrderListModel[2];
        orderListModel[0] = new OrderListModel();
        orderListModel[1] = new OrderListModel();

        inflater = LayoutInflater.from(OrderList.this);
        // The footer is inflated without a parent and added before setAdapter, an order older
        // Android versions require for addFooterView.
        footView = inflater.inflate(R.layout.more_order_view, null);
        more_order_pb = (ProgressBar) footView.findViewById(R.id.more_order_ProgressBar);
        more_order_tv = (TextView) footView.findViewById(R.id.more_order_textview);
        orderListView = (ListView) findViewById(R.id.order_listview);
        orderListView.addFooterView(footView);
        btnBack = (Button) findViewById(R.id.title_bar_back_btn);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restarts MainActivity when the app flag says it is not running, so leaving the
                // list does not close the app outright; onKeyDown does the same for the back key.
                if (!app.mainRun){
                    app.mainRun = true;
                    Intent intent = new Intent(getApplication(), MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
        /**
         * 点击更多订单
         */
        View.OnClickListener oclMoreBt = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a second page request while one is in flight; the flag is reset
                // when a list reply or an error is handled.
                if (!isMoreOrderViewClick) {
                    Log.v(TAG, "isMoreOrderViewClick is false");
                    return;
                }
                // Asks for the next page only while the shown buffer's page count is below total;
                // e.g. page 2 of total 3 requests page 3, while page 3 of 3 does nothing.
                if (orderListModel[userIndex].getPage() < orderListModel[userIndex].getTotal()){
                    more_order_pb.setVisibility(View.VISIBLE);
                    more_order_tv.setVisibility(View.GONE);
                    isMoreOrderViewClick = false;
                    pageindex = orderListModel[userIndex].getPage() + 1;
                    isMoreOrderViewClick = false;
                    GetData();
                }
            }
        };
        footView.setOnClickListener(oclMoreBt);
        refreshBtn = (Button) findViewById(R.id.orderlist_btn_refresh);
        Log.e(TAG,"在运行");
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh asks for page one; action then starts the spare buffer empty instead of
                // copying the shown rows, so the list shrinks back to the first page.
                downloadRelativeLayout.setVisibility(View.VISIBLE);
                pageindex = 1;
                GetData();
            }
        });
        downloadRelativeLayout.setVisibility(View.VISIBLE);
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                Log.v(TAG, "setOnItemClickListener position:" + position);
                // The footer's position equals the list size, so only positions within the list
                // open an order.
                if (orderListModel != null && position < orderListModel[userIndex].list.size()) {//如果当前列表不为空，打开订单详情页面
                    Intent intent = new Intent(OrderList.this, AddOrder.class);
                    intent.putExtra("orderid",
                            orderListModel[userIndex].list.get(position).getOrderId());
                    startActivity(intent);
                    // Sets pageindex to the 1-based page holding the tapped row, so the GetData in
                    // onResume on return reloads that page; e.g. position 25 with pageSize 20
                    // gives 25 / 20 = 1, then 2.
                    pageindex = position / pageSize;
                    pageindex++;
                }
            }
        });
        //listview和适配器绑定
        mSchedule = new ListViewAdapter();
        orderListView.setAdapter(mSchedule);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including the first after onCreate, sends a list request with whatever
        // pageindex holds, which is 1 on first start.
        GetData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; the running flag on the app object is cleared with
        // it.
        unregisterReceiver(updateReceiver);
        app.orderListRun = false;
    }

    /**
     * Reads rows straight from the buffer at userIndex, so a buffer swap plus notifyDataSetChanged
     * is all it takes to show a new list; getItem and getItemId return placeholders.
     */
    class ListViewAdapter extends BaseAdapter {//listview适配器

        LayoutInflater inflater = null;

        public ListViewAdapter() {

        }

        @Override
        public int getCount() {
            return orderListModel[userIndex].list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        /**
         * Ignores its index and only redraws the list.
         */
        public void toggle(int index) {
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolderEdit holder;
            // Inflates a row and caches its views in a ViewHolderEdit only when no recycled view
            // is given; recycled rows reuse the holder from their tag.
            if (convertView == null) {
                if (inflater == null) {
                    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                convertView = inflater.inflate(R.layout.orderlistitem, null);

                holder = new ViewHolderEdit();
                holder.back = (LinearLayout)convertView.findViewById(R.id.linearLayout10);
                holder.shopnameTextView = (TextView) convertView.findViewById(R.id.orderitem_shopname);
                holder.addressTextView = (TextView) convertView.findViewById(R.id.orderitem_address);
                holder.ordertimeTextView = (TextView) convertView.findViewById(R.id.orderitem_ordertime);
                holder.orderidTextView = (TextView) convertView.findViewById(R.id.orderitem_orderid);
                holder.orderstatusTextView = (TextView) convertView.findViewById(R.id.orderitem_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderEdit) convertView.getTag();
            }
            String result ="";
            SimpleOrderModel orderData = orderListModel[userIndex].list.get(position);
            holder.shopnameTextView.setText(orderData.getShopName());
            holder.addressTextView.setText(orderData.getAddress());
            holder.orderidTextView.setText("订单编号:" + orderData.getOrderId());
            // The label is a prefix from getIsShopSet plus a suffix from getState, and every path
            // sets a background, so a recycled row never keeps an earlier order's colour. Only
            // prefix 0 makes the row red; the state switch then turns it white for 3 or grey for
            // 4, 5, 6 and unknown states, while 0, 1, 2 and 7 keep it. E.g. isShopSet 0 with state
            // 1 stays red; isShopSet 0 with state 5 turns grey.
            switch (orderData.getIsShopSet()) {
                case 0:
                    result = "未接受-";
                    holder.back.setBackgroundColor(Color.RED);
                    break;
                case 1:
                    result = "已接受-";
                    holder.back.setBackgroundColor(Color.WHITE);
                    break;
                case 2:
                    result = "已拒绝-";
                    holder.back.setBackgroundColor(Color.WHITE);
                    break;
                default:
                    result = "未知-";
                    holder.back.setBackgroundColor(Color.WHITE);
                    break;
            }
            switch (orderData.getState()) {
                case 0:
                    result += "未审核";
                    break;
                case 1:
                    result += "等待审核";
                    break;
                case 2:
                    result += "审核通过";
                    break;
                case 3:
                    result += "处理成功";
                    holder.back.setBackgroundColor(Color.WHITE);
                    break;
                case 4:
                    result += "处理失败";
                    holder.back.setBackgroundColor(Color.rgb(212, 212, 212));
                    break;
                case 5:
                    result += "订单取消";
                    holder.back.setBackgroundColor(Color.rgb(212,212,212));
                    break;
                case 6:
                    result += "订单失效";
                    holder.back.setBackgroundColor(Color.rgb(212,212,212));
                    break;
                case 7:
                    result += "已经调度";
                    break;
                default:
                    result += "处理失败";
                    holder.back.setBackgroundColor(Color.rgb(212, 212, 212));
                    break;
            }
            holder.orderstatusTextView.setText(result);
            holder.ordertimeTextView.setText(orderData.getAddtime());
            return convertView;
        }
    }

    /**
     * Builds the list request from the stored user id, pageindex, State and pageSize and posts it;
     * the trailing 0 matches the threadType 0 branch in action that parses list replies.
     */
    public void GetData(){//从网络获取数据
        Log.v(TAG, "连接网络获取数据开始");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("did", OtherManager.getUserInfo(this).userId);
        params.put("pageindex", String.valueOf(pageindex));
        params.put("state", State);
        params.put("pagesize", String.valueOf(pageSize));
        httpManager = new HttpManager(this, this,
                "APP/shop/GetOrderListByUserId.aspx?", params,
                2, 0);
        httpManager.postRequest();
    }

    /**
     * Shows a blocking progress dialog and posts state 3 for orderID; the trailing 1 routes the
     * reply to the non-list branch of action, and the update branches of the handler dismiss the
     * dialog.
     */
    public void OkOrder() {
        progressDialog = ProgressDialog.show(this, "", "更新订单中，请稍后...");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("state", "3");
        params.put("orderid", orderID);

        httpManager = new HttpManager(this, this,
                "/App/shop/SaveOrderState.aspx?", params,
                2, 1);
        httpManager.postRequest();
    }

    @Override
    public void action(int type, Object object, int threadType) {
        Message msg = new Message();
        JSONObject jsonObject = null;
        if (type == EVENT_GET_DATA_SUCCESS) {
            String strResult = (String) object;
            try {
                jsonObject = new JSONObject(strResult);
                if (threadType == 0) {
                    JSONArray ja = null;
                    Log.v(TAG, "new JSONObject");
                    // page and total arrive as strings and are parsed to int; pageindex here is
                    // the page the server returned, used below to place its rows.
                    pageindex = Integer.parseInt(jsonObject.getString("page"));
                    total = Integer.parseInt(jsonObject.getString("total"));
                    int j = 0;
                    nowIndex = userIndex;
                    // Every page goes into the buffer not on screen, so the adapter keeps
                    // showing the old list until the handler swaps userIndex; a later page is
                    // merged into a copy of the shown rows.
                    // Flips 0 to 1 and 1 to 0; only two buffers exist, so nowIndex is always
                    // the one userIndex does not point at.
                    nowIndex = nowIndex == 1 ? 0 : 1;
                    orderListModel[nowIndex].list.clear();
                    // For page one the spare buffer stays empty, so a first page replaces the
                    // whole list; for a later page the shown rows are copied in first.
                    if (pageindex != 1) {
                        orderListModel[nowIndex].list.addAll(orderListModel[userIndex].list);
                    }
                    if (orderListModel[nowIndex].list.size() > 0) {
                        // j is the first slot of the returned page, and rows already held for that
                        // page are removed so the reply replaces them. With 40 rows shown and page
                        // 2, j = 20 and rows 39 down to 20 go; with page 3 and 40 rows, j = 40 is
                        // not below the size, so nothing is removed.
                        j = (pageindex - 1) * pageSize;
                        if (orderListModel[nowIndex].list.size() > j) {
                            int maxPage = (pageindex - 1) * pageSize + pageSize;
                            // Caps the end at the list size when the page is only partly held;
                            // e.g. 27 rows and page 2 give 40, capped to 27.
                            maxPage = maxPage > orderListModel[nowIndex].list.size() ? orderListModel[nowIndex].list.size() : maxPage;
                            // Removing from the top index downward keeps each lower index pointing
                            // at the same row while the loop runs.
                            for (int i = maxPage - 1; i >= j; i--) {//移除重复页面
                                orderListModel[nowIndex].list.remove(i);
                            }
                        }
                    }
                    ja = jsonObject.getJSONArray("orderlist");
                    orderListModel[nowIndex].setTotal(total);
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject orderItem = ja.getJSONObject(i);
                        SimpleOrderModel orderData = new SimpleOrderModel(orderItem);
                        // Inserting at j puts the new rows into the slots the removed rows held,
                        // ahead of any rows from later pages.
                        orderListModel[nowIndex].list.add(j, orderData);
                        j++;
                    }

                    // The stored page is recomputed as the ceiling of rows over pageSize, not
                    // taken from the reply: 47 rows give 47 / 20 = 2 with remainder 7, so page 3.
                    pageindex = orderListModel[nowIndex].list.size() / pageSize;
                    if (orderListModel[nowIndex].list.size() % pageSize != 0) {
                        pageindex++;
                    }
                    orderListModel[nowIndex].setPage(pageindex);

                    // The spare buffer is filled on the network callback thread; the buffer is
                    // swapped and the adapter notified later on the UI thread.
                    msg.what = UIHandler.SET_ORDER_LIST_ONLY;
                    if (OtherManager.DEBUG)
                        Log.v(TAG, "hander.sendMessage:SET_ORDER_LIST_ONLY");
                } else {
                    // For an update reply, a state field of 1 means success; any other value is
                    // treated as failure.
                    if (jsonObject.getInt("state") == 1) {
                        msg.what = UIHandler.UPDATE_ORDER_SCUESS;
                    }else {
                        msg.what = UIHandler.UPDATE_ORDER_FAILD;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = UIHandler.NET_ERROR;
            }
        }else {
            msg.what = UIHandler.NET_ERROR;
        }
        // hander was created with the constructing thread's looper, the main thread for an
        // Activity, so handleMessage runs there.
        hander.sendMessage(msg);
    }

    /**
     * Applies reply and broadcast results to the views on the main thread; the constants are the
     * message codes sent by action and UpdateReceiver.
     */
    private class UIHandler extends Handler {
        public static final int NET_ERROR = -1;
        public static final int UPDATE_ORDER_FAILD = -2;//更新订单状态失败
        public static final int UPDATE_ORDER_SCUESS = 4;//更新订单状态成功
        static final int SET_ORDER_LIST_ONLY = 2;
        public static final int NO_NET_CONNECT = -3;
        public static final int KICK_DOWN = -4;// 用户的手机号码在其他地方登陆
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // An error restores the footer's text and re-enables it, but leaves the shown list
                // as it was.
                case NET_ERROR:
                    Toast.makeText(OrderList.this, "数据或网络错误", 5).show();
                    more_order_pb.setVisibility(View.GONE);
                    more_order_tv.setVisibility(View.VISIBLE);
                    isMoreOrderViewClick = true;
                    break;
                case UPDATE_ORDER_FAILD:
                    // Both update branches dismiss the dialog OkOrder opened and then open
                    // AddOrder for orderID.
                    progressDialog.dismiss();
                    Toast.makeText(OrderList.this, "更新订单失败！", 5).show();
                    Intent intent2 = new Intent(OrderList.this,AddOrder.class);
                    intent2.putExtra("orderid", orderID);
                    startActivity(intent2);
                    break;
                case UPDATE_ORDER_SCUESS://更新订单状态成功
                    progressDialog.dismiss();
                    // The shared order count is decremented but never below zero; the row at
                    // selectIndex in the shown buffer is then marked state 3 and redrawn.
                    if (app.OrderCount>0)
                        app.OrderCount--;
                    orderListModel[userIndex].list.get(selectIndex).setState(3);
                    mSchedule.notifyDataSetChanged();
                    Toast.makeText(OrderList.this, "更新订单成功！", 5).show();
                    Intent intent = new Intent(OrderList.this,AddOrder.class);
                    intent.putExtra("orderid", orderID);
                    startActivity(intent);
                    break;
                case SET_ORDER_LIST_ONLY:
                    downloadRelativeLayout.setVisibility(View.GONE);
                    Log.v(TAG, "ShopList.this.progressDialog.cancel()");
                    if (orderListModel != null) {
                        Log.v(TAG, "ShopList.this.shopListModel != null");
                        // The swap happens here, on the UI thread, so a reload only becomes
                        // visible once it has fully parsed; the adapter is notified after it.
                        userIndex = nowIndex;
                        mSchedule.notifyDataSetChanged();
                        more_order_pb.setVisibility(View.GONE);
                        more_order_tv.setVisibility(View.VISIBLE);
                        int page = orderListModel[userIndex].getPage();
                        int total = orderListModel[userIndex].getTotal();
                        // Hides the footer once the merged page count reaches total, e.g. page 3
                        // of total 3; below that it stays visible for another tap.
                        if (page >= total) {
                            footView.setVisibility(View.GONE);
                            Log.v(TAG, "shopListView.removeFooterView");
                        } else
                            footView.setVisibility(View.VISIBLE);
                        // Re-enables the footer after a list reply; a NET_ERROR does the same.
                        isMoreOrderViewClick = true;
                        Log.v(TAG, "case SET_SHOP_LIST end");
                    } else
                        OtherManager.Toast(OrderList.this, "获取数据失败");
                    break;
                case UIHandler.NO_NET_CONNECT:
                    tvNotice.setVisibility(View.VISIBLE);
                    tvNotice.setText("没有网络连接！网络暂时不可用");
                    break;
                case UIHandler.KICK_DOWN:
                    tvNotice.setVisibility(View.VISIBLE);
                    tvNotice.setText("您在其他地方登陆，被踢下线了");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds the views of one row so that getView can skip findViewById on recycled rows.
     */
    static class ViewHolderEdit {
        int dataidView;
        TextView shopnameTextView;
        TextView addressTextView;
        TextView orderstatusTextView;
        TextView ordertimeTextView;
        TextView orderidTextView;
        LinearLayout back;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gets the same MainActivity restart as the title-bar button, and the event
        // is then passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (!app.mainRun){
                app.mainRun = true;
                Intent intent = new Intent(getApplication(), MainActivity.class);
                startActivity(intent);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Message msg = new Message();
            // NEW_ORDER_FLUSH reloads from page one at once, as a receiver registered this way
            // runs on the main thread; the other two actions are relayed to the handler.
            if (intent.getAction().equals(HJAppConfig.NEW_ORDER_FLUSH)) {
                pageindex = 1;
                GetData();
            } else if (intent.getAction().equals(HJAppConfig.NO_CONNECT)) {
                msg.what = UIHandler.NO_NET_CONNECT;
                hander.sendMessage(msg);
            } else if (intent.getAction().equals(HJAppConfig.KICK_DOWN)) {
                msg.what = UIHandler.KICK_DOWN;
                hander.sendMessage(msg);
            }
        }
    }
}
