/*
 * Holds one food item's id, name, price and count, plus a selected flag and an order count that
 * beanToString does not write. It can be filled from a JSONObject or from a JSON string with the
 * keys foodid, foodname, price and num. beanToString writes those same four keys, so its output
 * reads back through stringToBean.
 */
package com.belvedor.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodModel{
	
	private String id = "";
	private String name = "";
	private float price = 0;
	private String num = "";
	
	private boolean selected = false;
	private int ordernum = 0;	
	public FoodModel(){		
	}
	
	/**
	 * Declares JSONException but catches it itself; if a key is missing, that field and the ones
	 * after it keep their defaults.
	 */
	public FoodModel(JSONObject json) throws JSONException{
		try {
			setFoodId(json.getString("foodid"));
			setFoodName(json.getString("foodname"));
			setPrice(Float.parseFloat(json.getString("price")));
			setNum(json.getString("num"));	
			setOrderNum(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String beanToString(){
		
		JSONObject json = new JSONObject();
		
		try {
			json.put("foodid", getFoodId());
			json.put("foodname", getFoodName());
			json.put("price", getPrice());
			json.put("num", getNum());
			
			return json.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public String getFoodId(){
		return id;
	}
	
	public String getFoodName(){
		return name;
	}
	
	public float getPrice(){
		return price;
	}
	
	public String getNum(){
		return num;
	}
	
	public boolean isSelected(){
		return selected;
	}
	
	public int getOrderNum(){
		return ordernum;
	}

	public void setSelected(boolean selected){
		this.selected = selected;
	}
	
	public void setFoodId(String foodId){
		this.id = foodId;
	}
	
	public void setFoodName(String foodName){
		this.name = foodName;
	}
	
	public void setPrice(float price){
		this.price = price;
	}
	
	public void setNum(String num){
		this.num = num;
	}
	
	public void setOrderNum(int num){
		this.ordernum = num;
	}

	public FoodModel stringToBean(String jsonStr) {
		if(jsonStr==null||jsonStr!=null&&jsonStr.equals(""))return null;
		
		try {			
			
			JSONObject json = new JSONObject(jsonStr);
			
			setFoodId(json.getString("foodid"));
			setFoodName(json.getString("foodname"));
			// Price is read as a string and then parsed, so the number beanToString writes still
			// reads back. A non-numeric price throws NumberFormatException, which this catch does
			// not handle.
			setPrice(Float.parseFloat(json.getString("price")));
			setNum(json.getString("num"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return this;
	}
}
