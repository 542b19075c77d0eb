package com.quicksdk.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Quick SDK's order; it keeps what it is given and prints it.
 */
public class OrderInfo {

	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	public void setCpOrderID(String value) { fields.put("cpOrderID", value); }
	public void setGoodsName(String value) { fields.put("goodsName", value); }
	public void setCount(int value) { fields.put("count", value); }
	public void setAmount(double value) { fields.put("amount", value); }
	public void setGoodsID(String value) { fields.put("goodsID", value); }
	public void setGoodsDesc(String value) { fields.put("goodsDesc", value); }
	public void setExtrasParams(String value) { fields.put("extrasParams", value); }

	public Object get(String field) {
		return fields.get(field);
	}

	@Override
	public String toString() {
		return fields.toString();
	}
}
