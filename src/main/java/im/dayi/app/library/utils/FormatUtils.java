package im.dayi.app.library.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FormatUtils {

    /**
     * value rounded half-up to the given number of decimals, e.g. (12.34f, 1) gives "12.3".
     */
    public static String formatFloat(float value, int scale) {
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
