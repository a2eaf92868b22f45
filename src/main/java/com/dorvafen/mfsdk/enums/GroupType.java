/*
 * Names the two group kinds, facebook and discord.
 */
package com.dorvafen.mfsdk.enums;

public enum GroupType {
    facebook,
    discord
}
