package com.dorvafen.mfsdk.entry;

import java.io.Serializable;

/**
 * One page of cloud saves: more is 1 when later pages hold more, data the saved values.
 */
public class GameCacheData implements Serializable {

    private int more;
    private Object[] data;

    public int getMore() {
        return more;
    }

    public void setMore(int more) {
        this.more = more;
    }

    public Object[] getData() {
        return data;
    }

    public void setData(Object[] data) {
        this.data = data;
    }
}
