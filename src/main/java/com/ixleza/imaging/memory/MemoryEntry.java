/*
 * Records one tracked allocation as a key and a positive byte size, tied to the collection that
 * owns it; construction rejects a null key or a size of zero or less. Equality needs the very same
 * key object and an equal size, and the hash mixes the key's hash with the size. A helper class
 * fills the message table that the constructor's exceptions read.
 */
package com.ixleza.imaging.memory;

class MemoryEntry
{
   private Object key;
   final MemoryEntryCollection collection;
   private long size;

   public MemoryEntry(MemoryEntryCollection owner, Object key, long size)
   {
      this.collection = owner;
      if ( key == null ) throw new IllegalArgumentException(strings[0]);
      if ( size <= 0 ) throw new IllegalArgumentException(strings[1]);

      this.key = key;
      this.size = size;
   }

   public final long getSize() { return size; }

   @Override
   public boolean equals(Object o)
   {
      if ( o == null ) return false;
      if ( this == o ) return true;
      if ( !(o instanceof MemoryEntry) ) return false;

      MemoryEntry other = (MemoryEntry)o;

      // Keys are compared by reference, not with equals, so two equal but distinct key objects
      // never make their entries equal.
      if ( other.key != key ) return false;
      if ( (other.size == size) ) return true;
      return false;
   }

   @Override
   public int hashCode()
   {
      // The long sum is cast to int, keeping only its low 32 bits; entries that are equal share
      // key and size, so they always hash alike.
      return (int)(key.hashCode() + size);
   }

   private static final String[] strings = MemoryEntry_StringMethods.readStrings();

}

class MemoryEntry_StringMethods {
    static String[] readStrings()
    {
        // Try to intern the strings
       String[] strings = new String[2];
       int index = 0;
       // State -1 marks the first pass, which fills slot 0; the second pass, in state 0, fills
       // slot 1 and returns the table.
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
                   chars[i] ^= 18;
                   break;
                case 1:
                   chars[i] ^= 105;
                   break;
                case 2:
                   chars[i] ^= 12;
                   break;
                case 3:
                   chars[i] ^= 101;
                   break;
                default:
                   chars[i] ^= 70;
                   break;
             }
         }
         str = new String(chars).intern();
         switch (state)
         {
            case 0:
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
