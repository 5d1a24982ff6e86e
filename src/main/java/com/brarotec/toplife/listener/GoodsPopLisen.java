package com.brarotec.toplife.listener;

/** Reports the quantity and attributes chosen in the goods spec popup. */
public interface GoodsPopLisen {
	void getGuige(String num, String attrJsonString);

	void getNum(String num);
}
