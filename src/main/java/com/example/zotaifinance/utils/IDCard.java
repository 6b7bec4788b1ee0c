package com.example.zotaifinance.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks of the numbers a user types: the mainland resident ID card number.
 */
public class IDCard {
    /** Weights of the first 17 digits for the check digit (GB 11643). */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** The check digit for each weighted sum modulo 11. */
    private static final String CHECK_DIGITS = "10X98765432";
    /** The province codes an ID number starts with. */
    private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
            + "50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

    /**
     * "" when id is a valid 15- or 18-digit ID number, otherwise the reason to show the user.
     * An old 15-digit number has its birth year in two digits (19xx) and no check digit.
     */
    public static String IDCardValidate(String id) throws ParseException {
        id = id == null ? "" : id.trim();
        if (id.length() != 15 && id.length() != 18) {
            return "身份证号码长度应为15位或18位";
        }
        String digits = id.length() == 18 ? id.substring(0, 17) : id.substring(0, 6) + "19" + id.substring(6);
        if (!digits.matches("\\d{17}")) {
            return "身份证号码15位应全为数字，18位除最后一位外应全为数字";
        }
        String birth = digits.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Date date = format.parse(birth);
        if (!format.format(date).equals(birth)) {
            return "身份证号码中的出生日期无效";
        }
        if (Integer.parseInt(birth.substring(0, 4)) < 1900 || date.after(new Date())) {
            return "身份证号码中的出生日期不在有效范围";
        }
        if (!PROVINCES.contains("," + digits.substring(0, 2) + ",")) {
            return "身份证号码的地区编码错误";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (digits.charAt(i) - '0') * WEIGHTS[i];
            }
            if (Character.toUpperCase(id.charAt(17)) != CHECK_DIGITS.charAt(sum % 11)) {
                return "身份证号码校验位错误，不是有效的身份证号码";
            }
        }
        return "";
    }

    /**
     * Whether cardNo is a bank card number: 12 to 19 digits whose last, the check digit, is right by
     * the Luhn rule (from the right, every second digit doubled, its digits summed, the total a
     * multiple of 10).
     */
    public static boolean checkBankCard(String cardNo) {
        if (cardNo == null || !cardNo.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < cardNo.length(); i++) {
            int d = cardNo.charAt(cardNo.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }
}
