/*
 * Once an annotation is ready to be written, swaps its appearance and action references for the
 * objects the cloner maps them to, then releases its delayed write. It handles the
 * page-write-begin event, but only for the page whose annotation list holds the event's
 * annotation, and the end-of-document event, returning true when handled.
 */
package com.ixleza.pdfdoc.midlevel;

class AnnotationWriteTask implements TaskHandler<AnnotationMemo> {
   final AnnotationMemo target;

   public boolean task(CloneServices cloner, TaskEvent<AnnotationMemo> e) {
      if (e.eventType == CloneTaskPhase.BEGIN_WRITE_PAGE
            || e.eventType == CloneTaskPhase.END_DOCUMENT) {

         // on a page write, only act for the page that holds this annotation
         if (e.eventType == CloneTaskPhase.BEGIN_WRITE_PAGE
               && (e.sender == null || e.sender instanceof PdfPage)) {

            PdfPage page = (PdfPage) e.sender;
            // A null page or a page that does not list this annotation declines the event, so the
            // annotation stays delayed until its own page or the document end.
            if (page == null || !page.getAnnots().contains(e.memo)) {
               return false;
            }
         }

         AnnotationMemo annot = e.memo;

         if (AnnotationMemo.readAP(annot) != null) {
            AnnotationAppearance ap = (AnnotationAppearance) (cloner.getObject(AnnotationMemo.readAP(annot)) instanceof AnnotationAppearance
                  ? cloner.getObject(AnnotationMemo.readAP(annot)) : null);
            // The mapped appearance is stored only when it is a different instance; a lookup that
            // yields the same object, or one that is not an appearance, leaves the field null.
            AnnotationMemo.writeAP(annot, AnnotationMemo.readAP(annot) != ap ? ap : null);
         }

         if (AnnotationMemo.readAction(annot) != null) {
            ActionTarget action = (ActionTarget) (cloner.getObject(AnnotationMemo.readAction(annot)) instanceof ActionTarget
                  ? cloner.getObject(AnnotationMemo.readAction(annot)) : null);
            AnnotationMemo.writeAction(annot, AnnotationMemo.readAction(annot) != action ? action : null);
         }

         // Clearing the delay flag comes after both references are settled.
         annot.setDelayWriting(false);
         return true;
      }

      else {
         return false;
      }
   }

   private AnnotationWriteTask(AnnotationMemo context) {
      this.target = context;
   }

   AnnotationWriteTask(AnnotationMemo context, ConstructorMarker marker) {
      this(context);
   }
}
