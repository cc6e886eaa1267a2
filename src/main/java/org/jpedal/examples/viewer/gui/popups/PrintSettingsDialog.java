/*
 * Collects print choices in a modal dialog for the printing code. The constructor fills a
 * two-column grid of label and control pairs. Print and Cancel both call close, which records the
 * answer and hides the dialog so that the modal setVisible(true) in Viewer.showPrintDialog
 * returns. Each getter reads its control when called, so values follow whatever the user left
 * selected. getPrintJob builds its job lazily from the printer box and the recorded answer.
 */
package org.jpedal.examples.viewer.gui.popups;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.SetOfIntegerSyntax;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PrinterResolution;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Modal print settings: printer (or a PostScript file through the JDK's stream print service),
 * pages, copies, odd/even, order, scaling, position, rotation, colour, paper and orientation.
 */
public class PrintSettingsDialog extends JDialog implements PrintSettings {

    /**
     * MIME type requested from the stream print service factories when output goes to a file.
     */
    private static final String POSTSCRIPT = "application/postscript";

    /**
     * Printer names in the order they were added to printerBox, so any box index below its length
     * names a printer.
     */
    private final String[] printers;

    final JComboBox<String> printerBox = new JComboBox<>();

    /**
     * Default output path: print.ps in the working directory taken from user.dir.
     */
    final JTextField fileField = new JTextField(System.getProperty("user.dir") + "/print.ps", 20);

    final JTextField pagesField = new JTextField(10);

    /**
     * Copies run from 1 to 999 in steps of 1 and start at 1, so getCopies never returns 0.
     */
    final JSpinner copiesField = new JSpinner(new SpinnerNumberModel(1, 1, 999, 1));

    /**
     * Item order matters because getPagesToPrint shifts 8 left by the selected index.
     */
    final JComboBox<String> subsetBox = new JComboBox<>(new String[]{"All pages", "Odd pages", "Even pages"});

    final JCheckBox reverseBox = new JCheckBox();

    /**
     * The index order 0, 1, 2 is the scaling code that getPageScaling returns.
     */
    final JComboBox<String> scalingBox = new JComboBox<>(new String[]{"None", "Fit to paper", "Shrink to paper"});

    final JComboBox<String> positionBox = new JComboBox<>(new String[]{"Centre", "Top left"});

    final JCheckBox rotateBox = new JCheckBox();

    final JCheckBox monochromeBox = new JCheckBox();

    /**
     * Index 2 makes getPaper return null, which means each page keeps its own size.
     */
    final JComboBox<String> paperBox = new JComboBox<>(new String[]{"A4", "Letter", "PDF page size"});

    final JComboBox<String> orientationBox = new JComboBox<>(new String[]{"Portrait", "Landscape"});

    /**
     * Set only by close. It is false until Print is pressed and becomes false again after Cancel.
     */
    private boolean printRequested;

    /**
     * getPrintJob builds this lazily and close clears it, so the next call reflects the current
     * choices.
     */
    private DocPrintJob printJob;

    public PrintSettingsDialog(final Frame owner, final String[] printers, final String pages) {
        super(owner, "Print", true);
        this.printers = printers;

        for (final String printer : printers) {
            printerBox.addItem(printer);
        }
        // Added after all printers, so its index equals printers.length, which is how getPrintJob
        // recognises file output.
        printerBox.addItem("PostScript file");
        // A null range string leaves the field empty, which getPageRange reads as all pages.
        if (pages != null) {
            pagesField.setText(pages);
        }

        final JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        add(fields, "Printer", printerBox);
        add(fields, "File", fileField);
        add(fields, "Pages (e.g. 2-3, empty for all)", pagesField);
        add(fields, "Copies", copiesField);
        add(fields, "Print", subsetBox);
        add(fields, "Reverse order", reverseBox);
        add(fields, "Scaling", scalingBox);
        add(fields, "Position", positionBox);
        add(fields, "Auto rotate", rotateBox);
        add(fields, "Monochrome", monochromeBox);
        add(fields, "Paper", paperBox);
        add(fields, "Orientation", orientationBox);

        final JButton printButton = new JButton("Print");
        printButton.addActionListener(e -> close(true));
        final JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> close(false));
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(printButton);
        buttons.add(cancelButton);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter in any field presses Print.
        getRootPane().setDefaultButton(printButton);
        // pack sizes the dialog to its grid before it is centred on the owner.
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Each call fills one grid row, label on the left and control on the right, in call order.
     */
    private static void add(final JPanel panel, final String label, final java.awt.Component field) {
        panel.add(new JLabel(label));
        panel.add(field);
    }

    /**
     * Records the answer and hides the dialog, which lets the modal setVisible(true) call return.
     * Clearing printJob means a file job built after this uses the answer just given.
     */
    void close(final boolean print) {
        printRequested = print;
        printJob = null;
        setVisible(false);
    }

    @Override
    public boolean isPrintRequested() {
        return printRequested;
    }

    /**
     * job on the chosen printer; for a file, the PostScript goes to the file only if printing was asked for
     */
    @Override
    public DocPrintJob getPrintJob() {
        // Reuses the job built since the last close.
        if (printJob == null) {
            final int index = printerBox.getSelectedIndex();
            if (index < printers.length) {
                // Looks up services that print Pageable documents and keeps the one whose name
                // equals the chosen entry. If none matches the method returns null, and if several
                // match the last one wins.
                for (final PrintService service : PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE, null)) {
                    if (service.getName().equals(printers[index])) {
                        printJob = service.createPrintJob();
                    }
                }
            } else {
                final OutputStream out;
                try {
                    // Without a Print answer the PostScript goes to a stream that discards it, so
                    // no file is created. A path that cannot be opened ends in
                    // IllegalStateException.
                    out = printRequested ? new FileOutputStream(fileField.getText().trim()) : OutputStream.nullOutputStream();
                } catch (final FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                // Takes the first factory that turns Pageable output into PostScript and binds its
                // service to the stream.
                printJob = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PAGEABLE, POSTSCRIPT)[0]
                        .getPrintService(out).createPrintJob();
                // Closes the file stream once the job reports that it will send no more events.
                printJob.addPrintJobListener(new PrintJobAdapter() {
                    @Override
                    public void printJobNoMoreEvents(final PrintJobEvent pje) {
                        try {
                            out.close();
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        return printJob;
    }

    @Override
    public SetOfIntegerSyntax getPageRange() {
        // Empty text means pages 1 to Integer.MAX_VALUE. For example, "2-3" gives pages 2 and 3,
        // and "1,4-5" gives pages 1, 4 and 5. Text that PageRanges cannot parse throws
        // IllegalArgumentException, which is caught so the method returns null.
        final String pages = pagesField.getText().trim();
        try {
            return pages.isEmpty() ? new PageRanges(1, Integer.MAX_VALUE) : new PageRanges(pages);
        } catch (final IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public int getCopies() {
        // The spinner's number model holds Integer values, so the cast unboxes the count.
        return (Integer) copiesField.getValue();
    }

    @Override
    public int getPagesToPrint() {
        // Index 0, 1 or 2 gives 8, 16 or 32; for example, Odd pages at index 1 gives 8 << 1, which
        // is 16.
        return 8 << subsetBox.getSelectedIndex();
    }

    @Override
    public boolean getReversePrint() {
        return reverseBox.isSelected();
    }

    @Override
    public boolean isPrintReversed() {
        return getReversePrint();
    }

    @Override
    public boolean isScaleToFit() {
        // Index 1 is Fit to paper; index 2, which isShrinkToFit reads, is Shrink to paper.
        return scalingBox.getSelectedIndex() == 1;
    }

    @Override
    public boolean isShrinkToFit() {
        return scalingBox.getSelectedIndex() == 2;
    }

    @Override
    public int getPageScaling() {
        return scalingBox.getSelectedIndex();
    }

    @Override
    public boolean isAutoRotate() {
        return rotateBox.isSelected();
    }

    @Override
    public boolean isAutoRotateAndCenter() {
        return isAutoRotate();
    }

    @Override
    public int getPrintSizeOption() {
        return positionBox.getSelectedIndex();
    }

    @Override
    public boolean isMonochrome() {
        return monochromeBox.isSelected();
    }

    /**
     * the chosen paper with half-inch margins; null when each page prints on paper of its own size
     */
    @Override
    public Paper getPaper() {
        // Sizes are in points of 1/72 inch: 595 by 842 for A4 and 612 by 792 for Letter.
        switch (paperBox.getSelectedIndex()) {
            case 0:
                return paper(595, 842);
            case 1:
                return paper(612, 792);
            default:
                return null;
        }
    }

    @Override
    public Paper getSelectedPaper() {
        final Paper paper = getPaper();
        // Falls back to A4 when PDF page size is chosen, so callers always get a paper.
        return paper != null ? paper : paper(595, 842);
    }

    private static Paper paper(final double width, final double height) {
        final Paper paper = new Paper();
        paper.setSize(width, height);
        // Half-inch (36 point) margins on every side. A4 gets a 523 by 770 printable area starting
        // at (36, 36).
        paper.setImageableArea(36, 36, width - 72, height - 72);
        return paper;
    }

    /**
     * left, right, top and bottom margin of the chosen paper
     */
    public float[] getMargins() {
        final Paper paper = getSelectedPaper();
        // Right and bottom margins are what remains after the printable area's origin and size.
        // For papers made by paper() all four come to 36; for A4 the right margin is 595 - 36 -
        // 523 = 36.
        return new float[]{(float) paper.getImageableX(), (float) (paper.getWidth() - paper.getImageableX() - paper.getImageableWidth()),
                (float) paper.getImageableY(), (float) (paper.getHeight() - paper.getImageableY() - paper.getImageableHeight())};
    }

    @Override
    public boolean getUsePdfPageSize() {
        // True exactly when the third paper entry, PDF page size, is chosen.
        return getPaper() == null;
    }

    @Override
    public boolean isAutoPaperSize() {
        return getUsePdfPageSize();
    }

    @Override
    public int getOrientation() {
        // Index 0 is Portrait, and any other index maps to PageFormat.LANDSCAPE.
        return orientationBox.getSelectedIndex() == 0 ? PageFormat.PORTRAIT : PageFormat.LANDSCAPE;
    }

    /**
     * the printer's own resolution
     */
    @Override
    public PrinterResolution getResolution() {
        return null;
    }
}
