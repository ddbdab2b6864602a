/*
 * Holds a token pair produced by a native library, which is loaded once when the class
 * initializes. The static native methods create a pair and check one.
 */
package com.brivelin.jiaoyuyun.token;

public class TokenAPI {
    public String token0;
    public String token1;

    // 加载 libJYYTokenAndroid.so
    static {
        System.loadLibrary("JYYTokenAndroid");
    }

    // 构造函数
    public TokenAPI(String t0, String t1){
        token0 = t0;
        token1 = t1;
    }

    //  生成 Token 的函数
    public static native TokenAPI create(long secret, String sig, long uid);
    // Token 验证函数
    public static native int check(long secret, String sig, long uid, String t0, String t1);
}
