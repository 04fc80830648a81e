package com.belvedor.net;

// SKELETON: to be written (issue 3)
public class WebSocketChatClientSupport {
	public WebSocketChatClientSupport(WebSocketSwingChatClientHandler.Callback callback) {
	}

	public boolean connect(String cookie, boolean useSsl, String host, String port) {
		return false;
	}

	public void connectWebSocket() {
	}

	public void connectHTTP() {
	}

	public void SendMessage(String text) {
	}

	public void CloseConnect() {
	}

	public boolean GetConnectState() {
		return false;
	}

	public void SetHostPort(String host, String port) {
	}
}
