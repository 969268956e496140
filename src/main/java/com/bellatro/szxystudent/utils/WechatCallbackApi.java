/*
 * Signs request parameters and checks signatures with a digest. getSignature adds a millisecond
 * timestamp, collects each parameter's value and stores getDigestApi's result as signature.
 * getDigestApi sorts the values, joins them, appends KEY, hashes the string through SHA1 and
 * lowercases the result. isLegitimacyApi recomputes that digest and compares it with the one
 * supplied.
 */
package com.bellatro.szxystudent.utils;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;

import net.tsz.afinal.http.AjaxParams;

/**
 接口签名验证；摘要算法sha1
 */
public class WechatCallbackApi {
	//密匙
	private static final String KEY = "YOUR_SIGNATURE_KEY";
    /**
     * 签名校验
     * @param values 数组字符集
     * @param signature 待校验的签名
     * @return 与signature一致，返回true
     */
    public static boolean isLegitimacyApi(String[] values, String signature){
		boolean isLegitimacy = false;
		String digest = getDigestApi(values);
    	// MessageDigest.isEqual does not stop at the first differing byte. The supplied signature
    	// must be lowercase to match.
    	if(signature != null && MessageDigest.isEqual(digest.getBytes(), signature.getBytes())){
    		isLegitimacy = true;
    	}
    	return isLegitimacy;
    }
    /**
     * get 字符串加密摘要
     * @param values 字符串数组
     * @return 字符串摘要
     */
    public static String getDigestApi(String[] values){
    	// Sorting the caller's array in place makes the digest independent of parameter order. For
    	// example, {"b","a"} and {"a","b"} both hash 'ab' plus KEY.
    	Arrays.sort(values);//排序
    	String bigStr = "";
    	for(int i = 0; i < values.length; i++){//字符展开
    		bigStr = bigStr + values[i];
    	}
    	bigStr = bigStr + KEY;//拼接密匙
    	SHA1 sha = new SHA1();
    	String digest = sha.getDigestOfString(bigStr.getBytes()).toLowerCase();//加密获取摘要
    	return digest;
    }
	/**
	 * 为请求参数添加timestamp和signature
	 * @param ajaxParams 请求参数
	 */
	public static void getSignature(AjaxParams ajaxParams){
		//时间戳
		String time = "" + (new Date()).getTime();
		ajaxParams.put("timestamp", time);
		// Relies on toString joining key=value pairs with '&'. A value containing '=' keeps only
		// the part before it, so 'b=x=y' contributes 'x'.
		String[] allParams = ajaxParams.toString().split("&");
		String[] allParamsValue;
		String[] paramsContent;
		if(allParams != null && allParams.length > 0){
			allParamsValue = new String[allParams.length];
			for(int i = 0 ; i < allParams.length; i++){
				paramsContent = allParams[i].split("=");
				if(paramsContent != null && paramsContent.length > 0){
					// A pair with no '=' contributes an empty value, so the value array stays the
					// same length as the pair list.
					allParamsValue[i] = (paramsContent.length > 1)? (paramsContent[1] == null? "" : paramsContent[1]) : ""; 
				}
			}
			//签名
			ajaxParams.put("signature", getDigestApi(allParamsValue));
		}
	}
}
