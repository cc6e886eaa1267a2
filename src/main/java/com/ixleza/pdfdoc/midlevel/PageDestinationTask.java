/*
 * Once the catalog is complete, repoints the go-to action of a page memo at the matching page of
 * the output document. When no page matches, it drops the action instead, and in both cases it
 * then lets the memo be written.
 */
package com.ixleza.pdfdoc.midlevel;

class PageDestinationTask implements TaskHandler<PageMemo> {
   final PageMemo target;
   private static final String notSenderMessage;

   static {
      notSenderMessage = decode("");
   }

   // literal strings are kept XOR-masked and unmasked once at class load
   private static String decode(String masked) {
      char[] chars = masked.toCharArray();
      for(int i = 0; i < chars.length; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 15;
            break;
         case 1:
            key = 126;
            break;
         case 2:
            key = 17;
            break;
         case 3:
            key = 29;
            break;
         default:
            key = 21;
            break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   public boolean task(CloneServices cloner, TaskEvent<PageMemo> e) {
      // Every other phase is declined by returning false.
      if(e.eventType != CloneTaskPhase.CATALOG_COMPLETE) {
         return false;
      }

      PageMemo memo = e.memo;
      GoToAction action = (GoToAction)memo.getA();

      // The sender must be the document whose page tree is searched below.
      if(!(e.sender instanceof Document)) {
         throw new IllegalArgumentException(notSenderMessage);
      }

      Document document = (Document)e.sender;
      boolean pageFound = false;

      for(PageNode origPage : document.getPages().getKids()) {
         // A page matches when its source proxy equals the destination's current page; the first
         // match wins and the destination gets a fresh reference to that page.
         if(origPage.getSourceProxy().equals(action.getD().getPage())) {
            action.getD().setPage(new PageReference(origPage));
            pageFound = true;
            break;
         }
      }

      if(!pageFound) {
         // With no matching page the action is removed rather than left pointing at a page not in
         // the document's page list.
         memo.setA(null);
      }

      e.memo.setDelayWriting(false);
      return true;
   }

   private PageDestinationTask(PageMemo context) {
      this.target = context;
   }

   PageDestinationTask(PageMemo context, ConstructorMarker tag) {
      this(context);
   }
}
