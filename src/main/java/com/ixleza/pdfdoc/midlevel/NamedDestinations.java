/*
 * Reads named destinations from either form into one insertion-ordered map, and writes them back.
 * read flattens a whole name tree into the same map: leaf Names arrays and every Kids subtree,
 * followed recursively, all land there, and Limits is dropped. writeProperties then writes one of
 * two forms. If any Names or Kids key was seen, it writes a single flat Names array with string
 * keys. Otherwise it writes a dictionary whose keys are names.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Named destinations: a name tree (Names, Kids) or a dictionary of names (the catalog's Dests).
 */
public class NamedDestinations extends DelayableObject {
    /**
     * A name seen twice keeps its first position but takes the later destination.
     */
    private final Map<String, ExplicitDestination> destinations = new LinkedHashMap<>();
    /**
     * Set as soon as any level has Names or Kids, and never cleared.
     */
    private boolean tree;

    public ExplicitDestination lookUp(String name) {
        return destinations.get(name);
    }

    @Override
    protected void initializePdfProperties(DocumentReader reader, List<PropertyAccessor> properties, PdfDictionary dict, boolean isEmbedded, ObjectReference ref) {
        read(reader, dict, ref);
    }

    /**
     * Writes the names and their destinations as they were read: one leaf of a name tree (string keys, in the
     * order read) or a dictionary of names.
     */
    @Override
    protected void writeProperties(ObjectReference ref, PdfDocumentWriter w) throws IOException {
        if (tree) {
            writeName("Names", ref, w);
            w.getWriter().print("[");
        }
        for (Map.Entry<String, ExplicitDestination> e : destinations.entrySet()) {
            if (tree) {
                stringWriter(e.getKey(), ref, w, null);
            } else {
                writeName(e.getKey(), ref, w);
            }
            e.getValue().toStream(ref, w);
        }
        if (tree) {
            w.getWriter().print("] ");
        }
    }

    private void read(DocumentReader reader, PdfDictionary dict, ObjectReference ref) {
        for (Map.Entry<PdfName, PdfObject> e : dict.getValue().entrySet()) {
            String key = e.getKey().getValue();
            // Starts as the caller's entry and becomes the referenced object's own entry when the
            // value is indirect. The pairs inside it are then read against that entry.
            AtomicReference<ObjectReference> target = new AtomicReference<>(ref);
            PdfObject value = reader.dereferenceFileObjectIfNeeded(e.getValue(), target);
            tree |= key.equals("Names") || key.equals("Kids");
            if (key.equals("Names") && value instanceof PdfArray) {
                PdfArray names = (PdfArray) value;
                // Reads pairs of name and destination; an odd final element is skipped.
                for (int i = 0; i + 1 < names.length(); i += 2) {
                    String name = (String) fromFilePdfObject(reader, names.get(i), String.class, true, target.get());
                    destinations.put(name, new ExplicitDestination(names.get(i + 1), reader, target.get()));
                }
            } else if (key.equals("Kids") && value instanceof PdfArray) {
                PdfArray kids = (PdfArray) value;
                for (int i = 0; i < kids.length(); i++) {
                    // Each kid gets its own holder, so one kid's reference does not carry over to
                    // the next.
                    AtomicReference<ObjectReference> kidRef = new AtomicReference<>(target.get());
                    PdfObject kid = reader.dereferenceFileObjectIfNeeded(kids.get(i), kidRef);
                    if (kid instanceof PdfDictionary) {
                        read(reader, (PdfDictionary) kid, kidRef.get());
                    }
                }
            } else if (!key.equals("Limits")) {
                // In the dictionary form the value is passed as read, possibly still a reference,
                // together with the dictionary's own entry.
                destinations.put(key, new ExplicitDestination(e.getValue(), reader, ref));
            }
        }
    }
}
