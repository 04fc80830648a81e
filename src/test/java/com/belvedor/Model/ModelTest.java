/*
 * Round-trips a one-item food list and a simple order through beanToString and stringToBean, and
 * checks that the Chinese text comes back unchanged.
 */
package com.belvedor.Model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ModelTest {

	@Test
	public void foodListsAndOrdersReadBackWhatTheyWrite() {
		FoodModel fish = new FoodModel();
		fish.setFoodName("酸菜鱼");
		FoodListModel foods = new FoodListModel();
		foods.list.add(fish);
		FoodListModel foodsBack = new FoodListModel().stringToBean(foods.beanToString());
		assertEquals(1, foodsBack.list.size());
		assertEquals("酸菜鱼", foodsBack.list.get(0).getFoodName());

		SimpleOrderModel order = new SimpleOrderModel();
		order.setOrderId("1001");
		order.setShopName("一号店");
		order.setAddress("文三路100号");
		order.setAddtime("2024-05-01 10:00:00");
		order.setTotalmoney("33.0");
		// Shop name, time and total are set, but only the id and address are compared.
		SimpleOrderModel orderBack = new SimpleOrderModel().stringToBean(order.beanToString());
		assertEquals("1001", orderBack.getOrderId());
		assertEquals("文三路100号", orderBack.getAddress());
	}
}
