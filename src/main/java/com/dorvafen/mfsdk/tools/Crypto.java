/*
 * Builds lowercase MD5 signatures over request parameters. The static initializer loads the native
 * library mfsdk so that the native makeKey can supply the key that MakeSignature, MakeSignature2
 * and MakeSignature5 append. The map variants sort keys in natural order and concatenate only the
 * values, never the keys, then append a key, salt or literal and hash the result.
 */
package com.dorvafen.mfsdk.tools;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

public class Crypto {

	static {
		
		System.loadLibrary("mfsdk");
	}
	
    /**
     * Hashes the platform-default byte encoding of s and emits each of the 16 digest bytes as two
     * uppercase hex digits, high nibble first, giving 32 characters; any exception is printed and
     * returns null.
     */
    public final static String MD5(String s) {
        char hexDigits[]={'0','1','2','3','4','5',
        '6','7','8','9','A','B','C','D','E','F'};            
        try {
                byte[] btInput = s.getBytes();
                // 获得MD5摘要算法的 MessageDigest 对象
                MessageDigest mdInst = MessageDigest.getInstance("MD5");
                // 使用指定的字节更新摘要
                mdInst.update(btInput);
                // 获得密文
                byte[] md = mdInst.digest();
                // 把密文转换成十六进制的字符串形式
                int j = md.length;
                char str[] = new char[j*2];
                int k = 0;
                for (int i = 0; i < j; i++) {
                        byte byte0 = md[i];
                        // The unsigned shift on a negative byte works on its sign-extended int,
                        // and masking with 0xf keeps only the high nibble; byte 0xF3 (-13) yields
                        // F, then 3.
                        str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                        str[k++] = hexDigits[byte0 & 0xf];
                }
                return new String(str);
        }catch (Exception e){
                e.printStackTrace();
                return null;
        }
    }
    
    public static String MakeSignature(Map<String,String> para){
    	
        // Arrays.sort on Object keys uses natural ordering, so the keys must be mutually
        // Comparable, here Strings; the map {b=2, a=1} yields "12" before the key is appended.
        Object[] key = para.keySet().toArray();
        Arrays.sort(key);
        
        String before = "";
        for(int i=0;i<key.length;++i){
        	// A null value is appended as the text "null".
        	before = before + para.get(key[i]);
        }
        
        String sign = MD5(before + makeKey()).toLowerCase();
        return sign;
    }


    public static String MakeSignature2(Map<String,Object> para){
        // Removes these two entries by name before signing, so they never contribute to the
        // signature; the caller's map is changed.
        para.remove("$change");
        para.remove("serialVersionUID");
        Object[] key = para.keySet().toArray();
        Arrays.sort(key);

        String before = "";
        for(int i=0;i<key.length;++i){
            before = before + para.get(key[i]);
        }

        String sign = MD5(before + makeKey()).toLowerCase();
        return sign;
    }

    /**
     * Orders and concatenates values like MakeSignature2 but removes no entries, and appends the
     * caller's salt instead of the native key.
     */
    public static String MakeSignature3(Map<String,Object> para,String salt){

        Object[] key = para.keySet().toArray();
        Arrays.sort(key);

        String before = "";
        for(int i=0;i<key.length;++i){
            before = before + para.get(key[i]);
        }

        String sign = MD5(before + salt).toLowerCase();
        return sign;
    }

    /**
     * Same ordering and concatenation, but appends a fixed literal instead of the native key.
     */
    public static String MakeSignature4(Map<String,Object> para){

        Object[] key = para.keySet().toArray();
        Arrays.sort(key);

        String before = "";
        for(int i=0;i<key.length;++i){
            before = before + para.get(key[i]);
        }

        String sign = MD5(before + "YOUR_SIGN_KEY").toLowerCase();
        return sign;
    }

    /**
     * Concatenates the arguments in the order given, with no sorting, then appends the native key.
     */
    public static String MakeSignature5(String ... para){

        String before = "";
        for(String param: para){
            before = before + param;
        }

        String sign = MD5(before + makeKey()).toLowerCase();
        return sign;
    }

    /**
     * Implemented in the mfsdk native library loaded by the static block.
     */
    private static native String makeKey();
    
}
