/*
 * Picks the mid-level class for a file dictionary by trying, in order, the form field tests, the
 * Subtype, S and Type tables, and a field dictionary test. It then reconciles that pick with the
 * class the caller asked for. The three tables are filled by two static blocks, which both run in
 * textual order when the class initialises, so every entry is present before any lookup.
 */
package com.ixleza.pdfdoc.midlevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Chooses the mid-level class of a file dictionary from its type entries (Type, Subtype, S, FT).
 */
public final class PdfObjectTypes {
    private static final Map<String, Class<?>> byType = new HashMap<>();
    private static final Map<String, Class<?>> bySubtype = new HashMap<>();
    private static final Map<String, Class<?>> byAction = new HashMap<>();

    static {
        byType.put("ObjStm", XrefTable.class);
        byType.put("Catalog", Document.class);
        byType.put("Pages", PageTree.class);
        byType.put("Page", PdfPage.class);
        byType.put("Font", SimpleFont.class);
        byType.put("Filespec", FileSpecification.class);
        byType.put("OutputIntent", OutputIntent.class);
        bySubtype.put("Text", TextAnnotation.class);
        bySubtype.put("Stamp", StampAnnotation.class);
        bySubtype.put("Square", ShapeAnnotation.class);
        bySubtype.put("Circle", ShapeAnnotation.class);
        bySubtype.put("Sound", SoundAnnotation.class);
        bySubtype.put("Link", PageMemo.class);
        bySubtype.put("Widget", FormField.class);
        byAction.put("Named", NamedAction.class);
        byAction.put("JavaScript", JavaScriptAction.class);
        byAction.put("Hide", HideAction.class);
        byAction.put("SubmitForm", SubmitFormAction.class);
        byAction.put("ResetForm", ResetFormAction.class);
        byAction.put("GoTo", GoToAction.class);
    }

    private PdfObjectTypes() {
    }

    private static String name(PdfDictionary dict, String key) {
        PdfObject v = dict.get(key);
        return v instanceof PdfName ? ((PdfName) v).getValue() : null;
    }

    private static Class<?> select(PdfDictionary dict) {
        String subtype = name(dict, "Subtype");
        // Catches widgets and also dictionaries that have no Subtype but have both FT and Rect; an
        // FT of Tx selects TextField, and any other FT selects FormField.
        if ("Widget".equals(subtype) || subtype == null && dict.get("FT") != null && dict.get("Rect") != null) {
            return "Tx".equals(name(dict, "FT")) ? TextField.class : FormField.class;
        }
        // Subtype is tried before S and Type; for example, {Type Font, Subtype Type1} misses this
        // table and falls through to Type, giving SimpleFont.
        if (bySubtype.containsKey(subtype)) {
            return bySubtype.get(subtype);
        }
        if (byAction.containsKey(name(dict, "S"))) {
            return byAction.get(name(dict, "S"));
        }
        if (byType.containsKey(name(dict, "Type"))) {
            return byType.get(name(dict, "Type"));
        }
        // The last resort for fields: any FT entry, or Kids together with T.
        if (dict.get("FT") != null || dict.get("Kids") != null && dict.get("T") != null) {
            return FieldDictionary.class;
        }
        return null;
    }

    /**
     * The class for the dictionary: the one its type entries select if it fits the suggested class, else the
     * suggested class; for none suggested, a stream or plain dictionary object. Null for an abstract
     * suggestion that no entry settles.
     */
    public static Class<?> objectTypeFromFilePdfDict(DocumentReader reader, PdfDictionary dict, Class<?> suggested, ObjectReference ref) {
        Class<?> c = select(dict);
        // A pick that does not fit the suggested class is dropped; for example, {S URI} with no
        // suggestion gives URIAction.
        if (c != null && (suggested == null || suggested.isAssignableFrom(c))) {
            return c;
        }
        if (suggested == null || suggested == Object.class) {
            return dict.getIsStream() ? PdfStream.class : DelayableObject.class;
        }
        if (suggested == FieldParent.class) {
            return FieldDictionary.class;
        }
        if (suggested == PageNode.class) {
            // Chosen by shape when nothing selected fits: a dictionary with Kids becomes PageTree,
            // and any other becomes PdfPage.
            return dict.get("Kids") != null ? PageTree.class : PdfPage.class;
        }
        // Any other suggestion is used as it is, unless it is abstract, in which case the caller
        // gets null.
        return java.lang.reflect.Modifier.isAbstract(suggested.getModifiers()) ? null : suggested;
    }

    static {
        bySubtype.put("Line", MLLineAnnotation.class);
        bySubtype.put("FreeText", FreeTextAnnot.class);
        // Four markup subtypes share one class.
        for (String markup : new String[] {"Highlight", "Underline", "Squiggly", "StrikeOut"}) {
            bySubtype.put(markup, TextMarkupAnnot.class);
        }
        byAction.put("URI", URIAction.class);
    }
}
