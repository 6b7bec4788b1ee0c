/*
 * Checks that IDCard.IDCardValidate returns an empty string for well-formed numbers and one fixed
 * message for each broken rule, and that ToolsUtils.stringToMD5 gives lower-case hex for fixed
 * inputs.
 */
package com.example.zotaifinance;

import com.example.zotaifinance.utils.IDCard;
import com.example.zotaifinance.utils.ToolsUtils;

import org.junit.Test;

import java.text.ParseException;

import static org.junit.Assert.assertEquals;

/** IDCard.IDCardValidate's rules and the MD5 form passwords are sent in. */
public class IDCardTest {

    @Test
    public void validNumbersPass() throws ParseException {
        assertEquals("", IDCard.IDCardValidate("11010519491231002X"));
        // An 18-digit number may end in X as its check character, and a lower-case x is accepted
        // the same way.
        assertEquals("", IDCard.IDCardValidate("11010519491231002x"));
        assertEquals("", IDCard.IDCardValidate("440301199001011234"));
        // The 15-character form is all digits, with a six-digit birth date (491231) and no check
        // character.
        assertEquals("", IDCard.IDCardValidate("110105491231002"));
    }

    @Test
    public void lengthAndDigitsAreChecked() throws ParseException {
        assertEquals("身份证号码长度应为15位或18位", IDCard.IDCardValidate("1101051949123100"));
        assertEquals("身份证号码长度应为15位或18位", IDCard.IDCardValidate(""));
        // Eighteen characters pass the length rule, so the X inside the number is caught by the
        // digit rule instead.
        assertEquals("身份证号码15位应全为数字，18位除最后一位外应全为数字", IDCard.IDCardValidate("1101051949123X002X"));
    }

    @Test
    public void birthDateMustExistAndBeInRange() throws ParseException {
        // Month 13 and February 30 fail the date rule, and the 15-digit case fails on February 31.
        assertEquals("身份证号码中的出生日期无效", IDCard.IDCardValidate("110105194913310026"));
        assertEquals("身份证号码中的出生日期无效", IDCard.IDCardValidate("110105199002300021"));
        assertEquals("身份证号码中的出生日期无效", IDCard.IDCardValidate("110105490231002"));
        // Real dates in 1899 and 2999 fail a separate range rule.
        assertEquals("身份证号码中的出生日期不在有效范围", IDCard.IDCardValidate("110105189912310021"));
        assertEquals("身份证号码中的出生日期不在有效范围", IDCard.IDCardValidate("110105299912310021"));
    }

    @Test
    public void areaAndCheckDigitAreChecked() throws ParseException {
        assertEquals("身份证号码的地区编码错误", IDCard.IDCardValidate("990105194912310021"));
        // The valid 11010519491231002X with its last character changed to 1, so only the check
        // character is wrong.
        assertEquals("身份证号码校验位错误，不是有效的身份证号码", IDCard.IDCardValidate("110105194912310021"));
    }

    @Test
    public void md5IsLowerCaseHexOfTheUtf8Bytes() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", ToolsUtils.stringToMD5("123456"));
        // Empty and non-ASCII input are hashed as well.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", ToolsUtils.stringToMD5(""));
        assertEquals("7eca689f0d3389d9dea66ae112e5cfd7", ToolsUtils.stringToMD5("你好"));
    }
}
