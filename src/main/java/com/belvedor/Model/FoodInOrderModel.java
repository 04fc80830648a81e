/*
 * One dish of an order, written to and read from JSON with the keys foodname, count and price.
 */
package com.belvedor.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One dish of an order: its name, how many and the price of one.
 */
public class FoodInOrderModel {
	private String name = "";
	private int count = 0;
	private double price = 0;

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public double getPrice() {
		return price;
	}

	public String beanToString() {
		JSONObject json = new JSONObject();
		try {
			json.put("foodname", name);
			json.put("count", count);
			json.put("price", price);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only when a put fails, in which case the caller gets null.
		return null;
	}

	public FoodInOrderModel stringToBean(String jsonStr) {
		// Null or empty input gives null, while a string that fails to parse returns this.
		if (jsonStr == null || jsonStr.equals("")) return null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			name = json.getString("foodname");
			count = json.getInt("count");
			price = json.getDouble("price");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
}
