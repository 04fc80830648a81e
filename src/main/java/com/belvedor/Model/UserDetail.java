package com.belvedor.Model;

/**
 * The logged-in shop as saved on the device; userId "0" means no shop is logged in.
 */
public class UserDetail {
	/**
	 * Also what OtherManager.getUserInfo returns when nothing is saved.
	 */
	public String userId = "0";
	public String userName = "";
	public String password = "";
	public String trueName = "";
	public boolean bAutoLogin = false;
}
