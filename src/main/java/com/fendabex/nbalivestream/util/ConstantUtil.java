/*
 * Gathers string key constants with decimal arithmetic and formatting helpers, plus generators for
 * random IDs and masked phone strings. The arithmetic methods share one approach: each double
 * passes through Double.toString into a BigDecimal, so the math runs on the short decimal form a
 * person would type, and the result converts back to double.
 */
package com.fendabex.nbalivestream.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.UUID;

public class ConstantUtil {
    /**
     * Each key constant's value equals its own field name.
     */
    public static final String goldVoice = "goldVoice";
    public static final String token = "token";
    public static final String openId = "openId";
    public static final String userPlat = "userPlat";
    public static final String userName = "userName";
    public static final String userGold = "userGold";
    public static final String userBalance = "userBalance";
    public static final String userPhone = "userPhone";
    public static final String userPushNo = "userPushNo";
    public static final String pId = "pId";
    public static final String userCode = "userCode";

    public static final String eatTips = "eatTips";
    public static final String runTips = "runTips";
    public static final String sleepTips = "sleepTips";
    public static final String gameTips = "gameTips";
    public static final String videoTips = "videoTips";
    public static final String imageTips = "imageTips";
    public static final String gameTips1 = "gameTips1";
    public static final String gameTips2 = "gameTips2";
    public static final String gameTips3 = "gameTips3";
    public static final String gameTips4 = "gameTips4";
    public static final String gameTips5 = "gameTips5";
    public static final String gameTips6 = "gameTips6";
    public static final String gameTips7 = "gameTips7";
    public static final String gameTips8 = "gameTips8";
    public static final String gameTips9 = "gameTips9";
    public static final String gameTips10 = "gameTips10";


    /**
     * Decimal places used by the two-argument div.
     */
    private static final int DEF_DIV_SCALE = 10;

    /**
     * Delegates with scale 10, so div(1, 3) gives 0.3333333333.
     */
    public static double div(double v1, double v2) {
        return div(v1, v2, DEF_DIV_SCALE);
    }

    public static double mul(double v1, double v2) {
        // Building from Double.toString gives BigDecimal "0.1" rather than the binary expansion of
        // 0.1, so mul(0.1, 3) returns 0.3 instead of 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    public static double sub(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // For example sub(1.0, 0.9) returns 0.1, where plain double subtraction yields
        // 0.09999999999999998.
        return b1.subtract(b2).doubleValue();
    }

    public static double add(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // add(0.1, 0.2) returns 0.3, not 0.30000000000000004.
        return b1.add(b2).doubleValue();
    }

    public static double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        } else {
            BigDecimal b1 = new BigDecimal(Double.toString(v1));
            BigDecimal b2 = new BigDecimal(Double.toString(v2));
            // Rounds half up at the given scale: div(2, 3, 2) gives 0.67. A zero divisor makes
            // BigDecimal throw ArithmeticException, and NaN or infinite inputs fail in the
            // BigDecimal constructor.
            return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
    }

    public static double round(double value, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        } else {
            BigDecimal b1 = new BigDecimal(Double.toString(value));
            BigDecimal b2 = new BigDecimal("1");
            // Dividing by one at the requested scale rounds half up, so round(2.345, 2) gives
            // 2.35.
            return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
    }

    public static String DF(double num) {
        // Always two decimals and at least one integer digit: 3.14159 gives "3.14" and 0.5 gives
        // "0.50". The separator follows the default locale.
        DecimalFormat myformat = new DecimalFormat("0.00");
        return myformat.format(num);
    }

    public static String DFF(String num) {
        // Adds grouping commas but no forced leading zero: "1234567.891" gives "1,234,567.89" and
        // "0.5" gives ".50". Unparsable text throws NumberFormatException.
        DecimalFormat myformat = new DecimalFormat("#,###,###,###.00");
        return myformat.format(Double.parseDouble(num));
    }

    public static String getID() {
        // The result joins a 36-character UUID, the current epoch milliseconds and 20 random
        // decimal digits.
        String uid = UUID.randomUUID().toString();
        String ts = String.valueOf(System.currentTimeMillis());
        String ran = "";
        for (int i = 0; i < 20; i++) {
            int rand = new Random().nextInt(10);
            ran = ran + String.valueOf(rand);
        }
        return uid + ts + ran;
    }

    public static String mobile(String num) {
        // Replaces characters at indexes 3 to 6, so "13812345678" becomes "138****5678". Input
        // shorter than seven characters throws ArrayIndexOutOfBoundsException.
        if (TextUtils.isEmpty(num)) return "";
        char[] chars = num.toCharArray();
        chars[3] = '*';
        chars[4] = '*';
        chars[5] = '*';
        chars[6] = '*';
        return new String(chars);
    }
}
