/*
 * Lists ad sources; cn() returns each one's lowercase label, with abmob giving admob.
 */
package com.dorvafen.mfsdk.enums;

public enum ADSource {

    facebook,
    abmob;

    public String cn(){
        switch (this){
            case facebook:
                return "facebook";
            case abmob:
                return "admob";
        }
        return "";
    }
}
