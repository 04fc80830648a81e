package com.belvedor.JYBEForShop;

//接单列表
public class DeliverOrderList {
}
