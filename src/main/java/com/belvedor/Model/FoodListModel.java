/*
 * Holds one page of FoodModel items plus page and total counters, and converts them to and from a
 * JSON string. Each food sits in "list" as its own JSON string, not as a nested object. That is
 * why stringToBean casts every element to String before passing it to FoodModel.stringToBean.
 */
package com.belvedor.Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodListModel{
    public ArrayList<FoodModel> list = new ArrayList<FoodModel>();
    private int page;
    private int total;

    public String beanToString(){
		JSONObject json = new JSONObject();
		
		try {
			json.put("page", page);
			json.put("total", total);
			JSONArray jsonArray = new JSONArray();
			
			for(FoodModel food :list){
				jsonArray.put(food.beanToString());
			}
			 
			json.put("list", jsonArray);
			
			return json.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	public int getPage() {
		return page;
	}

	public int getTotal() {
		return total;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setTotal(int total) {
		this.total = total;
	}	

	public FoodListModel stringToBean(String jsonStr){
		
		// Null or empty input returns null and leaves the current list and counters unchanged.
		if(jsonStr==null||jsonStr!=null&&jsonStr.equals(""))return null;
		
		try {			
			// The list is cleared before parsing, so a parse error part-way through leaves only
			// the items read so far.
			list.clear();
			JSONObject json = new JSONObject(jsonStr);
			
			page = json.getInt("page");
			total = json.getInt("total");
			// Reads "list", as beanToString writes it.
			JSONArray jsonArray = json.getJSONArray("list");
			
			for(int i = 0;i < jsonArray.length();i++){
				FoodModel foodModel = new FoodModel();	
				list.add(foodModel.stringToBean((String)jsonArray.get(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return this;
	}
}
