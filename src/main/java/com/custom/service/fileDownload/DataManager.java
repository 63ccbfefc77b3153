/*
 * Turns a byte count into a short size string. It divides by 1024 step by step until the value
 * drops below 1, then rounds the previous level's value half-up to two decimals and appends a
 * suffix for that level.
 */
package com.custom.service.fileDownload;

import com.garvalix.enigma.EnigmaUtils;

import java.math.BigDecimal;

public class DataManager {

    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            // Sizes below 1024 are returned unrounded as the double's text, so 512 gives "512.0"
            // plus the suffix.
            return size + EnigmaUtils.enigmatization(new byte[]{});
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // For 1536 bytes, kiloByte is 1.5 and megaByte is about 0.0015, so this returns "1.50"
            // plus the suffix.
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + EnigmaUtils.enigmatization(new byte[]{});
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + EnigmaUtils.enigmatization(new byte[]{});
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + EnigmaUtils.enigmatization(new byte[]{});
        }
        // Values of 1024 units or more at this level stay here, so a size of 2048 units appears as
        // "2.00".
        return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + EnigmaUtils.enigmatization(new byte[]{});
    }
}
