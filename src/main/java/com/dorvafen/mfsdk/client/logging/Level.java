package com.dorvafen.mfsdk.client.logging;

/**
 * An enumeration of possible log levels.
 */
public enum Level {
    /**
     * Declared order runs from no output to the most detail, so ordinal comparisons follow it.
     */
    NONE, BASIC, HEADERS, BODY
}
