/*
 * Lists ad types; cn() returns each constant's own name, and the empty-string fallback is reached
 * only by a constant without a case.
 */
package com.dorvafen.mfsdk.enums;

public enum ADType {

    table_screen,
    banner,
    encourage;

    public String cn(){
        switch (this){
            case table_screen:
                return "table_screen";
            case banner:
                return "banner";
            case encourage:
                return "encourage";
        }
        return "";
    }
}
