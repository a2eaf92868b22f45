package com.dorvafen.mfsdk.entry;

import java.io.Serializable;

/**
 * The envelope of every server reply: status "success" or an error status, the message and its
 * code, the data of type T, and an optional signature over the other fields.
 */
public class BaseResponse<T> implements Serializable {

    private String status;
    private String message;
    private int messageCode;
    private T data;
    private String signature;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(int messageCode) {
        this.messageCode = messageCode;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
