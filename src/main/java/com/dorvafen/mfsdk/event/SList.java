/*
 * A serializable ArrayList type, cached by EventInApp as the list of paid order ids.
 */
package com.dorvafen.mfsdk.event;

import java.io.Serializable;
import java.util.ArrayList;

public class SList<E> extends ArrayList<E> implements Serializable {

}
