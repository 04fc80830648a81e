/*
 * Holds one order summary and converts it to and from JSON text. beanToString writes six fields
 * into a JSONObject string, and the JSONObject constructor and stringToBean read them back through
 * the setters. Each reader catches a JSONException and prints it, so the keys read before the
 * failing one keep their new values and the later fields keep their earlier values.
 */
package com.belvedor.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleOrderModel {
    private String orderid;
    private String shopname;
    private String address;
    private String addtime;
    private String totalmoney;
    private int    state;
    /**
     * Set only by the JSONObject constructor or the setter; beanToString leaves it out of its
     * output.
     */
    private int  IsShopSet;
    public int getIsShopSet() {
		return IsShopSet;
	}

	public void setIsShopSet(int isShopSet) {
		IsShopSet = isShopSet;
	}

    public SimpleOrderModel()
    {

    }

    /**
     * Builds a JSONObject from orderid, shopname, address, addtime, totalmoney and state, and
     * returns its text; a null String field has no key in the result.
     */
    public String beanToString()
    {
        JSONObject orderStr = new JSONObject();
        try {
            orderStr.put("orderid", orderid);
            orderStr.put("shopname", shopname);
            orderStr.put("address", address);
            orderStr.put("addtime", addtime);
            orderStr.put("totalmoney", totalmoney);
            // State is stored as a JSON number and read back with getInt.
            orderStr.put("state", state);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderStr.toString();
    }


    /**
     * The declared JSONException is caught inside, so a missing key does not throw out of the
     * constructor. For example, without "address" the fields through state are set, while address
     * and IsShopSet stay null and 0.
     */
    public SimpleOrderModel(JSONObject orderjson) throws JSONException
    {
        try
        {
            setOrderId(orderjson.getString("orderid"));
            setShopName(orderjson.getString("shopname"));
            setAddtime(orderjson.getString("addtime"));
            setTotalmoney(orderjson.getString("totalmoney"));
            setState(orderjson.getInt("state"));
            setAddress(orderjson.getString("address"));
            setIsShopSet(orderjson.getInt("IsShopSet"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getOrderId()
    {
        return orderid;
    }

    public String getShopName()
    {
        return shopname;

    }

    public String getAddress()
    {
        return address;

    }


    public String getAddtime()
    {
        return addtime;

    }

    public String getTotalMoney()
    {
        return totalmoney;

    }

    public int getState()
    {
        return state;

    }


    public void setOrderId(String orderid)
    {
        this.orderid = orderid;

    }

    public void setShopName(String shopname)
    {
        this.shopname = shopname;

    }

    public void setAddtime(String addtime)
    {
        this.addtime = addtime;

    }

    public void setTotalmoney(String price)
    {
        this.totalmoney = price;

    }

    public void setState(int state)
    {
        this.state = state;

    }

    public void setAddress(String address)
    {
        this.address = address;

    }

    /**
     * Returns null for null or empty input and leaves the fields unchanged; otherwise it fills
     * this object and returns this, even when parsing fails partway.
     */
    public SimpleOrderModel stringToBean(String oinfo)
    {
        JSONObject orderinfojson = null;
        if(  (oinfo==null) || (oinfo!=null && oinfo.equals(""))  )
        {
            return null;
        }
        try {
            orderinfojson = new JSONObject(oinfo);
            // IsShopSet is not read here, so it keeps whatever value this object already had.
            setOrderId(orderinfojson.getString("orderid"));
            setShopName(orderinfojson.getString("shopname"));
            setAddtime(orderinfojson.getString("addtime"));
            setTotalmoney(orderinfojson.getString("totalmoney"));
            setState(orderinfojson.getInt("state"));
            setAddress(orderinfojson.getString("address"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

}
