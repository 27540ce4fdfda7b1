// Stand-in for the billing SDK's order-id helper: the id joins the channel, product and item ids
// with the current time.
package com.migusdk.miguplug;

public class MiguPlugHandler {

	public String getOrderId(String itemId, String productId, String channelId) {
		return channelId + productId + itemId + System.currentTimeMillis();
	}
}
