package lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks mainland China resident identity card numbers.
 */
public class IdcardUtils {

    /**
     * The weighted digit sum mod 11 indexes CHECK_CODES. A sum of 200 gives 200 % 11 = 2, which
     * selects 'X'.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * True for an 18-digit number (the last may be X) with a real birth date that is not in the
     * future and a matching check digit, or a 15-digit old-style number with a real birth date.
     */
    public static boolean validateCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Uppercased so that a lowercase x check digit is accepted.
        String card = idCard.trim().toUpperCase(Locale.ROOT);
        if (card.length() == 18) {
            if (!card.substring(0, 17).matches("\\d{17}") || !card.substring(17).matches("[0-9X]")) {
                return false;
            }
            // Characters 7 to 14 are the birth date as yyyyMMdd.
            if (!isBirthday(card.substring(6, 14))) {
                return false;
            }
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (card.charAt(i) - '0') * WEIGHTS[i];
            }
            return CHECK_CODES[sum % 11] == card.charAt(17);
        }
        if (card.length() == 15) {
            // The old form has yyMMdd at 6–12 and no check digit; the century is taken as 19.
            return card.matches("\\d{15}") && isBirthday("19" + card.substring(6, 12));
        }
        return false;
    }

    private static boolean isBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        // Non-lenient parsing rejects dates like 20230230 instead of rolling them over.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            // Years before 1900 are refused.
            return !date.after(new Date()) && Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900;
        } catch (ParseException e) {
            return false;
        }
    }
}
