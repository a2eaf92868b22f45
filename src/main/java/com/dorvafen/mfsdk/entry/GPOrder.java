/*
 * Pairs an order id with its signature as a serializable value object.
 */
package com.dorvafen.mfsdk.entry;

import java.io.Serializable;

public class GPOrder implements Serializable {

    public String signature;
    public String order_id;

}
