/*
 * Keeps one process-wide tally of tracked pixel memory: callers report each allocation with a key
 * and size and each release by key, and the tracker holds those in an entry collection and a
 * running total. Both reporting calls take a private lock, update the total and pending flags,
 * then fire events to three listener lists before releasing the lock, so listeners run while the
 * lock is held. Events fire in a fixed order of exceeded, dropped below, then changed, each
 * carrying the total, the watermark and the net change since the last notice.
 */
package com.ixleza.imaging.memory;

import javax.swing.event.EventListenerList;

final public class PixelMemoryTracker
{
   private Object lock = new Object();
   final private MemoryEntryCollection entries = new MemoryEntryCollection();
   private long memoryInUse;
   /**
    * The default is one billion and is compared with the running total, so a total exactly equal
    * to it counts as exceeded.
    */
   private long highWatermark = 1000000000;
   /**
    * Net size change since the last change event; fireEvents resets it to zero once that event is
    * sent.
    */
   private long memoryChange;
   private boolean exceededWatermark = false;
   private boolean belowWatermark = false;

   private static PixelMemoryTracker instance = new PixelMemoryTracker();

   public static PixelMemoryTracker getMemory() { return instance; }

   private PixelMemoryTracker() {}

   public final long getMemoryInUse() { return memoryInUse; }
   public final long getHighWatermark() { return highWatermark; }

   /**
    * The flags are not recomputed here, so a new watermark only takes effect at the next
    * allocation or release.
    */
   public final void setHighWatermark(long value)
   {
      if ( value <= 0 ) throw new IllegalArgumentException(strings[0]);
      highWatermark = value;
   }

   private void addEntry(Object entry, long size)
   {
      // A key already present is rejected before anything is added, so the total never counts one
      // key twice.
      if ( entries.hasEntry(entry) )
         throw new IllegalArgumentException(strings[1]);
      entries.add(entry, size);
      addMemoryUsage(size);
   }

   public final void memoryAllocated(Object entry, long size)
   {
      synchronized (lock) { addEntry(entry, size); fireEvents(); }
   }

   public final void memoryFreed(Object entry)
   {
      if ( entry == null )
         throw new IllegalArgumentException(strings[3]);

      synchronized (lock)
      {
         if ( !entries.hasEntry(entry) )
            throw new IllegalArgumentException(strings[2]);

         // removeEntry hands back the size stored for the key, which is subtracted from the total;
         // freeing 300 after allocating 1000 leaves 700.
         releaseMemory(entries.removeEntry(entry));
         fireEvents();
      }
   }

   private void addMemoryUsage(long size)
   {
      memoryInUse += size;

      // Set on every allocation that leaves the total at or above the watermark, not only on
      // crossing it, so each such allocation fires an exceeded event.
      if ( memoryInUse >= highWatermark )
      {
         belowWatermark = false;
         exceededWatermark = true;
      }

      memoryChange += size;
   }

   private void releaseMemory(long size)
   {
      memoryInUse -= size;

      // Likewise every release that leaves the total below the watermark raises this flag, even
      // when the total was already below.
      if ( memoryInUse < highWatermark )
      {
         exceededWatermark = false;
         belowWatermark = true;
      }

      memoryChange -= size;
   }

   private void fireEvents()
   {
      if ( exceededWatermark )
      {
         fireExceededHighWatermark(new MemoryUseEvent(this, memoryInUse,
            highWatermark, memoryChange));
         // Each flag is cleared right after its event; since each update path clears the opposite
         // flag and each call runs one update, at most one of these two events fires per call.
         exceededWatermark = false;
      }
      if ( belowWatermark )
      {
         fireDroppedBelowHighWatermark(new MemoryUseEvent(this, memoryInUse,
            highWatermark, memoryChange));
         belowWatermark = false;
      }
      if ( memoryChange != 0 )
      {
         fireMemoryInUseChanged(new MemoryUseEvent(this, memoryInUse,
            highWatermark, memoryChange));
         memoryChange = 0;
      }
   }

   private EventListenerList exceededListeners = new EventListenerList();
   protected void fireExceededHighWatermark(MemoryUseEvent e)
   {
      notifyListeners(exceededListeners, e);
   }

   public final void addFireExceededHighWatermarkListener(MemoryUseEventListener listener)
   {
      exceededListeners.add(MemoryUseEventListener.class, listener);
   }

   public final void removeFireExceededHighWatermarkListener(MemoryUseEventListener listener)
   {
      exceededListeners.remove(MemoryUseEventListener.class, listener);
   }

   private EventListenerList droppedListeners = new EventListenerList();
   protected void fireDroppedBelowHighWatermark(MemoryUseEvent e)
   {
      notifyListeners(droppedListeners, e);
   }

   public final void addDroppedBelowHighWatermarkListener(MemoryUseEventListener listener)
   {
      droppedListeners.add(MemoryUseEventListener.class, listener);
   }

   public final void removeDroppedBelowHighWatermarkListener(MemoryUseEventListener listener)
   {
      droppedListeners.remove(MemoryUseEventListener.class, listener);
   }

   private EventListenerList memoryInUseListeners = new EventListenerList();
   protected void fireMemoryInUseChanged(MemoryUseEvent e)
   {
      notifyListeners(memoryInUseListeners, e);
   }

   public final void addMemoryInUseChanged(MemoryUseEventListener listener)
   {
      memoryInUseListeners.add(MemoryUseEventListener.class, listener);
   }

   public final void removeMemoryInUseChanged(MemoryUseEventListener listener)
   {
      memoryInUseListeners.remove(MemoryUseEventListener.class, listener);
   }

   private void notifyListeners(EventListenerList list, MemoryUseEvent e)
   {
      // The listener list holds alternating class and listener slots, so the walk steps by two
      // from the last pair; with two listeners the array has four slots and i visits 2 then 0,
      // notifying the newest listener first.
      Object[] listeners = list.getListenerList();
      // Process the listeners last to first, notifying
      // those that are interested in this event
      for ( int i = listeners.length-2; i>=0; i-=2 )
      {
         if ( listeners[i]==MemoryUseEventListener.class )
         {
             ((MemoryUseEventListener)listeners[i+1]).memoryUseEventOccurred(e);
         }
      }
   }
   private static final String[] strings = PixelMemoryTracker_StringMethods.readStrings();

}

class PixelMemoryTracker_StringMethods {
    static String[] readStrings()
    {
        // Try to intern the strings
       String[] strings = new String[4];
       int index = 0;
       // State runs -1, 0, 1, 2, filling one slot per pass; the fourth pass stores the last of the
       // four entries and returns.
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
                   chars[i] ^= 102;
                   break;
                case 1:
                   chars[i] ^= 59;
                   break;
                case 2:
                   chars[i] ^= 117;
                   break;
                case 3:
                   chars[i] ^= 79;
                   break;
                default:
                   chars[i] ^= 11;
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
               state = 2;
               break;
            case 2:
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
