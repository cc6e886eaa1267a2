/*
 * Tests RandomTipDialog. Opening it on the FX thread ends in a ClassCastException and gathers no
 * tip resources. StartupToggleHandler writes the startup check box state into the properties file
 * under the empty key. The second test reads that file back through a new PropertiesFile, so it
 * checks that the value reached the file.
 */
package org.jpedal.examples.viewer.commands.javafx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.jpedal.FxTestSupport;
import org.jpedal.examples.viewer.utils.PropertiesFile;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** V11 (J11): the tip dialog. Its names are hidden: collectResources(strings[13]="") asks for the
 *  package folder, strings[7]="" makes every URL look like a jar URL, and the cast of the file: URL
 *  to JarURLConnection throws (RandomTipDialog.java:135), so no dialog opens. Past that,
 *  new Image(strings[3]="") would throw too. The startup choice is kept under the hidden key "". */
class RandomTipDialogTest {

    @BeforeAll
    static void fx() {
        FxTestSupport.startFx();
    }

    @Test
    void openStopsAtTheHiddenTipFolder() throws Exception {
        // A new temp file is made for each test, so a choice stored by another test cannot leak
        // in.
        final PropertiesFile props = new PropertiesFile(Files.createTempFile("tips", ".properties").toFile());
        // onFx rethrows on this thread the exception raised on the FX thread, which is what
        // assertThrows catches here.
        assertThrows(ClassCastException.class,
                () -> FxTestSupport.onFx(() -> {
                    RandomTipDialog.open(null, FxTestSupport.recordingGui(new ArrayList<>()), props);
                    return null;
                }));
        // After the failed open, the list of resource paths is still empty.
        assertTrue(RandomTipDialog.getResourcePaths().isEmpty());
    }

    @Test
    void startupToggleStoresTheCheckBoxState() throws Exception {
        final File file = Files.createTempFile("tips", ".properties").toFile();
        final PropertiesFile props = new PropertiesFile(file);
        FxTestSupport.onFx(() -> {
            // The check box is reached through a static getter and is set on the FX thread before
            // the handler reads it.
            RandomTipDialog.getStartupCheckBox().setSelected(false);
            // A null event is enough here; the handler does not fail on it.
            new StartupToggleHandler(props).handle(null);
            return null;
        });
        // The unselected box is stored as the text false and can be read back from the file.
        assertEquals("false", new PropertiesFile(file).getValue(""));
    }
}
