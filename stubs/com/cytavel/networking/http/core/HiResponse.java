// Stand-in for the company networking library's reply envelope: code 0 is success, 103 a token error.
package com.cytavel.networking.http.core;

public class HiResponse<T> {
    public static final int CODE_TOKEN_ERROR = 103;
    public static final int CODE_NETWORK_ERROR = -1;

    private int code;
    private String msg;
    private T data;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public T getData() { return data; }
    public void setData(T data) { this.data = data; }

    public boolean isSuccess() { return code == 0; }
    public boolean isTokenError() { return code == CODE_TOKEN_ERROR; }
}
