package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.internals.BitRows;

/**
 * Signed 64-bit two's complement integer, with byte order the same as the overall file.
 */
public class SLong extends TiffNumber implements Comparable<SLong> {
    private long _value;

    /** specifies the minimal value of the type */
    public static final long MIN_VALUE = Long.MIN_VALUE;
    /** specifies the maximal value allowed for this type */
    public static final long MAX_VALUE = Long.MAX_VALUE;

    /** 
     * Creates new Long with value 0.
     */
    public SLong() {
        setValue(0);
    }
    
    /** 
     * Creates new Long with the specified value.
     * @param value the value.
     */
    public SLong(byte value) {
        setValue(value);
    }
    
    /** 
     * Creates new Long with the specified value.
     * @param value the value.
     */
    public SLong(char value) {
        setValue(value);
    }
    /** 
     * Creates new Long with the specified value.
     * @param value the value.
     */
    public SLong(short value) {
        setValue(value);
    }
    /** 
     * Creates new Long with the specified value.
     * @param value the value.
     */
    public SLong(int value) {
        setValue(value);
    }
    /** 
     * Creates new Long with the specified value.
     * @param value the value.
     */
    public SLong(long value) {
        setValue(value);
    }

    /** 
     * Creates new Long with the specified value.
     * @param value the value.
     */
    public SLong(float value) {
        setValue(value);
    }
    
    /** 
     * Creates new Long with the specified value.
     * @param value the value.
     */
    public SLong(double value) {
        setValue(value);
    }
    
    /** 
     * Compares this object's value with the passed object.
     * @param obj object to be compared to.
     * @return -1 if this objects <code>long</code> value is
     * less than the passed object's value, 
     * 0 if they are equal, 1 if this object's value is greater
     * than the passed object's value.
     */
    @Override
    public int compareTo(SLong obj) {
        long val = Long.compare(_value, obj.longValue());
        if (val == 0L)
            return 0;
        else
            return (val < 0L) ? -1 : 1;
    }
    
    /**
     *  Sets the value of this type.
     *  @param value the value.
     */
    @Override
    public void setValue(byte value) {
        _value = value;
    }

    /**
     *  Sets the value of this type.
     *  @param value the value.
     */
     @Override
     public void setValue(char value) {
         _value = value;
     }

    /**
     *  Sets the value of this type.
     *  @param value the value.
     */
     @Override
     public void setValue(short value) {
         _value = value;
     }

    /**
     *  Sets the value of this type.
     *  @param value the value.
     */
    @Override
    public void setValue(int value) {
        _value = value;
    }

    /**
     *  Sets the value of this type.
     *  @param value the value.
     */
    @Override
    public void setValue(long value) {
        _value = value;
    }

    /**
     *  Sets the value of this type.
     *  @param value the value.
     */
     @Override
     public void setValue(float value) {
         if(value != BitRows.trunc(value))
             throw new IllegalArgumentException(strings[0]);
         _value = (long)value;
     }

    /**
     *  Sets the value of this type.
     *  @param value the value.
     */
     @Override
     public void setValue(double value) {
         if(value != BitRows.trunc(value))
             throw new IllegalArgumentException(strings[1]);
         _value = (long)value;
     }
    
     /**
      *  Returns the byte value of this type. 
      *  @return The byte value of this type.
      */
    @Override
    public byte byteValue() {
        return (byte)_value;
    }

    /**
     *  Returns the char value of this type. 
     *  @return The char value of this type.
     */
    @Override
    public char charValue() {
        return (char)_value;
    }

    /**
     *  Returns the short value of this type. 
     *  @return The short value of this type.
     */
    @Override
    public short shortValue() {
        return (short)_value;
    }

    /**
     *  Returns the int value of this type. 
     *  @return The int value of this type.
     */
    @Override
    public int intValue() {
        return (int)_value;
    }

    /**
     *  Returns the long value of this type. 
     *  @return The long value of this type.
     */
    @Override
    public long longValue() {
        return _value;
    }

    /**
     *  Returns the float value of this type. 
     *  @return The float value of this type.
     */
    @Override
    public float floatValue() {
        return (float)_value;
    }

    /**
     *  Returns the double value of this type. 
     *  @return The double value of this type.
     */
    @Override
    public double doubleValue() {
        return _value;
    }

    /**
     * Creates a string representation of the value of this type.
     * @return a string that represents this type.
     */
    @Override
    public String toString() {
        return Long.toString(_value);
    }
    
    /**
     * A hashCode for this type.
     * @return the hash code.
     */
    @Override
    public int hashCode() {
        return Long.hashCode(_value);
    }

    @Override
    public int getSizeInBytes() {
        return 8;
    }
    
    @Override
    protected void llCopyBytes(UByteArray to, TiffByteOrder toOrder, int offset) {
        byte[] bytes = to.getBytes();
        if (toOrder.equals(TiffByteOrder.MAC)) {
          bytes[offset+0] = (byte)(_value>>56);
          bytes[offset+1] = (byte)(_value>>48);
          bytes[offset+2] = (byte)(_value>>40);
          bytes[offset+3] = (byte)(_value>>32);
          bytes[offset+4] = (byte)(_value>>24);
          bytes[offset+5] = (byte)(_value>>16);
          bytes[offset+6] = (byte)(_value>>8);
          bytes[offset+7] = (byte)(_value);
        }
        else {
          bytes[offset+7] = (byte)(_value>>56);
          bytes[offset+6] = (byte)(_value>>48);
          bytes[offset+5] = (byte)(_value>>40);
          bytes[offset+4] = (byte)(_value>>32);
          bytes[offset+3] = (byte)(_value>>24);
          bytes[offset+2] = (byte)(_value>>16);
          bytes[offset+1] = (byte)(_value>>8);
          bytes[offset+0] = (byte)(_value);
        }
    }
    
    /**
     * Loads the value from the byte array at the offset with the specified length and order.
     * @param value  the value to load into. 
     * @param bytes  the bytes to load.
     * @param offset the offset to start at
     * @param length the number of bytes to load.
     * @param order  the order for reading bytes.
     * @return the new offset after the type has been read.
     */
    public static int fromBytes(SLong value, byte[] bytes, int offset, int length,
            TiffByteOrder order) {
          value.setValue(readValue(value, bytes, offset, length, order));
          return offset + length;
    }
    
    private static final String[] strings;

     static
     {
       strings = new String[2];
       strings[0] = decode("");
       strings[1] = decode("");
     }

    /** Decodes an obfuscated string constant by XOR with a repeating five-value key. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
