package com.ixleza.pdfdoc.midlevel;

/**
 * A page object of the mid-level model.
 */
public class PdfPage extends DelayableObject {
    private PdfResources resources;

    @PdfProperty(flags = 36)
    public PdfResources getResources() {
        return resources;
    }

    public void setResources(PdfResources resources) {
        this.resources = resources;
    }

    public Object getResource(ResourceType type, String name) {
        return resources == null ? null : resources.getResource(type, name);
    }

    public Object getResourceClass(ResourceType type) {
        return resources == null ? null : resources.getResourceClass(type);
    }
}
