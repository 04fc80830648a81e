package com.belvedor.Model;

import java.util.ArrayList;

/**
 * A list of orders with its paging: page is how many pages are held, total how many exist.
 */
public class OrderListModel {
	/**
	 * Page and total are set by callers and are not kept in step with the list.
	 */
	public ArrayList<SimpleOrderModel> list = new ArrayList<SimpleOrderModel>();
	private int page;
	private int total;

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
}
