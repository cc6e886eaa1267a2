/*
 * Checks a set of batch fields before use. Each field is first tested for a required-but-empty
 * value and then, by its type name, parsed as a date, a double, a float or a currency amount in
 * the given locale. Failures from single fields are caught and their names collected, so every
 * field is checked before one IllegalArgumentException reports the whole batch. Fields that are
 * empty and not required, or whose type name matches no check, pass without parsing.
 */
package com.ixleza.imaging.webcontrols.capture.kic;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

//**** class used for validating batch fields
public class BatchFieldDefinitionValidation {

    public static void validateBatchFields(LinkedHashMap<String, BatchTypeBatchField> fields, Locale batchFieldLocale) {

        // The keys are copied into a list so the fields are visited in the map's insertion order.
        List<String> keys = new ArrayList<String>(fields.keySet());
        String errorFieldNames = "";
        for (int i = 0; i < keys.size(); i++) {
            BatchTypeBatchField field = fields.get(keys.get(i));
            try {
                validateField(field, batchFieldLocale);
            } catch (Exception e) {
                // Any exception from validateField marks the field as failed, including a
                // NullPointerException from a null type name; a null field, however, throws here
                // instead of being collected.
                errorFieldNames += (field.name + "");
            }
        }
        if (errorFieldNames.length() > 0) {
            errorFieldNames = errorFieldNames.substring(0, errorFieldNames.length() - 1);
            throw new IllegalArgumentException(STRINGS[12] + errorFieldNames);
        }
    }

    private static void validateField(BatchTypeBatchField field, Locale batchFieldLocale)
            throws IllegalArgumentException {
        // A required field with a null or empty value fails before any type check runs.
        if (field.required != null)
            if (field.required.toLowerCase().equals(STRINGS[0]))
                if ((field.value == null) || (field.value.length() == 0)) // is
                                                                          // it
                                                                          // required
                                                                          // and
                                                                          // a
                                                                          // value
                                                                          // not
                                                                          // supplied
                    throw new IllegalArgumentException(STRINGS[9] + field.name + STRINGS[8]);

        // **** here is where the value needs to be validated as well
        if ((field.value == null) || (field.value.length() == 0)) // no value
                                                                  // supplied,
                                                                  // no reason
                                                                  // to validate
            return;
        // Only the first matching type name is checked. A null fieldTypeName throws at the first
        // equals inside this try, and that exception, parse errors and the ParseException from
        // validateDate are all rewrapped with the field name and value.
        try {
            if (field.fieldTypeName.equals(STRINGS[1]) || field.fieldTypeName.equals(STRINGS[3])) {
                validateDate(field.value, batchFieldLocale);
                return;
            }
            if (field.fieldTypeName.equals(STRINGS[6]) || field.fieldTypeName.equals(STRINGS[5])
                    || field.fieldTypeName.equals(STRINGS[10])) {
                // Double.parseDouble trims surrounding whitespace and accepts forms such as "1e3"
                // or "NaN", so these values pass.
                Double.parseDouble(field.value);
                return;
            }
            if (field.fieldTypeName.equals(STRINGS[7])) {
                Float.parseFloat(field.value);
                return;
            }
            if (field.fieldTypeName.equals(STRINGS[2])) {
                // NumberFormat.parse reads from the start and ignores trailing text, so only a
                // value with no parsable leading amount fails.
                NumberFormat.getCurrencyInstance(batchFieldLocale).parse(field.value);
                return;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(STRINGS[4] + field.name + STRINGS[11]
                    + field.value);
        }
    }

    /**
     * A null locale falls back to the JVM default. Non-lenient SHORT parsing rejects impossible
     * dates such as month 13, but DateFormat.parse(String) still accepts trailing text after a
     * valid date.
     */
    private static void validateDate(String value, Locale loc) throws ParseException {
        if (value == null) // no reason to validate
            return;
        DateFormat df;
        if (loc != null) {
            df = DateFormat.getDateInstance(DateFormat.SHORT, loc);
        } else {
            df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        }
        df.setLenient(false);
        df.parse(value);
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decode(String s) {
        // Same position-keyed XOR as in Json, with its own keys, run once per entry at class load.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 11;
                break;
            case 1:
                key = 22;
                break;
            case 2:
                key = 101;
                break;
            case 3:
                key = 10;
                break;
            default:
                key = 73;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] STRINGS;
    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }
}
