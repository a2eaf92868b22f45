/*
 * Holds a registration response; fastjson binds the reserved JSON key new to the field new_.
 */
package com.dorvafen.mfsdk.entry;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class Register extends BaseResponse implements Serializable {

    public String username;
    public String signature;
    public String token;

    @JSONField(name = "new")
    public int new_;
}
