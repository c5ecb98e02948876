package lib.util;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * Text formatting helpers.
 */
public class StringUtil {

    /**
     * value formatted with a DecimalFormat pattern, e.g. "0.00".
     */
    public static String formatDecimal(double value, String pattern) {
        // DecimalFormat uses the default locale's symbols and HALF_EVEN rounding, so the separator
        // may be a comma.
        return new DecimalFormat(pattern).format(value);
    }

    public static String map2Json(Map<String, Object> map) {
        return new Gson().toJson(map);
    }
}
