/*
 * Validates a whole map of index field definitions against a caller-supplied locale and reports
 * every failing field in one exception. validateIndexFields walks the map in insertion order and
 * calls validateField for each entry, catching any failure and recording only the field name.
 * validateField checks the required flag, skips empty values, and then parses the value according
 * to its type name, with date types going through validateDate.
 */
package com.ixleza.imaging.webcontrols.capture.kic;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class IndexFieldDefinitionValidation 
{
    public static void validateIndexFields(LinkedHashMap<String, IndexFieldDefinition> definitions, Locale locale) 
    {
        // Copying the keys keeps the LinkedHashMap's insertion order, so failing names are
        // collected in the order the fields were added.
        List<String> keys = new ArrayList<String>(definitions.keySet());
        
        IndexFieldDefinition data = null;
        
        String invalidFields = "";

        for (int i = 0; i < keys.size(); i++) 
        {
            data = definitions.get(keys.get(i));

            try 
            {
                // Both the required-field and the bad-value exceptions land here. Their messages
                // are dropped and only the field name is kept, so checking continues with the next
                // field.
                validateField(data, locale);
            } 
            catch (Exception ex) 
            {
                invalidFields += data.name + "";
            }
        }
        
        // The exception is raised only after all fields are checked, and the final character of
        // the collected names is removed before the message is built.
        if (invalidFields.length() > 0)
        {
            invalidFields = invalidFields.substring(0, invalidFields.length() - 1);
            throw new IllegalArgumentException(STRINGS[11] + invalidFields);            
        }
    }
    
    private static void validateField(IndexFieldDefinition data, Locale locale) throws IllegalArgumentException
    {
        // check required field
        if (data.required != null && data.required.toLowerCase().equals(STRINGS[1]))
        {
            if (data.fieldValue == null || data.fieldValue.length() == 0)
            {
                throw new IllegalArgumentException(STRINGS[7] + data.name + STRINGS[4]);
            }
        }
        
        // check valid field value
        if (data.fieldValue == null || data.fieldValue.length() == 0)
        {
            // Null or empty values return here, so a field that is not required passes regardless
            // of its type; a required empty field has already thrown above.
            return;
        }
        
        try
        {               
            // A type name matching none of these branches is accepted without any parse. Two type
            // names lead to the date check and two to double parsing.
            if(data.fieldTypeName.equals(STRINGS[9]))
            {
                validateDate(data.fieldValue, locale);
            }
            else if (data.fieldTypeName.equals(STRINGS[0]))
            {
                validateDate(data.fieldValue, locale);
            }
            else if (data.fieldTypeName.equals(STRINGS[2]))
            {
                // parseDouble expects a dot as the decimal separator regardless of locale, so a
                // value such as "12,5" throws NumberFormatException and is reported as invalid.
                Double.parseDouble(data.fieldValue);
            }
            else if (data.fieldTypeName.equals(STRINGS[6]))
            {
                Double.parseDouble(data.fieldValue);
            }
            else if (data.fieldTypeName.equals(STRINGS[3]))
            {
                Float.parseFloat(data.fieldValue);
            }
            else if (data.fieldTypeName.equals(STRINGS[5]))
            {
                // Only this check uses the locale for numbers. parse accepts a value whose
                // beginning forms an amount and ignores any trailing text.
                NumberFormat.getCurrencyInstance(locale).parse(data.fieldValue);
            }
        }
        catch (final Exception ex)
        {
            throw new IllegalArgumentException(STRINGS[8] + data.name + STRINGS[10] + data.fieldValue);
        }
    }
    
    private static void validateDate(String dateStr, Locale locale) throws ParseException
    {
        if (dateStr == null)
        {
            return;
        }
        
        DateFormat format = null;
        
        if (locale != null)
        {
            format = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        }
        else
        {
            format = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        }
        
        // Non-lenient parsing makes invalid calendar values, such as day 32, fail instead of
        // rolling over. With a null locale, the default locale's short format is used.
        format.setLenient(false);

        // parse validates date value
        format.parse(dateStr);
    }
    
    private static final String[] STRINGS;

    static {
        String[] strings = new String[12];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        STRINGS = strings;
    }

    // stored strings are XOR-ed with a repeating five-value key
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
