/*
 * Compares two phone numbers after removing spaces and every +86 occurrence, so +86 123 45 equals
 * 12345; null input throws.
 */
package com.renvono.callrecording.utils;

public class PhoneUtil {

    /**
     * 判断手机号是否相同
     * @param phone1
     * @param phone2
     * @return
     */
    public static boolean isIdentical (String phone1,String phone2) {
        phone1 = phone1.replaceAll(" ","");
        phone2 = phone2.replaceAll(" ","");

        phone1 = phone1.replaceAll("\\+86","");
        phone2 = phone2.replaceAll("\\+86","");

        System.out.println("号码1："+phone1+" 号码2："+phone2);

        return phone1.equals(phone2);
    }

}
