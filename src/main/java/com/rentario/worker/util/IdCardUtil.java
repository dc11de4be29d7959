/*
 * Checks a mainland identity number in a fixed order: length, digits, birth date, province code,
 * and then, for 18-digit numbers only, the check character. Each step returns its message as soon
 * as it fails, and an empty string means every check passed.
 */
package com.rentario.worker.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 大陆居民身份证号码校验：18位（6位地区码、8位出生日期、3位顺序码、1位校验码），
 * 或旧的15位全数字号码（出生日期为yyMMdd，年份为19xx）。
 */
public class IdCardUtil {
    // 省级行政区代码
    private static final List<String> PROVINCES = Arrays.asList(
            "11", "12", "13", "14", "15",
            "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46",
            "50", "51", "52", "53", "54",
            "61", "62", "63", "64", "65",
            "71", "81", "82");
    // ISO 7064 MOD 11-2 前17位的加权因子
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    // 加权和除以11的余数对应的校验码
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 号码有效时返回空字符串，否则返回要提示的错误信息。
     */
    public static String validate(String idCard) {
        // Length is tested first so the substrings below cannot go out of range; a null argument
        // throws instead of returning a message.
        if (idCard.length() != 15 && idCard.length() != 18) {
            return "身份证号码长度应为15位或18位";
        }
        String body = idCard.length() == 18 ? idCard.substring(0, 17) : idCard;
        if (!body.matches("\\d+")) {
            return "身份证号码15位应全为数字，18位除最后一位外应全为数字";
        }
        // For 15 digits, the six-digit yyMMdd date is widened with "19", so 850101 becomes
        // 19850101.
        String birthday = idCard.length() == 18 ? idCard.substring(6, 14) : "19" + idCard.substring(6, 12);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects impossible dates such as 19990230 instead of rolling them into
        // March. A birth date later than now is refused too.
        format.setLenient(false);
        try {
            Date date = format.parse(birthday);
            if (date.after(new Date())) {
                return "身份证出生日期无效";
            }
        } catch (ParseException e) {
            return "身份证出生日期无效";
        }
        if (!PROVINCES.contains(idCard.substring(0, 2))) {
            return "身份证地区编码错误";
        }
        if (idCard.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // Characters 0 to 16 are already known to be digits, so subtracting '0' gives 0 to
                // 9.
                sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
            }
            // Example: a weighted sum of 134 leaves 134 % 11 = 2, which selects X. The match is
            // case-sensitive, so only an uppercase X passes.
            if (idCard.charAt(17) != CHECK_CODES.charAt(sum % 11)) {
                return "身份证校验码错误，不是有效的身份证号码";
            }
        }
        return "";
    }
}
