/*
 * Static, mutable settings for the server endpoint and the app's name strings. HOST, URL,
 * WEB_SOCKET_DOMAIN and the action names are computed once when the class initializes, so
 * assigning DOMAIN, WEBPORT or CookieName later leaves them unchanged.
 */
package com.belvedor.util;

public class HJAppConfig {

	/** 服务器端口 **/
	public static String WEBPORT = "80";
	/** 服务器域名 **/
	public static String DOMAIN = "shop-service.example";
	public static String WEB_SOCKET_DOMAIN = DOMAIN;
	/**
	 * Port for the socket connection, separate from the HTTP WEBPORT.
	 */
	public static String WEB_SOCKET_PORT = "8888";
	/** 服务器访问地址 **/
	public static String HOST = DOMAIN + ":" + WEBPORT;
	public static String URL = "http://" + HOST;
	/** 提交老舵主信息类型标识 **/
	public static String TYPE = "2";

	public static String DEFAULTWEBSOCKETPAGE = "/WebSocket.aspx";

	/**
	 * CookieName also forms the middle part of each action name below.
	 */
	public static String CookieName = "JYBEForShop";
	/**
	 * 下载软件名称
	 */
	public static String APKNAME = "JYBEForShop.apk";
	/**
	 * 软件名称
	 */
	public static String PRONAME = "JYBEForShop";
	
			
	/**
	 * Uses PRONAME, while the action names below all join com.belvedor., CookieName and a suffix;
	 * both default to the same text, so changing only one makes the prefixes differ.
	 */
	public static String ALARM_MANAGEER = "com.belvedor." + PRONAME;
	/**
	 * 无互联网连接
	 */
	public static String NO_CONNECT = "com.belvedor." + CookieName + ".no.net.connect";
	/**
	 * 服务器连接成功
	 */
	public static String NET_OK = "com.belvedor." + CookieName + ".net.ok";
	/**
	 * 被踢下线
	 */
	public static String KICK_DOWN = "com.belvedor." + CookieName + ".kick.down";
	/**
	 * 登陆成功
	 */
	public static String LOGIN_SUCCESS = "com.belvedor." + CookieName + ".login.success";
	/**
	 * 登陆失败
	 */
	public static String LOGIN_FAILD = "com.belvedor." + CookieName + ".login.faild";
	/**
	 * 互联网异常
	 */
	public static String NET_ERROR = "com.belvedor." + CookieName + ".net.error";
	/**
	 * 刷新个人位置信息图层
	 */
	public static String RE_LOCATION = "com.belvedor." + CookieName + ".reloadMyLocation";
	/**
	 * Shares the com.belvedor. plus CookieName prefix, fixed when the class initializes.
	 */
	public static String RE_LOCATION_PIC = "com.belvedor." + CookieName + ".ReShowRefreshPicture";
	/**
	 * 上传当前地社信息
	 */
	public static String UP_LOCATION = "com.belvedor." + CookieName + ".updateMyLocation";
	/**
	 * 关闭、退出应用程序
	 */
	public static String ACTIVITY_EXIT = "com.belvedor." + CookieName + ".softwareHaveExit";
	/**
	 * 收到新订单
	 */
	public static String NEW_ORDER = "com.belvedor." + CookieName + ".newOrder";
	/**
	 * 刷新订单列表
	 */
	public static String NEW_ORDER_FLUSH = "com.belvedor." + CookieName + ".newOrderList";
	/**
	 * 发现新版本
	 */
	public static String NEW_APP = "com.belvedor." + CookieName + ".NewAPP";
	/**
	 * 检查并启动服务
	 */
	public static String TIME_CHECK_RUN = "com.belvedor." + CookieName + ".StartServer";
	
}
