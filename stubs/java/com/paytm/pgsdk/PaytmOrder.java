/*
 * Stand-in for the Paytm payment gateway SDK, which no registry serves: the order's parameters.
 */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {

    private final Map<String, String> requestParamMap;

    public PaytmOrder(Map<String, String> requestParamMap) {
        this.requestParamMap = new HashMap<>(requestParamMap);
    }

    String get(String key) {
        return requestParamMap.get(key);
    }
}
