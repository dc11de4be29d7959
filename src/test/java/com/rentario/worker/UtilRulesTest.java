/*
 * Plain JUnit tests, run without the Android runtime, of the helpers behind registration's ID and
 * phone checks, the password digest, and the formats used to show and send dates. Each assertion
 * pins one input to the exact result or message the screens rely on, so a change to a message or a
 * pattern breaks it here first.
 */
package com.rentario.worker;

import com.rentario.worker.util.DateUtils;
import com.rentario.worker.util.IdCardUtil;
import com.rentario.worker.util.StringUtils;

import org.junit.Test;

import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilRulesTest {

    // Registration's ID check: valid 18 and 15 digit numbers pass, each fault gives its own message.
    @Test
    public void idCardRules() {
        // An empty string means valid; any other result is the message shown to the user.
        assertEquals("", IdCardUtil.validate("11010519491231002X"));
        assertEquals("", IdCardUtil.validate("110101800101001"));
        // Thirteen characters is neither 15 nor 18, so the length check answers before any other.
        assertEquals("身份证号码长度应为15位或18位", IdCardUtil.validate("1101051949123"));
        String digits = "身份证号码15位应全为数字，18位除最后一位外应全为数字";
        // A letter before the last place of an 18-digit number, and any letter in a 15-digit one,
        // give the same message.
        assertEquals(digits, IdCardUtil.validate("1101051949123100AX"));
        assertEquals(digits, IdCardUtil.validate("11010180010100X"));
        // The date digits after the area code are 19490230, a day that does not exist.
        assertEquals("身份证出生日期无效", IdCardUtil.validate("110105194902300021"));
        // A birth date of 20991231 is refused as well.
        assertEquals("身份证出生日期无效", IdCardUtil.validate("110105209912310021"));
        // Only the leading area code differs from an otherwise well-formed number.
        assertEquals("身份证地区编码错误", IdCardUtil.validate("990105194912310021"));
        // Everything is well formed except the final check digit.
        assertEquals("身份证校验码错误，不是有效的身份证号码", IdCardUtil.validate("110105194912310021"));
    }

    // Phone checks of registration, the password digest the server compares, and isEmpty.
    @Test
    public void stringRules() {
        assertTrue(StringUtils.isMobileNumber("13800000001"));
        // A 12 prefix and a ten-digit number are both refused as mobiles.
        assertFalse(StringUtils.isMobileNumber("12800000001"));
        assertFalse(StringUtils.isMobileNumber("1380000000"));
        assertTrue(StringUtils.isTelephone("010-12345678"));
        assertTrue(StringUtils.isTelephone("07551234567"));
        assertFalse(StringUtils.isTelephone("12345678"));
        // isPhoneNumber accepts either a mobile or a landline, but "138000" is neither.
        assertTrue(StringUtils.isPhoneNumber("13800000001"));
        assertTrue(StringUtils.isPhoneNumber("0755-1234567"));
        assertFalse(StringUtils.isPhoneNumber("138000"));
        // The digest is fixed for each input, which lets tests compare a stored password with
        // encrypt of the typed one.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", StringUtils.encrypt("123456"));
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        // A single space counts as not empty, so there is no trimming.
        assertFalse(StringUtils.isEmpty(" "));
    }

    // Dates as the screens show them and send them, and the current time in milliseconds.
    @Test
    public void dateRules() {
        // Month index 0 is January. Every expected string below derives from these fields in the
        // default time zone.
        long time = new GregorianCalendar(2024, 0, 2, 3, 4, 5).getTimeInMillis();
        assertEquals("2024-01-02", DateUtils.formatDate(time, DateUtils.DATE_PATTERN));
        assertEquals("01月02日 03:04", DateUtils.formatDate(time, DateUtils.APPOINTMENT_PATTERN));
        assertEquals("2024-01-02 03:04", DateUtils.formatDate(time, DateUtils.DATE_FORMAT));
        assertEquals("2024-01-02 03:04:05", DateUtils.formatDate(time, DateUtils.DEFAULT_PATTERN));
        long before = System.currentTimeMillis();
        long now = DateUtils.now();
        long current = DateUtils.getCurrentTime();
        long after = System.currentTimeMillis();
        // The order before ≤ now ≤ getCurrentTime ≤ after shows both read the current clock, in
        // the order they are called.
        assertTrue(before <= now && now <= current && current <= after);
    }
}
