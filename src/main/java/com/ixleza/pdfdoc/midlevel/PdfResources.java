package com.ixleza.pdfdoc.midlevel;

/**
 * A resource dictionary; its categories are kept as the file's dictionaries.
 */
public class PdfResources extends DelayableObject {

    /**
     * The dictionary of a category, or null.
     */
    public Object getResourceClass(ResourceType type) {
        return getExtraEntries().get(type.nameString());
    }

    /**
     * The named resource of a category (a file object), or null.
     */
    public Object getResource(ResourceType type, String name) {
        Object category = getResourceClass(type);
        return category instanceof PdfDictionary ? ((PdfDictionary) category).get(name) : null;
    }
}
