/*
 * Static helpers for dp and px conversion, rounding a double into a fixed-decimal string,
 * Java-serializing an object to a Base64 string and back, and toggling or hiding the soft
 * keyboard.
 */
package com.elbevan.sdk.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class CommonUtils {
     
    /**
     * convert dip to px
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {     
        final float density = context.getResources().getDisplayMetrics().density;     
        // Adding 0.5 before truncating rounds half up for positive values: 7dp at density 1.5 is
        // 10.5, plus 0.5 gives 11.
        return (int) (dpValue * density + 0.5f);     
    }
     
    /**
     * convert px to dip
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue) {     
        final float density = context.getResources().getDisplayMetrics().density;     
        // Same rounding in the other direction: 25px at density 1.5 is about 16.67, plus 0.5
        // truncates to 17.
        return (int) (pxValue / density + 0.5f);     
    }
    
    
    /**
	 * double格式化（四舍五入）
	 * 
	 * @param number
	 * @param fractionDigits
	 * @return
	 */
	public static String doubleFormat(double number, int fractionDigits) {
		String strRet = "";
		// The sign is stripped here and re-added as a prefix, so all rounding below works on a
		// non-negative value.
		if (number < 0) {
			number = 0 - number;
			strRet = "-";
		}
		double dbRet = 0.5d;

		if (fractionDigits == 0) {
			if (strRet.equals("-")) {
				// With no decimals the value is rounded half up by adding 0.5 and casting to int,
				// so 2.5 gives "3" and -2.5 gives "-3".
				return strRet + Long.toString((int) (number + dbRet));
			} else {
				return Long.toString((int) (number + dbRet));
			}
		}

		int p = (int) power(10, fractionDigits);
		dbRet = dbRet / p;

		// Example with 3.14159 and 2 digits: p is 100 and dbRet 0.005, so tmp is (long)314.659 =
		// 314; the integer part 314/100 is 3 and the fraction 314%100 is 14, giving "3.14".
		long tmp = (long) ((number + dbRet) * p);

		if (tmp / p == 0) {
			strRet += "0";
		} else {
			strRet += Long.toString(tmp / p);
		}
		strRet += ".";
		// Left-padding keeps the fraction's leading zeros: for 2.05 with 2 digits the remainder is
		// 5, padded to "05".
		strRet += paddingZeroLeft(Long.toString(Math.abs(tmp) % p), fractionDigits);
		return strRet;
	}
	
	
	public static String paddingZeroLeft(String src, int bits) {
		return paddingLeft(src, bits, "0");
	}

	public static String paddingLeft(String src, int bits, String appendStr) {
		String temp = src;
		// Prepends appendStr until the length reaches bits; a string already that long comes back
		// unchanged.
		while (temp.length() < bits) {
			temp = appendStr + temp;
		}
		return temp;
	};

	public static float power(float nShift, int min) {
		int i = min;
		float res = 1;

		// Repeated multiplication; a min of zero or below returns 1.
		while (i > 0) {
			res = res * nShift;
			i--;
		}
		return res;
	};
	
	public static String SceneList2String(Object object) throws IOException { 
	    String SceneListString; 
	     
	    // 将对象写入字节流 
	    ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
	    ObjectOutputStream oos = new ObjectOutputStream(baos); 
	    // Uses Java serialization, so the object and everything it references must implement
	    // Serializable or writeObject throws NotSerializableException; the bytes are then
	    // Base64-encoded with the DEFAULT flag.
	    oos.writeObject(object); 
	     
	    // 将对象转换成字符串 
	    SceneListString = new String(android.util.Base64.encode(baos.toByteArray(), android.util.Base64.DEFAULT)); 
	     
	    // 关闭ObjectOutputStream 
	    oos.close(); 
	    return SceneListString; 
	     
	} 
	 
	public static Object String2SceneList(String SceneListString) throws StreamCorruptedException,IOException, ClassNotFoundException { 
	    Object object; 
	     
	    // 将对象转换成字节数组，并写入ByteArrayInputStream 
	     byte[] mobileBytes = android.util.Base64.decode(SceneListString.getBytes(), android.util.Base64.DEFAULT); 
	        ByteArrayInputStream bais = new ByteArrayInputStream(mobileBytes);     
	        ObjectInputStream ois = new ObjectInputStream(bais); 
	        object = ois.readObject(); 
	     
	    // 关闭ObjectInputStream 
	    ois.close(); 
	    return object; 
	     
	} 
	
	/**
	 * 显示软键盘
	 * @param ctx
	 */
	public static void toggleInput(Context ctx){
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown, so
		// this only shows it if it is currently hidden.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public static void hideInput(Context ctx,View v){
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view's window token tells the input method which window's keyboard to close.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
	}
	
}
