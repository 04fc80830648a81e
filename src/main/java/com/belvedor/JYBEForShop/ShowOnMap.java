/*
 * Shows one shop's location on a Baidu map, fetched from the server by shop id. onCreate reads the
 * shop id and name from the intent extras, starts the map manager that is kept on the application
 * object, shows a loading dialog and sends the request. action() receives the reply, stores
 * lat/lng, closes the dialog and posts message 200. UIHandler then runs SetMap(), which centres
 * and zooms the map and adds the shop marker and a my-location overlay. onPause and onResume stop
 * and restart the shared map manager.
 */
package com.belvedor.JYBEForShop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowOnMap extends Activity implements HttpRequestListener {
	private Button backButton;
	HttpManager httpManager = null;
	private UIHandler hander;
	private String dialogStr;
	private static final String TAG = "ShowOnMap";
	private TextView titleTextView;
	private String mshopname;
	private String mshopid;
	/**
	 * Shop coordinates in decimal degrees, written by action() and read by SetMap() and OverItemT;
	 * they stay 0 until a reply parses.
	 */
	private double mlat;
	private double mlng;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_on_map);
		hander = new UIHandler();

		// Expects extras "shopid" and "shopname": the id goes into the request in
		// getShopLocalData(), and the name becomes the marker's snippet.
		Bundle bundle = this.getIntent().getExtras();
		mshopname = bundle.getString("shopname");
		mshopid = bundle.getString("shopid");

		EasyEatApplication app = (EasyEatApplication) this.getApplication();
		// The manager is created and initialised with the stored key only when the application has
		// none yet, so later screens reuse it; onPause/onResume rely on it being non-null after
		// this.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey,
					new EasyEatApplication.MyGeneralListener());
		}
		app.mBMapMan.start();
		Log.v(TAG, "app.mBMapMan.start()");
		// dialogStr must be set before showDialog(322), because onCreateDialog reads it when it
		// first builds the dialog.
		this.dialogStr = "数据加载中...";
		showDialog(322);
		getShopLocalData();

		titleTextView = (TextView) findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("地图查看商家位置");
		backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getShopLocalData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("shopid", mshopid);
		// Sends a query whose only parameter is shopid; the reply comes back through action()
		// because this activity is passed as the listener.
		this.httpManager = new HttpManager(this, this,
				"App/shop/GetShopLocalInfoByShopId.aspx?", params,
				2, 0);
		this.httpManager.getRequeest();
	}

	@Override
	public void action(int event, Object content, int tag) {
		// content is taken to be the reply body as a string; event and tag are not checked.
		String jsonString = (String) content;
		if (OtherManager.DEBUG) {
			Log.e(TAG, "0 jsonString:" + jsonString);
		}
		try {
			// If the reply is not valid JSON, lacks lat/lng or holds a value that is not a number,
			// the exception is logged and the map still centres on whatever mlat/mlng last held, 0
			// on the first load.
			JSONObject json = new JSONObject(jsonString);
			mlat = Double.parseDouble(json.getString("lat"));
			mlng = Double.parseDouble(json.getString("lng"));
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
		// The map is not touched here: message 200 hands the work to UIHandler, whose
		// handleMessage runs on the looper of the thread that built it in onCreate.
		Message msg = new Message();
		msg.what = 200;
		hander.sendMessage(msg);
		removeDialog(322);

	}

	public void SetMap() {
		MapView mapView = (MapView) findViewById(R.id.bmapView);
		mapView.setBuiltInZoomControls(true);
		MapController mMapController = mapView.getController();
		// GeoPoint takes integer microdegrees, so a latitude of 31.2304 becomes 31230400; the cast
		// drops any digits past the sixth decimal.
		GeoPoint ptCenter = new GeoPoint((int) (mlat * 1E6), (int) (mlng * 1E6));
		mMapController.setCenter(ptCenter);

		Drawable marker = getResources().getDrawable(R.drawable.iconmarka);
		mapView.getOverlays().add(new OverItemT(marker, this));
		Log.v(TAG, "mapView.getOverlays().add(new OverItemT(marker, this))");

		mMapController.setZoom(16);
		MyLocationOverlay mylocTest = new MyLocationOverlay(mapView);
		mylocTest.enableCompass();
		mapView.getOverlays().add(mylocTest);
	}

	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (OtherManager.DEBUG) {
				Log.v(TAG, "handleMessage:" + msg.what);
			}
			// Only message code 200 is acted on; any other code is ignored.
			switch (msg.what) {

			case 200:
				SetMap();
				break;
			}
		}
	}

	class OverItemT extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		/**
		 * These initialisers copy mlat/mlng when the overlay is built, so the marker stays where
		 * the fields pointed when SetMap() ran.
		 */
		private double mLat1 = mlat; // point1纬度
		private double mLon1 = mlng; // point1经度
		private Context mContext;


		public OverItemT(Drawable marker, Context context) {
			super(marker);
			this.mContext = context;
			GeoPoint p1 = new GeoPoint((int) (mLat1 * 1E6), (int) (mLon1 * 1E6));
			GeoList.add(new OverlayItem(p1, "P", mshopname));
			// populate() is called after the single item is in GeoList, so the overlay reads it
			// through size() and createItem().
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return GeoList.get(i);
		}

		@Override
		public int size() {
			return GeoList.size();
		}

		@Override
		protected boolean onTap(int i) {
			// A tap on the marker shows the shop name kept as the item's snippet; returning true
			// reports the tap as handled.
			OtherManager.Toast(mContext, GeoList.get(i).getSnippet());
			return true;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Only id 322, the loading dialog, is built here; any other id gets null.
		if (id == 322) {
			dialog = OtherManager.createProgressDialog(this, this.dialogStr);
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		EasyEatApplication app = (EasyEatApplication) this.getApplication();
		// The shared manager is stopped while this screen is hidden and started again in onResume.
		app.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		EasyEatApplication app = (EasyEatApplication) this.getApplication();
		app.mBMapMan.start();
		super.onResume();
	}

}
