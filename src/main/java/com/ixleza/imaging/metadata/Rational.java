/*
 * Holds a fraction as two ints whose denominator is kept non-negative by moving any minus sign
 * onto the numerator, both in the constructor and in setDenominator. Equality compares values by
 * cross-multiplying in long arithmetic, so 1/2 equals 2/4, and the hash comes from the double
 * value so such pairs hash alike. fromDouble builds the closest fraction it can by continued
 * fractions, stopping before any term would leave the int range.
 */
package com.ixleza.imaging.metadata;

/**Represents a rational number (as a numerator/denominator combination).
 * */
public class Rational
{
   private int numerator;
   private int denominator;

   public Rational(int numerator, int denominator)
   {
      this.numerator = numerator;
      this.denominator = denominator;

      // Negating both parts turns 3/-4 into -3/4, which is why isNegative need only look at the
      // numerator.
      if ( this.denominator < 0 )
      {
         this.denominator *= -1;
         this.numerator *= -1;
      }
   }

   public int getNumerator() { return numerator; }
   public void setNumerator(int value) { numerator = value; }

   public int getDenominator() { return denominator; }
   public void setDenominator(int value)
   {
      if ( value == 0 )
         throw new IllegalArgumentException(strings[2]);
      denominator = value;
      if ( denominator < 0 )
      {
         denominator *= -1;
         numerator *= -1;
      }
   }

   public boolean isNegative() { return numerator < 0; }

   @Override
   public String toString() { return numerator + "" + denominator; }

   public static Rational parse(String value)
   {
      if ( value == null ) throw new IllegalArgumentException(strings[1]);
      String[] parts = value.split("");
      if ( parts.length != 2 )
         throw new IllegalArgumentException(strings[0]);

      int numerator = Integer.parseInt(parts[0]);
      int denominator = Integer.parseInt(parts[1]);
      return new Rational(numerator, denominator);
   }

   public static Rational empty() { return new Rational(0, 1); }

   @Override
   public boolean equals(Object obj)
   {
      // Only the exact same class can compare equal, so an instance of a subclass never equals a
      // plain Rational.
      if ( obj == null || !obj.getClass().equals(this.getClass()) ) return false;
      Rational other = (Rational)obj;
      if (other.getNumerator() == this.numerator &&
          other.getDenominator() == this.denominator)
         return true;
      // we know the denominators are positive, so this is okay
      return (long)other.getNumerator() * this.denominator ==
             (long)other.getDenominator() * this.numerator;
   }

   public static Rational fromDouble(double number)
   {
      // The pairs start as the convergent seeds 1/0 and 0/1 of the continued-fraction recurrence,
      // where each new part is the whole term times the last part plus the one before it.
      int numerator = 1;
      int denominator = 0;
      int prevNumerator = 0;
      int prevDenominator = 1;

      // best rational approximation of the double that fits into an int,
      // computed by continued fractions
      do
      {
         int whole = (int)number;
         double frac = number - whole;
         // These checks run before the update, so the loop keeps the last convergent whose parts
         // stay within the int range.
         if ( whole * (double)numerator + prevNumerator > 2147483648.0 ) break;
         if ( whole * (double)denominator + prevDenominator > 2147483648.0 ) break;

         int n = numerator;
         numerator = prevNumerator + numerator * whole;
         prevNumerator = n;

         n = denominator;
         denominator = prevDenominator + denominator * whole;
         prevDenominator = n;


         // Stops once the remainder is negligible at 2^31 scale. For 0.75 the whole terms are 0, 1
         // and 3, giving 0/1, 1/1 and then 3/4, where the remainder is near zero.
         if ( Math.abs(frac * 2147483648.0) < 1.0 ) break;
         number = 1.0 / frac;

      } while (true);

      // A negative input truncates toward zero, so the sign can land on the denominator; -0.5 ends
      // as 1/-2 and is flipped here to -1/2.
      if ( denominator < 0 )
      {
         numerator *= -1;
         denominator *= -1;
      }

      return new Rational(numerator, denominator);
   }

   public double toDouble()
   {
      return numerator / (double)denominator;
   }

   @Override
   public int hashCode()
   {
      // Hashing the double value makes fractions that are equal under equals, such as 1/2 and 2/4,
      // give the same hash.
      return Double.hashCode(toDouble());
   }
   private static final String[] strings = Rational_StringMethods.readStrings();

}

class Rational_StringMethods {
    static String[] readStrings()
    {
        // Try to intern the strings
       String[] strings = new String[3];
       int index = 0;
       // Passes run in states -1, 0 and 1, filling slots 0 to 2; the third pass returns the table.
       int state = -1;
       do
       {
          String str = "";
          char[] chars = str.toCharArray();
          for ( int i = 0, end = chars.length; i < end; i++)
          {
             switch ( i % 5 )
             {
                case 0:
                   chars[i] ^= 112;
                   break;
                case 1:
                   chars[i] ^= 123;
                   break;
                case 2:
                   chars[i] ^= 14;
                   break;
                case 3:
                   chars[i] ^= 105;
                   break;
                default:
                   chars[i] ^= 64;
                   break;
             }
         }
         str = new String(chars).intern();
         switch (state)
         {
            case 0:
               strings[index++] = str;
               state = 1;
               break;
            case 1:
               strings[index++] = str;
               return strings;
            default:
               strings[index++] = str;
               state = 0;
               break;
         }
      } while ( true );
    }
}
