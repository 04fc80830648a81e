/*
 * Callback contract through which the network layer reports to the app: action receives one of the
 * EVENT codes, offset from EVENT_BASE 0x0100, plus a payload object and an integer tag, which
 * WebSocketClient always passes as 0.
 */
package com.belvedor.net;

public interface HttpRequestListener {
	
	public final static int EVENT_BASE = 0x0100;
	/** 连接断开 **/
	public final static int EVENT_NOT_NETWORD = EVENT_BASE + 0x0001;
	/** 网络错误 **/
	public final static int EVENT_NETWORD_EEEOR = EVENT_BASE + 0x0002;
	/** 通用数据接口访问异常 **/
	public final static int EVENT_GET_DATA_EEEOR = EVENT_BASE + 0x0003;
	/** 通用数据接口访问成功 **/
	public final static int EVENT_GET_DATA_SUCCESS = EVENT_BASE + 0x0004;
	/** 接收到新订单 **/
	public final static int EVENT_ORDER_MSG = EVENT_BASE + 0x0005;
	/** 接收到其他消息 **/
	public final static int EVENT_OTHER_MSG = EVENT_BASE + 0x0006;
	/** 登陆登录消息 **/
	public final static int EVENT_LOGIN = EVENT_BASE + 0x0007;
	
	public void action(int event,Object content,int tag);

}
