/*
 * Keeps one connection to the order server through WebSocketChatClientSupport and turns the
 * handler's callbacks into listener events. OpenConnect builds a cookie string from a random
 * session id, the user name, the MD5 of the password and the app type, then connects. When the
 * session opens, connected sends the HTTP or WebSocket handshake chosen by workType. Incoming text
 * of the form TYPE::payload is routed to EVENT_LOGIN, EVENT_OTHER_MSG or EVENT_ORDER_MSG, and a
 * closed session raises EVENT_NOT_NETWORD. Host, Port, cookie and workType are shared between the
 * callbacks and the reconnect thread.
 */
package com.belvedor.net;

import android.util.Log;

import com.belvedor.Model.UserDetail;
import com.belvedor.common.OtherManager;
import com.belvedor.util.HJAppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class WebSocketClient implements WebSocketSwingChatClientHandler.Callback {
	private WebSocketSwingChatClientHandler handler;
	public static final String TAG = "WebSocketClient.java";
	private static final SecureRandom RANDOM = new SecureRandom();
	int HttpType;
	String Host;
	String Port;
	String cookie;
	/** 服务器是否支持WebSocket **/
	boolean WebSocketOK = true;
	/** 通讯支持方式 0：http 1：WebSocket **/
	int workType = 1;
	/** 当前状态 **/
	private boolean connectState = false;
	UserDetail userInfo;
	WebSocketChatClientSupport clientSupport;
	HttpRequestListener listener;
	
	/**
	 * Alphabet for Rand; each generated character is picked uniformly from this table.
	 */
	String[] code = {
			"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k",
			"m", "n", "o", "p", "q", "r", "s", "t", "u", "v",
			"w", "x", "y", "z",
			};	

	/** 消息命令字的hashCode **/
	public class COMMAND {
		/** 登陆 **/
		public final static int LOGIN = 73596745;
		/** 消息提示 **/
		public final static int MSG = 76641;
		/** 订单 **/
		public final static int ORDER = 75468590;
		
	}
	public WebSocketClient(String Host, String Port, HttpRequestListener listener) {
		this.Host = Host;
		this.Port = Port;
		clientSupport = new WebSocketChatClientSupport(this);
		this.listener = listener;
	}
	/**
	 * Builds a 24-character string, drawing each character from the code table with SecureRandom.
	 */
	private String Rand() {
		String rand = "";
		int plen=code.length;	  
		for(int i = 0; i < 24; i++) {
			int ridx = RANDOM.nextInt(plen);
			rand += code[ridx];
		}
		return rand;
	}
	private String GetCookie() {
		return "ASP.NET_SessionId=" + Rand();
	}
	public boolean GetConnectState() {
		return connectState;
	}
	/**
	 * Started from messageReceived once an HTTP-mode reply has supplied Host and Port: closes the
	 * current session, switches workType to WebSocket and connects again with the stored cookie
	 * and the userInfo saved by OpenConnect, reporting EVENT_NETWORD_EEEOR if connect fails.
	 */
	private class WorkSocketThread extends Thread {

		@Override
		public void run() {
			Log.v(TAG, "向服务器交互数据...");
			clientSupport.CloseConnect();
			workType = 1;
			if (cookie != null && !cookie.equals(""))
			{
				boolean b = clientSupport.connect(cookie + "; name=" + userInfo.userName + "; password=" + OtherManager.md5Code(userInfo.password) + "; type=" + HJAppConfig.TYPE, false, Host, Port);
				if(!b) {
					listener.action(HttpRequestListener.EVENT_NETWORD_EEEOR, "", 0);
				}
			} else {
				boolean b = clientSupport.connect(null, false, Host, Port);
				if(!b) {
					listener.action(HttpRequestListener.EVENT_NETWORD_EEEOR, "", 0);
				}
			}
		}
		
	}

	/**
	 * Makes a new random session id on every call, so each connect presents a fresh cookie; an
	 * open connection is closed first, and the result of connect is returned.
	 */
	public boolean OpenConnect(UserDetail user) {
		cookie = GetCookie();
		userInfo = user;
		if (clientSupport.GetConnectState())
			clientSupport.CloseConnect();
		boolean b = false;
		if (cookie != null && !cookie.equals(""))
			b = clientSupport.connect(cookie + "; name=" + user.userName + "; password=" + OtherManager.md5Code(user.password) + "; type=" + HJAppConfig.TYPE, false, Host, Port);
		else
			b = clientSupport.connect(null, false, Host, Port);
		return b;
	}
	
	/**
	 * 上报GPS
	 * @param jing
	 * @param wei
	 * @param speed
	 * @param bear
	 */
	public void SendGPS(String jing, String wei, String speed, String bear) {
		// Wire format is the word GPS, a space, a JSON object holding the four values as strings,
		// then CRLF; for jing 116.3 the text starts GPS {"lng":"116.3", ...
		String Value = "{\"lng\":\"" + jing +  "\", \"lat\":\"" + wei + "\", \"speed\":\"" + speed + "\", \"bear\":\"" + bear + "\"}\r\n";
		clientSupport.SendMessage("GPS " + Value);
	}
	@Override
	public void SetHTTPType(int i) {
		HttpType = i;
	}
	@Override
	public void connected() {
		// The state turns true before the handshake is sent, so GetConnectState reports true as
		// soon as the socket session opens.
		connectState = true;
		switch (workType) {
		case 0:
			clientSupport.connectHTTP();
			break;
		case 1:
			clientSupport.connectWebSocket();
			break;
		default:
			break;
		}
	}
	@Override
	public void disconnected() {
		connectState = false;
		listener.action(HttpRequestListener.EVENT_NOT_NETWORD, "", 0);
	}
	@Override
	public void error(String arg0) {
	}
	
	@Override
	public void messageReceived(String message) {
		switch (workType) {
		case 0:			
			try {
				JSONObject json = new JSONObject(message);
				// A state of 1 means the reply carries Host and WebPort; they replace the current
				// endpoint and WorkSocketThread reconnects in WebSocket mode.
				if (json.getInt("state") == 1) {
					Host = json.getString("Host");
	        		Port = json.getString("WebPort");
	        		clientSupport.SetHostPort(Host, Port);
	        		new WorkSocketThread().start();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			if (WebSocketOK) {
				// Messages look like TYPE::payload, and i > 0 requires a non-empty type, so text
				// without "::" or starting with it is dropped; for A::xyz the payload passed on is
				// xyz.
				int i = message.indexOf("::");
				if (i > 0) {
					String strType = message.substring(0, i);
					// The type text is matched by its String.hashCode against the COMMAND
					// constants; a type with no matching constant is ignored.
					switch (strType.hashCode()) {
					case COMMAND.LOGIN:
						listener.action(HttpRequestListener.EVENT_LOGIN, message.substring(i + 2), 0);
						break;
					case COMMAND.MSG:
						listener.action(HttpRequestListener.EVENT_OTHER_MSG, message.substring(i + 2), 0);
						break;
					case COMMAND.ORDER:
						listener.action(HttpRequestListener.EVENT_ORDER_MSG, message.substring(i + 2), 0);
						break;
					}
				}
			}
			break;
		}
	}
	@Override
	public void SetCookie(String c) {
		// The server's Set-Cookie value replaces the random cookie, and WorkSocketThread sends it
		// on the next reconnect.
		cookie = c;		
	}

	@Override
	public void SetSupportWebSocket(boolean v) {
		// Set to true by the handler on a 101 reply; in WebSocket mode messages are dispatched
		// only while this is true.
		WebSocketOK = v;
	}
}
