/*
 * Shows one order's details to the shop and lets it accept or reject the order or attach a profit
 * figure. The order either comes in the intent as a serialized model or is loaded by id, and in
 * both cases ends up in mOrderModel, which the labels, the food rows and the status switches all
 * read. Most requests go through HttpManager with an action code (7 load, 1 accept, 2 reject, 0
 * profit) that comes back in action(), which parses the reply and sends one message to UIHandler.
 * The interval update instead runs a blocking GET on UpdateOrderStateThread. handleMessage runs on
 * the main thread, first dismisses any progress dialog, and then redraws the screen or shows a
 * toast.
 */
package com.belvedor.JYBEForShop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvedor.Model.FoodInOrderModel;
import com.belvedor.Model.OrderModel;
import com.belvedor.common.EasyEatException;
import com.belvedor.common.HjActivity;
import com.belvedor.common.NetManager;
import com.belvedor.http.HttpException;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;
import com.belvedor.util.HJAppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//订单详情界面
public class AddOrder extends HjActivity  implements OnItemClickListener,HttpRequestListener
{
	private static final String TAG="AddOrder";
	private TextView shopnameTextView;	
	private TextView totalpriceTextView;	
	private TextView tvDiscountPrice;
	private TextView addressTextView;	
	private TextView phoneTextView;	
	private TextView orderaddtimeTextView;	
	private TextView senttimeTextView;	
	private TextView orderidTextView;	
	private TextView addorder_state;	
	private TextView showshopTextView;	
	private TextView ordernoTextView;	
	private TextView usernameTextView;	
	private TextView eatTypeTextView;
	private TextView peopleTextView;
	private TextView sendmoneyTextView;	
	private TextView paystateTextView;
	private TextView paymodeTextView;
    private ListFoodAdapter  listFoodAdapter;
	/**
	 * Holder for the row that ListFoodAdapter.getView is building; it is reassigned on each call,
	 * so it only means something inside that call.
	 */
	private Hoder listHolder;
    /**
     * The order on screen; onCreate and the load reply (action 7) replace it, while accept and
     * reject replies change its IsShopSet in place.
     */
    private	OrderModel mOrderModel;
    
	/**
	 * Created along with the activity, so messages sent to it from the update thread or from
	 * action() are handled on the main thread.
	 */
	private UIHandler hander=new UIHandler ();
	/**
	 * Order id from the intent, sent with every request; UpdateOrder overwrites it with the id in
	 * the server's reply.
	 */
	private String orderidString;
	private String orderstateString;
	private String paystate;
	private String sendmoney;
	private String PayMode;//支付方式
	private Button okButton;
	private Button btnFinishOrder;//完成订单
	private Button btnCancelOrder;//取消订单
	private Button btnBack;
	private HttpManager httpManager;
	private String shopidString;
	private String shopnameString;
	/**
	 * Holds only the most recently shown progress dialog; UIHandler dismisses it on any message,
	 * so each request path shows one just before sending.
	 */
	ProgressDialog progressDialog=null;	
	private ListView nearListView;
	private ArrayAdapter<String> nearAdapter;
	private Button nearFilter;
    /**
     * Minutes sent as interval by UpdateOrder; onItemClick sets it, and it starts at "30" to match
     * the button label.
     */
    private String intervalString;
	/**
	 * 商家分摊金额
	 */
	private Button btnProfit;
    /**
     * Labels for the interval picker; their order has to match the position checks in onItemClick.
     */
    private ArrayList<String> nearlist=new ArrayList<String>();
    private  int naction=0;
    private  LinearLayout ll_food_list;
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "AddOrder onCreate()");
        setContentView(R.layout.addorder);
        shopnameTextView=(TextView) findViewById(R.id.addorder_shopname);
        totalpriceTextView=(TextView) findViewById(R.id.addorder_totalprice);
        tvDiscountPrice=(TextView) findViewById(R.id.order_all_togolprice);
        addressTextView=(TextView) findViewById(R.id.addorder_address);
        usernameTextView=(TextView) findViewById(R.id.addorder_username);
        phoneTextView=(TextView) findViewById(R.id.addorder_userphone);
        // Dials the customer's number directly with ACTION_CALL, which needs call permission; when
        // the order has a null or empty phone, a tap does nothing.
        phoneTextView.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				if(mOrderModel.getPhone()!=null&&!mOrderModel.getPhone().equals("")){
					 Uri uri = Uri.parse("tel:"+mOrderModel.getPhone());
				     Intent intent = new Intent(Intent.ACTION_CALL, uri);
				     startActivity(intent);
				}

				
			}

        	
        });
       
        orderaddtimeTextView=(TextView) findViewById(R.id.addorder_addtime);
        senttimeTextView=(TextView) findViewById(R.id.addorder_senttime);
        orderidTextView=(TextView) findViewById(R.id.addorder_orderid);
        addorder_state=(TextView) findViewById(R.id.addorder_state);
        showshopTextView=(TextView) findViewById(R.id.addorder_tv_showshop);
        showshopTextView.setVisibility(View.GONE);
        ordernoTextView=(TextView) findViewById(R.id.addorder_tv_ordernote);
        eatTypeTextView=(TextView) findViewById(R.id.addorder_togoaddress);
        peopleTextView=(TextView) findViewById(R.id.addorder_togotel);
        sendmoneyTextView=(TextView) findViewById(R.id.addorder_sentmoney);
        paystateTextView=(TextView) findViewById(R.id.addorder_paystate);
        paymodeTextView=(TextView) findViewById(R.id.addorder_paymode);
        okButton=(Button) findViewById(R.id.addorder_bt_ok);
        btnFinishOrder=(Button) findViewById(R.id.addorder_bt_update_5);	// 完成订单
        btnCancelOrder=(Button) findViewById(R.id.addorder_bt_cancel);		// 取消订单
        nearFilter=(Button) this.findViewById(R.id.btn_filter1);
        ll_food_list=(LinearLayout)findViewById(R.id.addorder_ll_foodlist);
        //返回
 		btnBack=(Button) this.findViewById(R.id.title_bar_back_btn);
 		btnBack.setOnClickListener(new OnClickListener() {
 			
 			public void onClick(View v) {
 				AddOrder.this.finish();
 			}
 		});
 		
 		//商家分摊金额
 		btnProfit=(Button) this.findViewById(R.id.btn_profit);
 		// Asks for a profit value and a remark; only after the user confirms does it show the
 		// progress dialog and send them with action 0.
 		btnProfit.setOnClickListener(new OnClickListener(){

 			public void onClick(View v) {
                InputDialogActivity input = new InputDialogActivity(AddOrder.this,"利润", "", "", 255, 1, true, new InputDialogActivity.OnClickOKListener() {
           		
          		 public void getInput(String profit,String remark,String date) {   		
          			progressDialog=ProgressDialog.show(AddOrder.this, "", "提交数据中，请稍后...");
          			ProfitToServer(profit,remark);	
          		 }		
                 }, 0.0F);  	   
             //弹出对话框
           input.show(); 				
 			}
 		});
       
       //从上一个页面得到要显示的订单,用户点击哪一个订单就将哪一个订单的信息实体类通过intent传递过来
        OrderModel orderModel=new OrderModel();
        String orderModelString=getIntent().getStringExtra("ordermodel");
    	// orderModel and mOrderModel are the same object, so parsing into orderModel below also
    	// fills mOrderModel, which UpdateOrderInfo and the food list read.
    	mOrderModel=orderModel;
        orderidString=getIntent().getStringExtra("orderid");
        // The order is fetched from the server only when an id arrives without a serialized model.
        // Otherwise the model string from the previous screen is parsed into mOrderModel and shown
        // at once.
        if(orderidString!=null&&orderModelString==null){//如果不是从点击上一个页面的订单信息传递过来的
        	progressDialog=ProgressDialog.show(AddOrder.this, "", "数据加载中，请稍后...");
        	GetData();//请求订单数据
        }else{//否则
        	Log.v(TAG, orderModelString);
        	orderModel.stringToBean(orderModelString);
        	// Shop id and name are kept for the map screen that showshopTextView opens.
        	shopidString=orderModel.getShopId();
        	shopnameString=orderModel.getShopName();
        	Log.v(TAG, "orderModel.stringToBean(ordermodelString);");
        	UpdateOrderInfo(orderModel);//订单信息界面初始化
        	Log.v(TAG, "Over");
        }

        //点击确定按钮
        okButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				progressDialog=ProgressDialog.show(AddOrder.this, "", "更新数据中，请稍后...");
				// UpdateOrder makes a blocking network call, so it runs on its own thread and
				// reports back through hander.
				new UpdateOrderStateThread().start();
			}
		});
      //点击取消按钮后，不会直接取消，会提示是否取消，在点击确定取消之后再请求数据
		btnCancelOrder.setOnClickListener(new OnClickListener() {
    			
    			public void onClick(View v) {
    				// Cancelling asks for confirmation first; the neutral button only closes the
    				// dialog, and nothing is sent.
    				AlertDialog.Builder b = new AlertDialog.Builder(AddOrder.this).setTitle("提示").setMessage("您确定取消订单");  
    		        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {   
    		            public void onClick(DialogInterface dialog, int which) {   													     
    		            	CancelOrder();
    		            }   
    		        };  
    		        b.setPositiveButton("确定", positive);    
    			    b.setNeutralButton("取消", null);  
    		        
    		        //创建对话框

    		        b.create().show();  
    			}
    	});
		//点击完成按钮
		btnFinishOrder.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				// Sends state 1 (accept) straight away, with no confirmation step.
				OkOrder();
			}
		});
        showshopTextView.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent=new Intent(AddOrder.this,ShowOnMap.class);
				intent.putExtra("shopid", shopidString);
				intent.putExtra("shopname", shopnameString);
				AddOrder.this.startActivity(intent);
				
			}
		});
        nearFilter.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// 114 is the interval picker built in onCreateDialog; the activity creates it on
				// the first call and reuses it on later ones.
				showDialog(114);
				
			}
		});
        // The picker's ListView is made here and given to the dialog for id 114; onItemClick
        // recognises its clicks by checking for this parent.
        nearListView=new ListView(this);
        nearListView.setOnItemClickListener(this);
        nearFilter.setText("30分钟");
        //默认的interval值为30
        intervalString="30";
        Log.v(TAG, "AddOrder onCreate() end");
    	
    }
   //订单信息UI显示的初始化，参数为订单实体类
	private void UpdateOrderInfo(OrderModel orderModel)
	{
		// Fills every field from the order and decides which buttons stay. In both callers
		// orderModel and mOrderModel are the same object, so mixing the two kinds of read still
		// describes one order.
		shopnameTextView.setText(orderModel.getShopName());
	
		totalpriceTextView.setText(String.valueOf(orderModel.getTotalMoney())+ "(客户总价)");
		tvDiscountPrice.setText(orderModel.getDiscountMonye()+ "(折扣总价)");
		addressTextView.setText(orderModel.getAddress());	
		phoneTextView.setText(orderModel.getPhone());//客户电话
		usernameTextView.setText(orderModel.getRealname());//客户姓名
		orderaddtimeTextView.setText(orderModel.getAddtime());
		senttimeTextView.setText(orderModel.getEattime());
		orderidTextView.setText(orderModel.getOrderid());		
		ordernoTextView.setText(orderModel.getNote());
		  // Eat type 0 is takeaway, which has no party size, so the people row is hidden; any
		  // other value is shown as dine-in.
		  if (mOrderModel.getEattype() == 0) {//外卖
			   eatTypeTextView.setText("外卖");
			   LinearLayout llLayout=(LinearLayout)findViewById(R.id.ll_num_people);
			   llLayout.setVisibility(View.GONE);
			   
		   }else{
			   eatTypeTextView.setText("堂食");
		   }
		   
		peopleTextView.setText(String.valueOf(mOrderModel.getPeople()));//人数		
		sendmoneyTextView.setText(String.valueOf(orderModel.getSentmoney()));		
		paymodeTextView.setText(orderModel.getPaymode());
		paystateTextView.setText(mOrderModel.getPaystate());
		  String textString = null;
		  Log.v(TAG, "state:"+orderModel.getState());  
		  // The confirm button and the interval picker are hidden for every order here, and this
		  // method only hides views and never shows them again.
		  okButton.setVisibility(View.GONE);
	      nearFilter.setVisibility(View.GONE);
		  // The status label has two parts: whether the shop accepted the order (IsShopSet) and
		  // the review state. For example, IsShopSet 1 with state 2 gives "已接受-审核通过" and hides
		  // both action buttons. Finish and cancel stay only when IsShopSet is 0 and the state is
		  // not 3 to 6.
		  switch (mOrderModel.getIsShopSet()) {
		  case 0: textString="未接受-"; break;
		  case 1: 
			  textString="已接受-"; 
			  btnFinishOrder.setVisibility(View.GONE);	//隐藏 完成订单按钮
			  btnCancelOrder.setVisibility(View.GONE);  //隐藏 取消订单按钮
			  break;
		  case 2: 
			  textString="已拒绝-"; 
			  btnFinishOrder.setVisibility(View.GONE);//隐藏 完成订单按钮
			  btnCancelOrder.setVisibility(View.GONE);
			  break;
		  default: 
			  textString="未知-"; 
			  btnFinishOrder.setVisibility(View.GONE);//隐藏 完成订单按钮
			  btnCancelOrder.setVisibility(View.GONE);
			  break;
		  }
		  switch (mOrderModel.getState()) {
		  	case 0: textString+="未审核"; break;
		  	case 1: textString+="等待审核"; break;
		  	case 2: textString+="审核通过"; break;
		  	case 3:
		  		textString+="处理成功";
		  		btnFinishOrder.setVisibility(View.GONE);//隐藏 完成订单按钮
		  		btnCancelOrder.setVisibility(View.GONE);
		  		break;
		  	case 4:
		  		textString+="处理失败";
		  		btnFinishOrder.setVisibility(View.GONE);//隐藏 完成订单按钮
		  		btnCancelOrder.setVisibility(View.GONE);
		  		break;
		  	case 5:
		  		textString+="订单取消";
		  		btnFinishOrder.setVisibility(View.GONE);//隐藏 完成订单按钮
		  		btnCancelOrder.setVisibility(View.GONE);
		  		break;
		  	case 6:
		  		textString+="订单失效";
		  		btnFinishOrder.setVisibility(View.GONE);//隐藏 完成订单按钮
		  		btnCancelOrder.setVisibility(View.GONE);
		  		break;
		  	case 7: textString+="已经调度"; break;
		  	default: textString+="处理失败"; break;
		  }
		  addorder_state.setText(textString);
	    // A fresh adapter is built on each call, and setAdapter copies its rows into ll_food_list.
	    listFoodAdapter=new ListFoodAdapter();
	    setAdapter(listFoodAdapter);
		Log.v(TAG, "setAdapter()");
		
	}
		
	//对话框初始化
	@Override
    protected Dialog onCreateDialog(int id)
	{
		// The activity's managed-dialog mechanism calls this once per id until that dialog is
		// removed; any id other than 114 or 333 returns null.
		Dialog dialog = null;		
		Log.v(TAG, "onCreateDialog:"+id);
    	
		if(id == 114)
		{
			AlertDialog.Builder dialog2 = new AlertDialog.Builder(this); 
			// The list order comes from getNearData and has to line up with the positions that
			// onItemClick checks.
			nearAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,getNearData());
		    this.nearListView.setAdapter(nearAdapter);
			dialog2.setView(this.nearListView);
			
			dialog=dialog2.create();
		}
		else if(id==333)
		{
			 AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("提示").setMessage("订单已经更新");   
	          DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {   
	              public void onClick(DialogInterface dialog, int which) {   													     
	              	// Removing the dialog rather than dismissing it drops the cached copy, so the
	              	// next showDialog(333) builds it again.
	              	removeDialog(333);
	              }   
	          };  
	          b.setPositiveButton("确定", positive);    
	          dialog=b.create();  
		}
		return dialog;
	}
    /**
     * 获取订单数据
     */
    public void GetData() {
		     
		     // Requests the order details by id; action 7 makes action() parse the reply into a
		     // new OrderModel. The caller has already shown the progress dialog.
		     Log.v(TAG, "连接网络获取数据开始");
		     naction=1;
		     HashMap<String,String> postParameters = new HashMap<String,String>();
	  	     postParameters.put("orderid", orderidString);//订单编号
		     httpManager=new HttpManager(this, this, "APP/shop/GetOrderDetailByOrderId.aspx?", postParameters, 2, 7);
		     httpManager.postRequest();
		     
		     
    		
    	
    }
    
    /**
     * 请求取消订单数据
     */
    public void CancelOrder() {
		     
		     // Sends state 2 with this shop's user id as shopid; action 2 makes a successful reply
		     // mark the order as rejected locally.
		     Log.v(TAG, "连接网络获取数据开始");
		     Log.v(TAG, "参数准备完毕");
		     //显示正在更新数据
			progressDialog=ProgressDialog.show(AddOrder.this, "", "更新数据中，请稍后...");
		     HashMap<String,String> postParameters = new HashMap<String,String>();
	  	     postParameters.put("orderid", orderidString);
	  	     postParameters.put("state", "2");
	  	     postParameters.put("shopid", app.userInfo.userId);
		     httpManager=new HttpManager(AddOrder.this, this, "APP/shop/SaveOrderState.aspx?", postParameters, 2, 2);
		     httpManager.postRequest();		    		
    }
    
    /**
     * 根据intervld更新订单数据
     * @throws JSONException 
     * @throws EasyEatException.NetworkException 
     * @throws HttpException 
     */
    public Boolean UpdateOrder() throws HttpException, JSONException, EasyEatException.NetworkException
    {
    	    
		     // Runs on UpdateOrderStateThread because dogetAsString blocks. The query asks for
		     // state 4 with the chosen interval; for example, interval 60 gives
		     // "...?interval=60&state=4&orderid=...&shopid=...".
		     Log.v(TAG, "参数准备完毕");
		     NetManager netManager=NetManager.getInstance(getApplicationContext());
		   
		     Log.v(TAG, "netManager success");
			String url=HJAppConfig.URL+"/App/shop/UpdateOrderStateByOrderId.aspx?interval="+intervalString+"&state=4"+"&orderid="+orderidString+"&shopid="+app.userInfo.userId;
			Log.v(TAG, "url:"+url);
			String resultString=netManager.dogetAsString(url);
			Log.v(TAG, resultString);
	        JSONObject json = new JSONObject(resultString);
	        // The reply's orderid replaces the one from the intent. Only a state of "1" counts as
	        // success, and anything else returns false and becomes UPDATE_FAILD. A missing key
	        // throws JSONException, which the thread turns into NET_ERROR.
	        orderidString=json.getString("orderid");
	        orderstateString=json.getString("state");
	        
	        if(orderstateString.equals("1")){
	        	app.OrderCount--;//订单数-1
	        	return true;
	        }
	        
	        return false;
    }
    
    /**
     * 请求确定订单数据
     */
    public void OkOrder() {
		     
		     // Sends state 1; action 1 makes a successful reply mark the order as accepted
		     // locally.
		     Log.v(TAG, "连接网络获取数据开始");
		     //显示正在更新数据
				progressDialog=ProgressDialog.show(AddOrder.this, "", "更新数据中，请稍后...");
		     HashMap<String,String> postParameters = new HashMap<String,String>();
	  	     postParameters.put("orderid", orderidString);
	  	     postParameters.put("state", "1");
	  	     postParameters.put("shopid", app.userInfo.userId);
	  	     httpManager=new HttpManager(this, this, "APP/shop/SaveOrderState.aspx?", postParameters, 2, 1);
		     httpManager.postRequest();
		     Log.v(TAG, "参数准备完毕");
		    		
    	
    	
    } 	
    /**
     * 提交利润数据至服务器
     */
    public void ProfitToServer(String profit,String remark)
    {
	    // Sends the profit and remark for this order with action 0, whose reply is read in the
	    // default branch of action(); unlike the other requests, it goes out through getRequeest.
	    Log.v(TAG, "连接网络获取数据开始");
	    // naction is 1 while loading details and 0 while submitting a profit. Nothing reads it.
	    naction=0;
	    HashMap<String,String> postParameters = new HashMap<String,String>();
  	    postParameters.put("orderid", orderidString);
  	    postParameters.put("togoremark", remark);
   	    postParameters.put("profit", profit);
	    httpManager=new HttpManager(this, this, "APP/shop/setprofit.aspx?", postParameters, 2, 0);
	    httpManager.getRequeest();
    }

    /**
     * Row view references for the food list, filled once for each inflated row.
     */
    class Hoder
    {
    	TextView tv_foodName;
        TextView tv_foodCount;
        TextView tv_foodPrice;
        
    }
    
    /**
     * Reads mOrderModel.list directly, so it reflects whatever order mOrderModel points to when
     * called. No list view is attached to it; setAdapter calls getView itself.
     */
    class ListFoodAdapter extends BaseAdapter
    {

	 LayoutInflater  inflater;
    	
    	public int getCount()
    	{
    		
			// mOrderModel.list has to be non-null here, because both the onCreate path and the
			// load path build rows from it.
			return mOrderModel.list.size();
    		
    	}

    	public Object getItem(int position)
    	{
    		
			return mOrderModel.list.get(position);
    		
		
    	}

    	public long getItemId(int position)
    	{
    		
			return position;
    		
    	}
    	
    	public View getView(int position, View convertView, ViewGroup parent)
    	{
    		
			inflater=LayoutInflater.from(AddOrder.this);
		      // setAdapter always passes a null convertView, so each row is inflated new with no
		      // parent.
		      if (convertView == null)
		      {
		    	  convertView = inflater.inflate(R.layout.addorder_foodlistitem, null);
		    	  Log.v(TAG, "convertView == null");
	    	   listHolder=new Hoder();
		    	  listHolder.tv_foodCount=(TextView)convertView.findViewById(R.id.addorder_foodcount);
		    	  listHolder.tv_foodName=(TextView)convertView.findViewById(R.id.addorder_foodname);
		    	  listHolder.tv_foodPrice=(TextView)convertView.findViewById(R.id.addorder_foodprice);
		    	  convertView.setTag(convertView);
		      }else
		      {
				listHolder=(Hoder)convertView.getTag();
			}
			FoodInOrderModel foodInOrderModel=mOrderModel.list.get(position);
			
			// A null entry leaves the row's texts as they were inflated.
			if (foodInOrderModel!=null)
			{
				listHolder.tv_foodCount.setText(String.valueOf(foodInOrderModel.getCount()));
		    	listHolder.tv_foodPrice.setText(String.valueOf(foodInOrderModel.getPrice()));
		    	listHolder.tv_foodName.setText(foodInOrderModel.getName());

			}else{
				Log.v(TAG, "foodInOrderModel is null");
			}
			Log.v(TAG, "return convertView");
	        return convertView;  

    		 
    	}
    
    }
    
    /**
     * Carries out every screen change that follows a request; each message first dismisses the
     * current progress dialog, then the switch picks a toast, a redraw or the update dialog.
     */
    private class UIHandler extends Handler {
		/**
		 * set the order list of items
		 */
		static final int SET_ORDER_LIST = 1;
		
		/**
		 * set the foodlist data is success
		 */
		static final int SET_FOODLIST_SUCCESS = 3;
		
		/**
		 * network error
		 */
		public static final int NET_ERROR = -1;
		
		static final int UPDATE_ORDER_SUCCESS=2;
		static final int DO_WITH_DATA = 4;
		public static final int UPDATE_FAILD = -2;
		/**
		 * 利润提交成功
		 */
		protected static final int PROFIT_SUCCESS = 5;
		/**
		 * 利润提交失败
		 */
		protected static final int PROFIT_FAILD =-3;
		
		
		@Override
		public void handleMessage(Message msg) {		 
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {		
			case NET_ERROR:
				Toast.makeText(AddOrder.this, "数据或网络错误", 5).show();
				break;
			case SET_ORDER_LIST:
			{
				// shopidString is taken from the loaded order. The order id shown is then replaced
				// by the one from the intent with a label prefix, overriding what UpdateOrderInfo
				// set.
				shopidString=mOrderModel.getShopId();
	        	UpdateOrderInfo(mOrderModel);
	        	orderidTextView.setText("订单编号："+orderidString);
	           
			}
				break;	
			
        	case UPDATE_FAILD:
				Toast.makeText(AddOrder.this, "更新订单状态失败，请稍后再试", 5).show();
				break;
			case UPDATE_ORDER_SUCCESS:
				{				
					// Rebuilds the status after an accept or reject reply, using the IsShopSet
					// value that action() just stored, then tells the user with dialog 333.
					okButton.setVisibility(View.GONE);
					nearFilter.setVisibility(View.GONE);
					String textString = null;
					  switch (mOrderModel.getIsShopSet()) {
					  	case 0: textString="未接受-"; break;
					  	case 1:
					  		textString="已接受-";
					  		btnFinishOrder.setVisibility(View.GONE);
					  		btnCancelOrder.setVisibility(View.GONE);
					  		break;
					  	case 2:
					  		textString="已拒绝-";
					  		btnFinishOrder.setVisibility(View.GONE);
					  		btnCancelOrder.setVisibility(View.GONE);
					  		break;
					  	
					  	default:
					  		textString="未知-";
					  		btnFinishOrder.setVisibility(View.GONE);
					  		btnCancelOrder.setVisibility(View.GONE);
					  		break;
					  }
					  // This mirrors the switch in UpdateOrderInfo, with the same labels.
					  switch (mOrderModel.getState()) {
					  	case 0: textString+="未审核"; break;
					  	case 1: textString+="等待审核"; break;
					  	case 2: textString+="审核通过"; break;
					  	case 3: 
					  		textString+="处理成功";
					  		btnFinishOrder.setVisibility(View.GONE);
					  		btnCancelOrder.setVisibility(View.GONE);
					  		break;
					  	case 4:
					  		textString+="处理失败";
					  		btnFinishOrder.setVisibility(View.GONE);
					  		btnCancelOrder.setVisibility(View.GONE);
					  		break; 
					  	case 5:
					  		textString+="订单取消";
					  		btnFinishOrder.setVisibility(View.GONE);
					  		btnCancelOrder.setVisibility(View.GONE);
					  		break;
					  	case 6: 
					  		textString+="订单失效"; 
					  		btnFinishOrder.setVisibility(View.GONE);
					  		btnCancelOrder.setVisibility(View.GONE);
					  		break;
					  	case 7: textString+="已经调度"; break;
					  	default: textString+="处理失败"; break;
					  }
					  addorder_state.setText(textString);
					showDialog(333);			
					
				}
				break;
	           case PROFIT_SUCCESS:
	             Toast.makeText(AddOrder.this, "提交利润数据成功", 5).show();		
	      	  break;
	           case PROFIT_FAILD:
	             Toast.makeText(AddOrder.this, "提交利润数据失败，请稍后再试", 5).show();		
	      	  break;	
			default:
				break;
			}
		
		}
    }
    //请求服务器数据
    private class UpdateOrderStateThread extends Thread{

		/**
		 * Sends one message: success or UPDATE_FAILD from UpdateOrder's result, or NET_ERROR for
		 * HTTP, JSON or network exceptions; any of these also dismisses the progress dialog.
		 */
		public void run() {
			Log.v(TAG, "向服务器更新数据...");
			Message msg = new Message();	
			try {
				if(UpdateOrder())
								
				 msg.what=UIHandler.UPDATE_ORDER_SUCCESS;				
				else
				 msg.what=UIHandler.UPDATE_FAILD;				
					
				} catch (HttpException e) {
					msg.what=UIHandler.NET_ERROR;				
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what=UIHandler.NET_ERROR;
				} catch (EasyEatException.NetworkException e) {
					e.printStackTrace();
					msg.what=UIHandler.NET_ERROR;
				}
			Log.v(TAG, "更新数据成功");
		    hander.sendMessage(msg);
		    Log.v(TAG, "hander.sendMessage(UPDATE_ORDER_SUCCESS)");
			
		}

    }
	/**
	 * A position maps to 30 + 10 × position minutes; for example, position 3 puts "60分钟" on the
	 * button and sets intervalString to "60". dismissDialog keeps the picker cached for the next
	 * showDialog(114).
	 */
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		ViewParent viewParent = view.getParent();
		String selectText = "";

		Log.v(TAG, "onItemClick:"+position);
		// The parent check limits this handler to rows of the interval picker.
		if(viewParent == this.nearListView)
		{
		    if(position == 0){ selectText = "30分钟"; intervalString = "30"; }
		   else if(position == 1){ selectText = "40分钟"; intervalString = "40";}
		   else if(position == 2){ selectText = "50分钟"; intervalString = "50";}
		   else if(position == 3){ selectText = "60分钟"; intervalString = "60";}
		   else if(position == 4){ selectText = "70分钟"; intervalString = "70";}
		   else if(position == 5){ selectText = "80分钟"; intervalString = "80";}
           else if(position == 6) {selectText = "90分钟"; intervalString = "90";}

		   Log.v(TAG, selectText);
		   this.nearFilter.setText(selectText);
		   dismissDialog(114);
		}
	}
	/**
	 * Builds a fresh list on each call, in the order onItemClick expects: seven labels from 30 to
	 * 90 minutes.
	 */
	private ArrayList<String> getNearData() {		
		this.nearlist=new ArrayList<String>();
		this.nearlist.add("30分钟");
		this.nearlist.add("40分钟");
		this.nearlist.add("50分钟");
		this.nearlist.add("60分钟");
		this.nearlist.add("70分钟");
		this.nearlist.add("80分钟");
		this.nearlist.add("90分钟");
		return nearlist;
	}

	/**
	 * Callback from HttpManager with the action code given when the request was built; it turns
	 * the reply into one message for hander, so every view change happens in handleMessage.
	 */
	public void action(int retCode, Object data, int action) {
		//retCode是错误码，action用来区分，否则不知道上次请求的数据类型
	
		
    	Message msg = new Message();
    	
		
		// Only EVENT_GET_DATA_SUCCESS counts as a reply to parse. Any other code becomes NET_ERROR
		// without looking at the data.
		if (retCode != EVENT_GET_DATA_SUCCESS) {
			msg.what = UIHandler.NET_ERROR;
		} else {

			String resultString = (String) data;
			try {
				JSONObject jsonObject;
				switch (action) {
				case 1:	// 确认接受				
				case 2: 	// 拒绝接受					
					jsonObject = new JSONObject(resultString);	
					// state is read, so a reply without it throws and becomes NET_ERROR, but its
					// value does not change the outcome.
					int state=jsonObject.getInt("state");
					// When the order's state was 0, 1 or 2, app.OrderCount drops by one but never
					// below zero.
					if(mOrderModel.getState()==0||mOrderModel.getState()==1||mOrderModel.getState()==2){//修改之前是未审核或者是审核状态，这里就需要改变数据
						if(app.OrderCount>0)
							app.OrderCount--;
					}
					// The action code doubles as the IsShopSet value: 1 shows as accepted and 2 as
					// rejected in the status switch.
					mOrderModel.setIsShopSet(action);	// 忽略 state 下次直接改本地状态
					msg.what=UIHandler.UPDATE_ORDER_SUCCESS;				
					break;
				case 7:
					
				     // A new model replaces the old one, so the adapter and handler read the
				     // loaded order.
				     mOrderModel=new OrderModel();
					 mOrderModel.stringToBean(resultString);
					 msg.what=UIHandler.SET_ORDER_LIST;
					 break;
					
				default:
					
					jsonObject = new JSONObject(resultString);	
				// Only action 0 is handled here, and a state of "1" means the profit was saved.
				// Any other action leaves what at 0, which handleMessage ignores apart from
				// dismissing the progress dialog.
				if(action==0)//利润提交
				{
				   orderstateString=jsonObject.getString("state");
						if(orderstateString.equals("1"))
						 msg.what=UIHandler.PROFIT_SUCCESS;					
					 else
						 msg.what=UIHandler.PROFIT_FAILD;						
				 }				 
			 	break; //end of default
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = UIHandler.NET_ERROR;
			}
			
		}
		hander.sendMessage(msg);
	      
	}
	
/**
 * Copies every row into ll_food_list by hand; removing the old views first stops a redraw from
 * doubling the list, and an empty order list leaves the layout empty.
 */
private void setAdapter(ListFoodAdapter listFoodAdapter) {
	ll_food_list.removeAllViews();

	int i=listFoodAdapter.getCount();
	Log.v(TAG, "listFoodAdapter.getcount:"+i);
	for (int j=0;j<i;j++)
	{
		
		View view=listFoodAdapter.getView(j,null,null);
		ll_food_list.addView(view);
	}
	Log.v(TAG, "j >= i setAdapter end");
	
	
}
}
