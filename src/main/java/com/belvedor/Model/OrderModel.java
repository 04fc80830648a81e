/*
 * Represents one order: shop and customer details, contact and timing fields, money amounts,
 * state, payment fields and a list of FoodInOrderModel items. beanToString and stringToBean use
 * different key sets. stringToBean reads server names such as "oldprice", "SentTime",
 * "shopaddress", "shoptel" and "OrderTotal". It also requires keys such as "eattype", "PayMode"
 * and "IsShopSet", which beanToString never writes, so parsing a beanToString result fails at the
 * first such key. As in FoodListModel, each food item travels as its own JSON string inside
 * "list".
 */
package com.belvedor.Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderModel extends BaseBean{
	public String foodinorderString;                  //点菜的属性值
	private String shopid;                              //接受者的店铺ID   
	private String shopname;
	private String userid;
	private String username;                             //点菜者的属性
	private String realname;
	private String note;
	private String phone;
	private String address;
	private String eattime;
	private String addtime;
	/**
	 * Boxed Double, so it stays null until it is set or parsed.
	 */
	private Double sentmoney;
	private Double totalmoney;
	private String orderid;
	/**
	 * Defaults to 1 until stringToBean reads "people".
	 */
	private int people = 1;
	private int state;
	private String togoAddress;
	private String togoTel;
	
	private String discountMonye;
	private int eattype;
	private String paymode;
	private String paystate;
	private int IsShopSet;
		
	public String getTogoAddress() {
		return togoAddress;
	}

	public void setTogoAddress(String togoAddress) {
		this.togoAddress = togoAddress;
	}

	public String getTogoTel() {
		return togoTel;
	}

	public void setTogoTel(String togoTel) {
		this.togoTel = togoTel;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public int getPeople() {
		return people;
	}

	public void setPeople(int people) {
		this.people = people;
	}

	public String getPaymode() {
		return paymode;
	}

	public void setPaymode(String paymode) {
		this.paymode = paymode;
	}

	public String getPaystate() {
		return paystate;
	}

	public void setPaystate(String paystate) {
		this.paystate = paystate;
	}

	/**
	 * stringToBean fills this with one FoodInOrderModel per "list" element and clears it at the
	 * start of each parse.
	 */
	public ArrayList<FoodInOrderModel> list = new ArrayList<FoodInOrderModel>(); 
    
	
	/**
	 * Writes the shop contact as "togoaddress" and "togotel" and the amounts as "sentmoney" and
	 * "totalmoney". Discount, eat type, payment fields and IsShopSet are not written. It returns
	 * null if JSONObject rejects a value.
	 */
	@Override
	public String beanToString() {
		JSONObject json = new JSONObject();
		
		try {
			json.put("foodinorderString", foodinorderString);
			json.put("shopid", shopid);
			json.put("shopname", shopname);
			json.put("userid", userid);
			json.put("username", username);
			json.put("realname", realname);
			json.put("note", note);
			json.put("phone", phone);
			json.put("address", address);
			json.put("eattime", eattime);
			json.put("addtime", addtime);
			json.put("sentmoney", sentmoney);
			json.put("totalmoney", totalmoney);
			json.put("state", state);
			json.put("people", people);
			json.put("orderid", orderid);
			json.put("togoaddress", togoAddress);
			json.put("togotel", togoTel);

			
			JSONArray jsonArray = new JSONArray();
			
			for(FoodInOrderModel food :list){
				jsonArray.put(food.beanToString());
			}
			 
			json.put("list", jsonArray);
			
			return json.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public String getFoodinorderString(){
		return foodinorderString;
	}
		
	public String getShopId(){
		return shopid;
	}
	
	public String getShopName(){
		return shopname;
	}
	
	public String getUserId(){
		return userid;
	}	
	
	public String getUserName(){
		return username;
	}
	
	public String getRealname(){
		return realname;
	}
	
	public String getNote(){
		return note;
	}
	
	public String getPhone(){
		return phone;
	}
	
	public String getAddress(){
		return address;
	}
	
	public String getEattime(){
		return eattime;
	}
	
	public String getAddtime(){
		return addtime;
	}
	
	public Double getSentmoney(){
		return sentmoney;
	}
	
	public Double getTotalMoney(){
		return totalmoney;
	}
	
	public int getState(){
		return state;
	}
		
	public void setFoodinorderString(String foodinorderString){
		this.foodinorderString = foodinorderString;
	}

	public void setShopId(String shopid){
		this.shopid = shopid;
	}
	
	public void setShopName(String shopname){
		this.shopname = shopname;
	}
	
	public void setUserid(String userid){
		this.userid = userid;
	}

	public void setUsername(String username){
		this.username = username;
	}

	public void setRealname(String realname){
		this.realname = realname;
	}

	public void setNote(String note){
		this.note = note;
	}

	public void setPhone(String phone){
		this.phone = phone;
	}

	public void setEattime(String eattime){
		this.eattime = eattime;
	}

	public void setAddtime(String addtime){
		this.addtime = addtime;
	}

	public void setSentmoney(Double sentmoney){
		this.sentmoney = sentmoney;
	}

	public void setTotalmoney(Double totalmoney){
		this.totalmoney = totalmoney;
	}

	public void setState(int state){
		this.state = state;
	}
	
	public void setAddress(String address){
		this.address = address;
	}
	
	public String getDiscountMonye() {
		return discountMonye;
	}

	public void setDiscountMonye(String discountMonye) {
		this.discountMonye = discountMonye;
	}
	

	public int getEattype() {
		return eattype;
	}

	public void setEattype(int eattype) {
		this.eattype = eattype;
	}

	
	
	public int getIsShopSet() {
		return IsShopSet;
	}

	public void setIsShopSet(int isShopSet) {
		IsShopSet = isShopSet;
	}

	@Override
	public OrderModel stringToBean(String jsonStr) {
		// Null or empty input returns null without clearing the list or touching any field.
		if(jsonStr==null||jsonStr!=null&&jsonStr.equals(""))return null;
		
		try {			
			// The list is emptied first, then the fields are overwritten one by one. A
			// JSONException part-way leaves earlier fields updated, later ones unchanged and the
			// list empty.
			list.clear();
			JSONObject json = new JSONObject(jsonStr);
			
			foodinorderString = json.getString("foodinorderString");
			eattype=json.getInt("eattype");
			people = json.getInt("people");
			// The total comes from the "oldprice" key, while the "OrderTotal" string goes to
			// discountMonye below.
			totalmoney = json.getDouble("oldprice");
			address = json.getString("address");
			phone = json.getString("phone");
			userid = json.getString("userid");
			username = json.getString("username");
			addtime = json.getString("addtime");
			sentmoney = json.getDouble("sentmoney");
			// The eat time is read from the "SentTime" key.
			eattime = json.getString("SentTime");
			people = json.getInt("people");
			orderid = json.getString("orderid");
			shopname = json.getString("shopname");
			shopid = json.getString("shopid");
			note = json.getString("note");
			state = json.getInt("state");
			// The togo fields are filled from the shop's address and phone keys.
			togoAddress = json.getString("shopaddress");
			togoTel = json.getString("shoptel");
			realname = json.getString("realname");
			paymode = json.getString("PayMode");
			paystate = json.getString("paystate");
			discountMonye = json.getString("OrderTotal");
			IsShopSet = json.getInt("IsShopSet");
			
			JSONArray jsonArray = json.getJSONArray("list");
			
			for(int i = 0;i < jsonArray.length();i++){
				FoodInOrderModel foodInOrder = new FoodInOrderModel();	
				// Each element must be a JSON string; a nested object would raise
				// ClassCastException, which the JSONException catch does not handle.
				list.add(foodInOrder.stringToBean((String)jsonArray.get(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return this;
	}
	
}
