/*
 * Integer product kinds for PayParams.productType, where Consumable (0) is also that field's
 * default.
 */
package com.netease.bugo.pointsdk.common.enums;

public class ProductType {
    public static final int Consumable = 0;

    public static final int NonConsumable = 1;

    public static final int Subscription = 2;
}
