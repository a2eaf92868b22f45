/*
 * Provides one lazily created, process-wide MFSdk. Double-checked locking on the volatile field
 * means concurrent first calls build only one instance.
 */
package com.dorvafen.mfsdk;

import com.dorvafen.mfsdk.base.MF;

public class MFSdk extends MF {

    private volatile static MFSdk instance;

    public static MFSdk getInstance() {
        if (instance == null) {
            synchronized (MFSdk.class) {
                if (instance == null) {
                    instance = new MFSdk();
                }
            }
        }
        return instance;
    }
}
