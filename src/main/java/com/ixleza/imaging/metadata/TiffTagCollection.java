/*
 * An ArrayList of TIFF tags whose removal and membership checks match by tag ID rather than by
 * object, with linear lookups by numeric or TiffTagID identifier. The license check runs once when
 * the class loads and again for each new collection.
 */
package com.ixleza.imaging.metadata;

import com.ixleza.products.imaging.ImagingProduct;

import java.util.ArrayList;

/**A collection of tiff tags (extends java.util.ArrayList<TiffTag>).
 * */
public class TiffTagCollection extends ArrayList<TiffTag>
{
   private static final long serialVersionUID = 1L;

   static
   {
      ImagingProduct.checkLicense();
   }

   private static int[] tagIds =
      new int[]{274,
                256,
                257,
                258,

                259,
                262,
                296,

                282,
                283,
                334,

                269,
                270,
                271,
                272,
                285,
                305,
                306,
                315,
                316,
                333,
                337,
                322,
                323,
                332,
              };

   /**Creates a new TiffTagCollection.
    * */
   public TiffTagCollection() {
   ImagingProduct.checkLicense();

    }

   @Override
   public final TiffTag get(int i) { return super.get(i); }

   @Override
   public final boolean add(TiffTag item) { return super.add(item); }

   @Override
   public final void add(int index, TiffTag item) { super.add(index, item); }

   /**
    * Removes the stored tag whose ID matches the argument, which need not be the same object; with
    * no match the lookup yields null and ArrayList.remove(null) only drops a null element, if one
    * is present.
    */
   public final void remove(TiffTag item)
   {
      if ( item == null ) throw new IllegalArgumentException(strings[1]);
      super.remove(lookupTag(item.getID()));
   }

   public final int indexOf(TiffTag item) { return super.indexOf(item); }

   /**
    * This overloads rather than overrides contains(Object), so it applies only to calls whose
    * argument has a TiffTag static type; any stored tag with the same ID counts as contained.
    */
   public final boolean contains(TiffTag item) {
      if (item == null)
         throw new IllegalArgumentException(strings[0]);
      return super.contains(lookupTag(item.getID()));
   }


   /**
    * Linear scan returning the first tag in list order with this ID, or null when none matches, so
    * its cost grows with the list size.
    */
   public final TiffTag lookupTag(int tagID)
   {
      for (int i = 0; i < super.size(); i++)
      {
         TiffTag tag = super.get(i);
         if (tag.getID() == tagID) return tag;
      }
      return null;
   }

   /**
    * Same scan keyed by the ID's int value; a null tagID throws NullPointerException once the list
    * holds at least one tag.
    */
   public final TiffTag lookupTag(TiffTagID tagID)
   {
      for (int i = 0; i < super.size(); i++)
      {
         TiffTag tag = super.get(i);
         if (tag.getID() == tagID.intValue()) return tag;
      }
      return null;
   }
   private static final String[] strings = TiffTagCollection_StringMethods.readStrings();

}

class TiffTagCollection_StringMethods {
    static String[] readStrings()
    {
        // Try to intern the strings
       String[] strings = new String[2];
       int index = 0;
       // The first pass fills slot 0; the second, in state 0, fills slot 1 and returns the table.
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
                   chars[i] ^= 23;
                   break;
                case 1:
                   chars[i] ^= 115;
                   break;
                case 2:
                   chars[i] ^= 61;
                   break;
                case 3:
                   chars[i] ^= 89;
                   break;
                default:
                   chars[i] ^= 122;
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
