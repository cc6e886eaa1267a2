/*
 * Tests printing a three-page PDF to the JDK's PostScript file service through PrintController and
 * PrintJobThread, counting the printed pages by the %%Page: lines in the output. A reflective
 * proxy stands in for GuiHandler: asking for the print dialog builds a real PrintSettingsDialog
 * and fills it in at once, asking for the print dialog id returns that same dialog, and every
 * message shown is recorded. The BeforeEach method gives each test a fresh decoder, folder and
 * proxy.
 */
package org.jpedal.examples.viewer.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.print.attribute.standard.PageRanges;
import javax.swing.JDesktopPane;
import javax.swing.JTextField;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.jpedal.DecoderPane;
import org.jpedal.PdfDecoderImpl;
import org.jpedal.examples.viewer.CommandHandler;
import org.jpedal.examples.viewer.Values;
import org.jpedal.examples.viewer.gui.Viewer;
import org.jpedal.examples.viewer.gui.popups.PrintSettingsDialog;
import org.jpedal.gui.GuiHandler;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * V13 (PrintJobThread) and V14 (PrintController): the decoder is printed as a Pageable to the JDK's
 * PostScript file service chosen in the print settings dialog. The messages shown are hidden strings (""),
 * and the job name is the file name's last character (split on a hidden separator, PrintJobThread.java:131).
 */
@Timeout(60) // a print thread that dies leaves PrintController.isPrinting() true
class PrintJobThreadTest {

    /**
     * A new folder for each test, where the PostScript output is written.
     */
    @TempDir
    Path dir;

    PdfDecoderImpl decoder;

    /**
     * The most recent settings dialog, shared by the proxy's two dialog calls and by choose.
     */
    PrintSettingsDialog dialog;

    /**
     * The messages shown by the code under test, in the order shown.
     */
    final List<String> messages = new ArrayList<>();

    GuiHandler gui;

    @BeforeEach
    void open() throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                doc.addPage(new PDPage());
            }
            doc.save(out);
        }
        decoder = new PdfDecoderImpl(false);
        decoder.openFile(out.toByteArray());
        final JDesktopPane frame = new JDesktopPane();
        // Any method not listed returns null, which works only for methods that return an object
        // or void; a primitive return would fail on unboxing.
        gui = (GuiHandler) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{GuiHandler.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "showPrintDialog":
                    dialog = new PrintSettingsDialog(null, (String[]) a[0], (String) a[1]);
                    // The dialog is filled in and confirmed before it is returned, so the print
                    // code receives a finished choice.
                    choose(dir.resolve("out.ps"), true);
                    return dialog;
                case "showDialog":
                    // Only the print dialog id gets the stored dialog; any other id gets null.
                    return a[0].equals(PrintState.PRINT_DIALOG) ? dialog : null;
                case "getFrame":
                    return frame;
                case "showMessageDialog":
                    messages.add((String) a[0]);
                    return null;
                default:
                    return null;
            }
        });
    }

    /**
     * pick the PostScript file service (the last printer entry), name the file and press print or cancel
     */
    void choose(final Path file, final boolean print) {
        // Each text field in the first content panel whose text ends in .ps is taken as the output
        // file field and set to the target; the combo box after it is then set to the index just
        // past the printers found, which selects the file service.
        for (final Component c : ((Container) dialog.getContentPane().getComponent(0)).getComponents()) {
            if (c instanceof JTextField && ((JTextField) c).getText().endsWith(".ps")) {
                ((JTextField) c).setText(file.toString());
            }
        }
        ((javax.swing.JComboBox<?>) ((Container) dialog.getContentPane().getComponent(0)).getComponent(1)).setSelectedIndex(PrintController.findPrinters(null).length);
        if (print) {
            // The default button starts printing, while dispose closes the dialog without
            // choosing.
            dialog.getRootPane().getDefaultButton().doClick();
        } else {
            dialog.dispose();
        }
    }

    static int pages(final Path file) throws Exception {
        // Each page in PostScript output begins with a %%Page: line, so the count of those lines
        // is the number of pages printed.
        return (int) Files.readAllLines(file).stream().filter(line -> line.startsWith("%%Page:")).count();
    }

    @Test
    void printControllerPrintsPagesTwoToThreeToAPostScriptFile() throws Exception {
        // Prints pages 2 to 3 of the three; print returns while the job runs on, so isPrinting is
        // still true right after.
        new PrintController().print(decoder, gui, null, "2-3");
        assertTrue(PrintController.isPrinting());
        while (PrintController.isPrinting()) {
            Thread.sleep(50);
        }
        assertEquals(2, pages(dir.resolve("out.ps")));
        // A single message is shown, and its text is empty.
        assertEquals(List.of(""), messages);
    }

    /**
     * the print button of the -fx start (whose commands drive the JavaFX decoder pane) prints the whole file
     */
    @Test
    void printCommandOfTheFxStartPrintsAllPages() throws Exception {
        // The Viewer subclass passes dialog and message calls on to the proxy and keeps the rest
        // of the real Viewer's behaviour.
        final Viewer viewer = new Viewer(decoder, new Values(), new PropertiesFile(dir.resolve("v.properties").toFile())) {
            @Override
            public Object showPrintDialog(final String[] printers, final String args) {
                return gui.showPrintDialog(printers, args);
            }

            @Override
            public Object showDialog(final int id, final String args) {
                return gui.showDialog(id, args);
            }

            @Override
            public void showMessageDialog(final String message) {
                gui.showMessageDialog(message);
            }
        };
        // Command 14, given a DecoderPane, prints the whole file.
        new CommandHandler(new Values(), viewer, new DecoderPane(decoder)).executeCommand(14, null);
        // Waits at most 200 times 50 ms, which is 10 s, for the job to end.
        for (int i = 0; i < 200 && PrintController.isPrinting(); i++) {
            Thread.sleep(50);
        }
        assertEquals(List.of(""), messages);
        assertEquals(3, pages(dir.resolve("out.ps")));
    }

    @Test
    void cancelledDialogPrintsNothing() throws Exception {
        // A dialog with no printers, closed without printing; the thread must then write no file
        // and show no message.
        dialog = new PrintSettingsDialog(null, new String[0], null);
        choose(dir.resolve("none.ps"), false);
        // The thread is started directly here, and join waits until it ends.
        final PrintJobThread thread = new PrintJobThread(new PrintState(), decoder, gui, null, null);
        thread.start();
        thread.join();
        assertFalse(new File(dir.resolve("none.ps").toString()).exists());
        assertEquals(List.of(), messages);
    }

    @Test
    void failedPrintShowsItsErrorAndNoSuccess() throws Exception {
        //the decoder fails on the last page: the print thread's own handler (id 19) throws
        decoder.addExternalHandler((Runnable) () -> {
            throw new IllegalStateException("paper jam");
        }, 19);
        gui.showPrintDialog(PrintController.findPrinters(null), null);
        final PrintJobThread thread = new PrintJobThread(new PrintState(), decoder, gui, null, null);
        thread.start();
        thread.join();
        // Two messages are shown, and the second one carries the thrown exception's text.
        assertEquals(2, messages.size());
        assertTrue(messages.get(1).contains("paper jam"));
    }

    @Test
    void oddPagesInReverseOrder() throws Exception {
        // The range from 1 to Integer.MAX_VALUE covers every page; with 16 and reverse order as
        // set here, only pages 3 and then 1 print.
        decoder.setPagePrintRange(new PageRanges(1, Integer.MAX_VALUE));
        decoder.setPagesToPrint(16);
        decoder.setReversePrint(true);
        // While these print settings are in force, the page count is the number of pages to print,
        // which is two.
        assertEquals(2, decoder.getNumberOfPages());
        final List<Integer> printed = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each Printable is driven by hand into a 10 by 10 image, and getCurrentPrintPage then
            // tells which PDF page it drew.
            decoder.getPrintable(i).print(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics(), new PageFormat(), i);
            printed.add(decoder.getCurrentPrintPage());
        }
        assertEquals(List.of(3, 1), printed);
        // resetAfterPrint restores the full count of three pages.
        decoder.resetAfterPrint();
        assertEquals(3, decoder.getNumberOfPages());
    }
}
