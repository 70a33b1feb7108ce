/*
 * Checks the CommonUtils input rules: the three results of checkMobile, getAccountType's split
 * into phone, email or neither, the encrypt and decrypt pair that must round-trip a saved password
 * including non-ASCII text, and the password rule.
 */
package com.hospital.webrtcclient.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input rules that sign-in, registration and the saved password rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void checkMobileAcceptsOnlyMobileNumbers() {
        // checkMobile returns 0 for blank input, 1 for a valid mobile number and 2 otherwise; both
        // a leading "12" and a ten-digit number give 2.
        assertEquals(1, CommonUtils.checkMobile("13800138000"));
        assertEquals(0, CommonUtils.checkMobile(" "));
        assertEquals(2, CommonUtils.checkMobile("12800138000"));
        assertEquals(2, CommonUtils.checkMobile("1380013800"));
        // getAccountType returns 1 for a mobile number, 2 for an email address and 0 for anything
        // else.
        assertEquals(1, CommonUtils.getAccountType("13800138000"));
        assertEquals(2, CommonUtils.getAccountType("doctor@example.org"));
        assertEquals(0, CommonUtils.getAccountType("doctor"));
    }

    @Test
    public void savedPasswordReadsBack() {
        String saved = CommonUtils.encrypt("Pass1234 密码");
        assertNotEquals("Pass1234 密码", saved);
        assertEquals("Pass1234 密码", CommonUtils.decrypt(saved));
        // "abc123", which has letters and digits, passes, while "abcdef", letters only, fails.
        assertTrue(CommonUtils.isPasswordValid("abc123"));
        assertFalse(CommonUtils.isPasswordValid("abcdef"));
    }
}
