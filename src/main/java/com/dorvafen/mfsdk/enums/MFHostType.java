/*
 * Names host choices: two production regions and debug.
 */
package com.dorvafen.mfsdk.enums;

public enum MFHostType {
    pro_hk,
    pro_us_eu,
    debug
}
