package app.http;

/**
 * Digit glyphs by value: persianDigits[3] is the Persian (Extended Arabic-Indic) digit three.
 */
public final class DigitTables {
    public static final String[] persianDigits = {"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"};
}
