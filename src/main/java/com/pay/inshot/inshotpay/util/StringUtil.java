/*
 * Builds order numbers from the current local time plus random digits.
 */
package com.pay.inshot.inshotpay.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 字符串工具类
 */

public class StringUtil {
    /**
     * 生产订单号
     */
    public static String contructOrderNum() {
        Random random = new Random();
        // Each nextInt(10000) gives 0 to 9999 with no padding, so for example 42 and 7305 give
        // 427305, and the total length varies.
        String randomStr = String.valueOf(random.nextInt(10000)) + String.valueOf(random.nextInt(10000));
        String timeStr = formatTime(new Date(),"yyyyMMddHHmmss");
        StringBuffer orderNum = new StringBuffer(timeStr).append(randomStr);

        return orderNum.toString();
    }

    public static String formatTime(Date date, String strFormat) {
        // A new formatter on each call means no instance is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
        String strDate = sdf.format(date);
        return strDate;
    }
}
