/*
 * Apache MINA handler that forwards session open and close to a Callback and parses each incoming
 * text message for it. One message may hold several parts joined by :-:. A part that starts with
 * an HTTP/1.1 status line is read as a handshake response; every other part goes to
 * Callback.messageReceived unchanged.
 */
package com.belvedor.net;

import android.util.Log;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

public class WebSocketSwingChatClientHandler extends IoHandlerAdapter {
	private static final String TAG = "WebSocketSwingChatClientHandler";
	private final Callback callback;

    public WebSocketSwingChatClientHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
    	callback.connected();
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
		// The filter chain must already deliver text; any other message type makes this cast
		// throw.
		String cs = (String) message;
		Log.v(TAG, "ReciveData:" + cs);
        String[] groupString;
        int i=0;
        Log.v(TAG, "Start fix Message");
        // 多条消息以 ":-:" 分隔
        int op = cs.indexOf(":-:");
        if (op > 0)
        	groupString = cs.split(":-:");
        else if (op == 0) {
        	groupString = cs.split(":-:");
        	// Text that begins with :-: splits into an empty first element, so the loop starts
        	// past it; ":-:A:-:B" gives ["", "A", "B"] and only A and B are handled.
        	i = 1;
        }
        else {
	        groupString = new String[]{cs};
        }
        Log.v(TAG, "End fix Message");
        for(; i<groupString.length; i++) {
        	if(groupString[i].indexOf("HTTP/1.1 ") == 0) {
        		// Characters 9 to 11 hold the status code, so "HTTP/1.1 200 OK" gives 200.
        		String strHttpType = groupString[i].substring(9, 12);
        		int httpType = Integer.parseInt(strHttpType);
        		callback.SetHTTPType(httpType);
        		if(httpType == 200) {
        			//找到Cookie设置
        			int j=groupString[i].indexOf("Set-Cookie: ");
        			// The cookie value runs from just after "Set-Cookie: " to the first carriage
        			// return (char 13).
        			if (j > 0) {String str=groupString[i].substring(j + 12);int m=str.indexOf(13);callback.SetCookie(str.substring(0,m));}
        			int k=groupString[i].indexOf("\r\n\r\n");
        			// The body after the blank line that ends the headers is passed on as an
        			// ordinary message.
        			callback.messageReceived(groupString[i].substring(k + 4));
        		} else if(httpType == 101) {
        			// 101 is the WebSocket upgrade reply; other statuses are only reported through
        			// SetHTTPType.
        			callback.SetSupportWebSocket(true);
        		}
        	}
        	else {
        		callback.messageReceived(groupString[i]);
        	}
        }    
        Log.v(TAG, "End Process Message");
    }
    @Override
    public void sessionClosed(IoSession session) throws Exception {
        callback.disconnected();
    }    
    public interface Callback {
        void connected();
        void disconnected();
        void error(String errorMessage);
        void SetHTTPType(int httpType);
        void messageReceived(String object);
        void SetCookie(String cookie);
        void SetSupportWebSocket(boolean b);
    }
}
