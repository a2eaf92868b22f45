/*
 * Lists sort orders; toString() returns asc or desc, the same text as name().
 */
package com.dorvafen.mfsdk.enums;

public enum MFSort {
    asc,
    desc;

    @Override
    public String toString() {
        switch (this){
            case asc:
                return "asc";
            case desc:
                return "desc";
        }
        return "";
    }
}
