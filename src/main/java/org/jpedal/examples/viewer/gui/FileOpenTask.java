/*
 * Opens a list of file names one after another on a background task, passing each to the context's
 * loader. When an open throws, the user is told: a lone file gets a message and ends the run,
 * while a batch gets a confirm dialog whose answer decides whether to go on. In either case the
 * desktop's internal frame titled with the current file name is closed before that decision is
 * acted on.
 */
package org.jpedal.examples.viewer.gui;

import java.beans.PropertyVetoException;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import org.jpedal.utils.BackgroundTask;
import org.jpedal.utils.StringUtils;
import org.jpedal.utils.Log;

class FileOpenTask extends BackgroundTask {
    /**
     * Elements are cast to String, so each one must be a file name string.
     */
    final List files;
    final FileOpenContext context;

    FileOpenTask(final FileOpenContext context, final List files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public Object runTask() {
        for (final Object oFile : this.files) {

            final String fileName = (String) oFile;

            try {
                this.context.loader.openFile(fileName);

            } catch (final Exception ex) {

                int r;

                // A single file has nothing left to try, so r is forced to 1 to end the run.
                if (this.files.size() == 1) {
                    this.context.gui.showMessageDialog(StringUtils.getMessage(strings[2]), this.context.fileValues.getFileName(), 0);
                    r = 1;

                } else {
                    r = this.context.gui.showConfirmDialog(StringUtils.getMessage(strings[0]) + strings[1], this.context.fileValues.getFileName(), 0, 3);
                }

                // close the frame of the file that could not be opened
                final JDesktopPane desktop = (JDesktopPane) this.context.gui.getFrame();
                final JInternalFrame[] frames = desktop.getAllFrames();
                // Only the first frame whose title matches is closed; the break stops the search
                // there.
                for (final JInternalFrame frame : frames) {
                    if (frame.getTitle().equals(this.context.fileValues.getFileName())) {
                        try {
                            frame.setClosed(true);
                        } catch (final PropertyVetoException veto) {
                            if (Log.isEnabled()) {
                                Log.write(strings[3] + ex);
                            }

                        }
                        break;
                    }
                }

                // A result of 1 stops the loop, so any later files are left unopened.
                if (r == 1) {
                    return null;
                }
            }
        }

        return null;
    }

    private static final int[] KEY = {31, 89, 109, 6, 65};

    private static final String[] strings;

    static {
        final String[] array = new String[4];
        fill(array, new String[]{"", "", "", ""});
        strings = array;
    }

    /**
     * Each entry is interned, so equal strings share one instance.
     */
    private static void fill(final String[] array, final String[] encoded) {
        for (int i = 0; i < encoded.length; ++i) {
            array[i] = new String(decode(encoded[i])).intern();
        }
    }

    // xor every character with a repeating five-value key
    private static char[] decode(final String s) {
        final char[] array = s.toCharArray();
        int i = 0;
        while (i < array.length) {
            array[i] ^= KEY[i % 5];
            i++;
        }
        return array;
    }
}
