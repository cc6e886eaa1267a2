/*
 * Runs one print job on its own thread: it builds a default page format, asks the GUI for print
 * settings, copies them into the decoder and the shared PrintState, and submits the decoder as a
 * pageable document to the chosen print service. A progress monitor driven by a one-second timer
 * stays open during the job. Afterwards the thread reports failure or success and resets the
 * decoder for screen display. Message texts come from the strings table, which the static
 * initializer fills once through decode.
 */
package org.jpedal.examples.viewer.utils;

import java.awt.Container;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;

import javax.print.DocFlavor;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.SetOfIntegerSyntax;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PrinterResolution;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;

import org.jpedal.PdfDecoderImpl;
import org.jpedal.PdfDecoder;
import org.jpedal.examples.viewer.gui.popups.PrintSettings;
import org.jpedal.gui.GuiHandler;
import org.jpedal.utils.Log;
import org.jpedal.utils.StringUtils;

class PrintJobThread extends Thread {
   private static final String[] strings;
   final GuiHandler gui;
   final PdfDecoder decoder;
   final String key;
   final String popupArgs;
   /**
    * Shared with PrintState: run writes the scaling mode, auto-rotate flag, page bounds and timer
    * here, and reads the cancelled flag at the end.
    */
   final PrintState state;

   /**
    * Only stores its arguments; no printing happens until the thread is started and run executes.
    */
   PrintJobThread(PrintState state, PdfDecoder decoder, GuiHandler gui, String key, String popupArgs) {
      this.state = state;
      this.decoder = decoder;
      this.gui = gui;
      this.key = key;
      this.popupArgs = popupArgs;
   }

   @Override
   public void run() {
      // Starts false so that an exception thrown before the dialog returns produces neither the
      // failure report nor the success message after the try block.
      boolean printRequested = false;

      try {
         PageFormat pageFormat = PrinterJob.getPrinterJob().defaultPage();
         Paper paper = new Paper();
         // Sizes are in Java2D units of 1/72 inch; the imageable area leaves a 43-unit margin on
         // every side, since 43 + 509 + 43 = 595 and 43 + 756 + 43 = 842.
         paper.setSize(595.0D, 842.0D);
         paper.setImageableArea(43.0D, 43.0D, 509.0D, 756.0D);
         pageFormat.setPaper(paper);

         SimpleDoc doc = new SimpleDoc(this.decoder, DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);
         PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
         // Defaults the request to every page; the range chosen in the dialog is passed to the
         // decoder separately below.
         attributes.add(new PageRanges(1, this.decoder.getPageCount()));
         PrintSettings settings = (PrintSettings)this.gui.showDialog(PrintState.getDialogId(this.key), this.popupArgs);
         printRequested = settings.isPrintRequested();
         ((PdfDecoderImpl)this.decoder).repaint();
         PrintState.setPrintJob(this.state, settings.getPrintJob());
         // Scale-to-fit gives 16 and shrink-to-fit gives 32, and auto-rotate adds 64, so
         // shrink-to-fit with auto-rotate gives 96; the state keeps 8 when neither fit option is
         // chosen.
         int scalingFlags = 0;
         this.state.scalingMode = 8;
         if(settings.isScaleToFit()) {
            scalingFlags = 16;
            this.state.scalingMode = 16;
         } else if(settings.isShrinkToFit()) {
            scalingFlags = 32;
            this.state.scalingMode = 32;
         }

         this.state.autoRotate = settings.isAutoRotate();
         if(this.state.autoRotate) {
            scalingFlags += 64;
         }

         ((PdfDecoderImpl)this.decoder).setPrintScaling(scalingFlags);
         SetOfIntegerSyntax pageRange = settings.getPageRange();
         Object previousHandler = this.decoder.getExternalHandler(19);

         if(pageRange == null) {
            this.gui.showMessageDialog(strings[4]);
         } else {
            ((PdfDecoderImpl)this.decoder).setPagePrintRange(pageRange);
            // next(0) yields the smallest page number in the set, which becomes the first page.
            this.state.startPage = pageRange.next(0);
            int lastPage = this.state.startPage;
            this.state.endPage = this.state.startPage;
            // A range containing Integer.MAX_VALUE is treated as running to the end, so the last
            // page becomes the document's page count.
            if(pageRange.contains(Integer.MAX_VALUE)) {
               this.state.endPage = this.decoder.getPageCount();
            } else {
               // Advances lastPage one step at a time while any member lies above it, so it stops
               // at the largest member: for {1, 5}, it climbs 1, 2, 3, 4, 5, where next(5) returns
               // -1, and endPage becomes 5.
               while(pageRange.next(lastPage) != -1) {
                  ++lastPage;
               }

               this.state.endPage = lastPage;
            }

            attributes.add(new Copies(settings.getCopies()));
            ((PdfDecoderImpl)this.decoder).setPagesToPrint(settings.getPagesToPrint());
            ((PdfDecoderImpl)this.decoder).setReversePrint(settings.getReversePrint());
            ((PdfDecoderImpl)this.decoder).setPrintSizeOption(settings.getPrintSizeOption());
            // The opposite chromaticity is removed first so the set never carries both values.
            if(settings.isMonochrome()) {
               attributes.remove(Chromaticity.COLOR);
               attributes.add(Chromaticity.MONOCHROME);
               this.decoder.addExternalHandler(new PrintCompletionTask(this), 19);
            } else {
               attributes.remove(Chromaticity.MONOCHROME);
               attributes.add(Chromaticity.COLOR);
            }

            if(settings.getPaper() != null) {
               pageFormat.setPaper(settings.getPaper());
            }

            pageFormat.setOrientation(settings.getOrientation());
            ((PdfDecoderImpl)this.decoder).setPageFormat(pageFormat);
            ((PdfDecoderImpl)this.decoder).setUsePdfPageSize(settings.getUsePdfPageSize());
            PrinterResolution resolution = settings.getResolution();
            if(resolution != null) {
               attributes.add(resolution);
            }
         }

         PrintState.setProgressMonitor(this.state, new ProgressMonitor((Container)this.gui.getFrame(), "", "", 1, 100));
         this.state.timer = new Timer(1000, new ProgressTickListener(this));
         this.state.timer.setRepeats(true);
         this.state.timer.start();
         if(this.decoder.getFileName() == null) {
            String defaultJobName = strings[9];
         } else {
            String[] pathParts = this.decoder.getFileName().split("");
            JobName jobName = new JobName(pathParts[pathParts.length - 1], null);
            // The job name is added only when the selected service accepts it for this flavour and
            // attribute set.
            if(PrintState.getPrintJob(this.state).getPrintService().isAttributeValueSupported(jobName, DocFlavor.SERVICE_FORMATTED.PAGEABLE, attributes)) {
               attributes.add(jobName);
            }
         }

         // When the dialog was not confirmed, nothing is submitted, but the monitor and timer
         // above are still created and closed below.
         if(printRequested) {
            PrintState.getPrintJob(this.state).addPrintJobListener(new PrintJobListener(null));
            PrintState.getPrintJob(this.state).print(doc, attributes);
         }

         this.decoder.addExternalHandler(previousHandler, 19);
      } catch (Exception e) {
         Log.logMessage(strings[10] + e + strings[11]);
         e.printStackTrace();
         this.gui.showMessageDialog(strings[1] + e);
      } catch (Error e) {
         e.printStackTrace();
         Log.logMessage(strings[7] + e + strings[5]);
         this.gui.showMessageDialog(strings[12] + e);
      }

      if(this.state.timer != null) {
         this.state.timer.stop();
         PrintState.getProgressMonitor(this.state).close();
      }

      boolean printed = ((PdfDecoderImpl)this.decoder).isPrintSuccessful();
      // The decoder's last print error is appended to the failure message, and further hint lines
      // are added when that error text contains a given keyword.
      if(printRequested && !printed) {
         String message = StringUtils.getMessage(strings[8]);
         message = message + ((PdfDecoderImpl)this.decoder).getLastPrintError() + '\n';
         if(((PdfDecoderImpl)this.decoder).getLastPrintError().toLowerCase().contains(strings[6])) {
            message = message + StringUtils.getMessage(strings[13]);
            message = message + StringUtils.getMessage(strings[3]);
            message = message + StringUtils.getMessage(strings[2]);
         }

         this.gui.showMessageDialog(message);
      }

      // These reset and repaint steps run on every path, including after a failure or a dialog
      // that was not confirmed.
      PrintState.finishPrinting();
      ((PdfDecoderImpl)this.decoder).resetAfterPrint();
      ((PdfDecoderImpl)this.decoder).invalidate();
      ((PdfDecoderImpl)this.decoder).updateUI();
      ((PdfDecoderImpl)this.decoder).repaint();
      if(printRequested && printed) {
         // A cancelled job produces no success message, even when the decoder reports success.
         if(!this.state.cancelled) {
            this.gui.showMessageDialog(StringUtils.getMessage(strings[0]));
         }
      }
   }

   static {
      // Each entry is passed through decode once at class load; run then reads the results by
      // index for its log and dialog messages.
      String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
      String[] decoded = new String[encoded.length];
      for(int index = 0; index < encoded.length; index++) {
         decoded[index] = decode(encoded[index]);
      }
      strings = decoded;
   }

   // XOR-decodes an obfuscated literal with a repeating five-value key
   private static String decode(String encoded) {
      // toCharArray gives a new array, so the argument string itself is left as it was.
      char[] chars = encoded.toCharArray();
      for(int index = 0; index < chars.length; index++) {
         int mask;
         switch(index % 5) {
         case 0:
            mask = 4;
            break;
         case 1:
            mask = 47;
            break;
         case 2:
            mask = 1;
            break;
         case 3:
            mask = 115;
            break;
         default:
            mask = 102;
         }

         // XOR with the same mask is its own inverse, so applying this step twice returns the
         // original character.
         chars[index] = (char)(chars[index] ^ mask);
      }

      // intern returns the pooled instance, so equal results share one String object.
      return new String(chars).intern();
   }
}
