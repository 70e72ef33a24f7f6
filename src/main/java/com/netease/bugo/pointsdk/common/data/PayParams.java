/*
 * Holds the fields of a pay request. The String constructor copies each key that is present in a
 * JSON object.
 */
package com.netease.bugo.pointsdk.common.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PayParams {
    public String orderId;

    public String productId;

    public String productName;

    public long price;

    public int productType;

    public PayParams() {

    }

    /**
     * Absent keys leave their defaults. For example, {"orderId":"A1","price":600} gives orderId
     * "A1" and price 600, while productId stays null and productType stays 0. A malformed value,
     * such as "price":"abc", throws JSONException.
     */
    public PayParams(String payParams) throws JSONException {
        JSONObject jsonObject = new JSONObject(payParams);
        if (jsonObject.has("orderId")) {
            this.orderId = jsonObject.getString("orderId");
        }
        if (jsonObject.has("productId")) {
            this.productId = jsonObject.getString("productId");
        }
        if (jsonObject.has("productName")) {
            this.productName = jsonObject.getString("productName");
        }
        if (jsonObject.has("price")) {
            this.price = jsonObject.getLong("price");
        }
        if (jsonObject.has("productType")) {
            this.productType = jsonObject.getInt("productType");
        }
    }
}
