/*
 * Names activity kinds; LOGIN is the only constant.
 */
package com.dorvafen.mfsdk.enums;

public enum MFActivityType {
    LOGIN
}
