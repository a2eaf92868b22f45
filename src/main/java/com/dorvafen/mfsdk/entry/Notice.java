/*
 * Holds a notice's display flag, link, force setting and text content.
 */
package com.dorvafen.mfsdk.entry;

import java.io.Serializable;

public class Notice implements Serializable {
    public int show;
    public String href;
    public String force;
    public String content;
}
