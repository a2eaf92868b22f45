/*
 * Holds the fields of an automatic-login response, adding account, wallet and signature strings to
 * BaseResponse.
 */
package com.dorvafen.mfsdk.entry;

import java.io.Serializable;

public class AutoLogin extends BaseResponse implements Serializable {

    public String uuid;
    public String username;
    public String platform;
    public String signature;
    public String wallet;
    public String account_status;
    public String from;


}
