package com.ixleza.pdfdoc.generating.exporting;

import com.ixleza.pdfdoc.generating.importing.PageImportResourceInfo;
import com.ixleza.pdfdoc.generating.rendering.PageContentContext;
import com.ixleza.pdfdoc.midlevel.PdfDictionary;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfName;
import com.ixleza.pdfdoc.midlevel.PdfObject;
import com.ixleza.pdfdoc.midlevel.PdfResources;

import java.util.Map;

/**
 * Copies the resources that imported content refers to (those of the import info's resource provider) into
 * the resources of the stream it is written to; a name already there is kept.
 */
public class ResourceCopier {
    private final PdfDocumentWriter writer;
    private final PdfResources resources;
    private final PageImportResourceInfo importInfo;

    public ResourceCopier(PdfDocumentWriter writer, PdfResources resources, PageImportResourceInfo importInfo) {
        this.writer = writer;
        this.resources = resources;
        this.importInfo = importInfo;
    }

    public void aggregate(PageContentContext context) {
        if (importInfo == null || importInfo.getResourceProvider() == null)
            return;
        PdfResources source = importInfo.getResourceProvider().getResources();
        for (Map.Entry<String, Object> category : source.getExtraEntries().entrySet()) {
            Object target = resources.getExtraEntries().get(category.getKey());
            if (target == null) {
                resources.getExtraEntries().put(category.getKey(), category.getValue());
            } else if (target instanceof PdfDictionary && category.getValue() instanceof PdfDictionary) {
                for (Map.Entry<PdfName, PdfObject> e : ((PdfDictionary) category.getValue()).getValue().entrySet())
                    if (((PdfDictionary) target).get(e.getKey().getValue()) == null)
                        ((PdfDictionary) target).put(e.getKey(), e.getValue());
            }
        }
    }
}
