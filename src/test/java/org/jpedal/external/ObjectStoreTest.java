/*
 * Tests ObjectStore as a registry keyed by id. With an ObjectAccessor set under id 39, ids the
 * store does not keep are passed on to the accessor, and ids that neither handles throw. The
 * second test sets form objects, runs init, builds a parser and a render filter, then checks that
 * reset drops the form and JavaScript data that init made.
 */
package org.jpedal.external;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.jpedal.Decoder;
import org.jpedal.PdfDecoderImpl;
import org.jpedal.examples.viewer.Values;
import org.jpedal.examples.viewer.gui.Viewer;
import org.jpedal.examples.viewer.objects.ObjectAccessor;
import org.jpedal.examples.viewer.utils.PropertiesFile;
import org.jpedal.objects.acroforms.creation.AcroFormCreator;
import org.jpedal.parser.OperatorTable;
import org.jpedal.parser.ParserOptions;
import org.jpedal.parser.swing.SwingPageParser;
import org.jpedal.render.BaseDisplay;
import org.jpedal.render.DynamicRenderer;
import org.junit.jupiter.api.Test;

/**
 * J15: the viewer's object registry (ObjectAccessor as form handler of the external ObjectStore)
 */
class ObjectStoreTest {

    @Test
    void viewerObjectsKeptById() throws Exception {
        final ObjectStore store = new ObjectStore();
        final ObjectAccessor accessor = new ObjectAccessor();
        // From here on, ids the store does not hold itself go to the accessor.
        store.setValue(accessor, 39);
        final File props = File.createTempFile("viewer", ".properties");
        props.deleteOnExit();
        final Viewer gui = new Viewer(new PdfDecoderImpl(false), new Values(), new PropertiesFile(props));

        //ids not held by the store go on to the accessor
        store.setValue(gui, 33);
        assertSame(gui, store.getValue(33));
        // The object can be read straight from the accessor as well, so the store passed it on.
        assertSame(gui, accessor.getObject(33));
        final StatusBar status = new StatusBar() {
        };
        store.setValue(status, 30);
        assertSame(status, store.getValue(30));
        //25 is answered by the store itself
        assertNull(store.getValue(25));
        // An id that neither the store nor the accessor handles is refused both when setting and
        // when getting; a store without an accessor refuses it too.
        assertThrows(IllegalArgumentException.class, () -> store.setValue("x", 99));
        assertThrows(IllegalArgumentException.class, () -> new ObjectStore().getValue(99));
    }

    @Test
    void formsParserAndRenderFilter() {
        final ObjectStore store = new ObjectStore();
        final AcroFormCreator creator = new AcroFormCreator() {
        };
        store.setValue(creator, 3);
        final FormObjectList list = new FormObjectList() {
        };
        store.setValue(list, 1);
        //the forms class is found by a hidden name: loading it fails and plain form data is made
        store.init(null);
        // After init, form data and a JavaScript context both exist.
        assertNotNull(store.getAcroFormData());
        assertNotNull(store.getJavascriptContext());
        // init keeps the creator that was set under id 3.
        assertSame(creator, store.getValue(3));

        final OperatorTable table = new OperatorTable();
        store.registerOperators(table);
        // Once the operator table is registered, createParser at scale 1.5 returns a Swing page
        // parser.
        assertTrue(store.createParser(1.5f, new ParserOptions()) instanceof SwingPageParser);

        final DynamicRenderer[] display = new DynamicRenderer[1];
        // An anonymous Decoder that only records the renderer handed to setDisplay.
        store.addRenderFilter(new Decoder() {
            @Override
            public void setDisplay(final DynamicRenderer renderer) {
                display[0] = renderer;
            }

            @Override
            public Object getRenderData() {
                return null;
            }
        });
        assertTrue(display[0] instanceof BaseDisplay);

        store.reset();
        // After reset, both the form data and the JavaScript context are gone.
        assertNull(store.getAcroFormData());
        assertNull(store.getJavascriptContext());
    }
}
