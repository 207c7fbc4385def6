/*
 * Keeps the last ten characters of a mobile number and prepends a zero for display.
 */
package com.quamemex.bustayo.helper;

public class PhoneHelper {
    public PhoneHelper(){}

    public String formatMobtel(String mobtel){
        int length = mobtel.length();
        // For example "123456789012" becomes "3456789012".
        return length>10 ? mobtel.substring(length-10) : mobtel;
    }

    public String displayMobTel(String mobTel){
        return "0" + mobTel;
    }
}
