/*
 * Copies everything that rendered page or template content refers to into a target resource set:
 * images and forms as XObjects, colour spaces, and fonts as simple fonts named by base font. Each
 * category lives in the resources' extra entries as a DelayableObject keyed by its name string and
 * is created on first use. A form is rendered the first time it is copied, by a nested
 * TemplateRenderer that gets this copier's parent. After the content's own entries, the categories
 * of the imported resources are merged in without replacing names already present.
 */
package com.ixleza.pdfdoc.generating.exporting;

import com.ixleza.pdfdoc.generating.importing.PageImportResourceInfo;
import com.ixleza.pdfdoc.generating.rendering.PageContentContext;
import com.ixleza.pdfdoc.generating.rendering.TemplateRenderer;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.ColorSpaceHolder;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfFormHolder;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfTemplateResource;
import com.ixleza.pdfdoc.internals.PdfObjectArray;
import com.ixleza.pdfdoc.midlevel.DelayableObject;
import com.ixleza.pdfdoc.midlevel.PdfDictionary;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfName;
import com.ixleza.pdfdoc.midlevel.PdfObject;
import com.ixleza.pdfdoc.midlevel.PdfResources;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.pdfdoc.midlevel.ResourceType;
import com.ixleza.pdfdoc.midlevel.SimpleFont;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.Map;

import javax.imageio.stream.ImageInputStream;

/**
 * Enters into the resources of the stream content is written to what the content refers to (images, templates
 * as forms, colour spaces and fonts), then the resources that imported content refers to (those of the import
 * info's resource provider); a name already there is kept.
 */
public class ResourceCopier {
    private final PdfDocumentWriter writer;
    private final PdfResources resources;
    private final PageImportResourceInfo importInfo;
    /**
     * Handed on to every nested TemplateRenderer that this copier starts.
     */
    private final TemplateRenderer parent;

    /** @param parent the renderer of the template whose content this is, or null for a page's */
    public ResourceCopier(PdfDocumentWriter writer, PdfResources resources, PageImportResourceInfo importInfo, TemplateRenderer parent) {
        this.writer = writer;
        this.resources = resources;
        this.importInfo = importInfo;
        this.parent = parent;
    }

    /**
     * Order matters: the content's own entries are put first and overwrite an entry of the same
     * name, while imported entries come afterwards and never replace one.
     */
    public void aggregate(PageContentContext context) {
        GlobalResources global = context.getGlobalResources();
        // Each image is looked up in the global resources under the same name the content uses.
        for (String name : context.getImages())
            put(ResourceType.X_OBJECT, name, global.getImages().get(name).getMLImage());
        // Templates are keyed by their global name, and getLocalName gives the name the content
        // uses; a form with no data yet is rendered before it is entered.
        for (Map.Entry<String, PdfFormHolder> e : context.getTemplates().getResources().entrySet())
            put(ResourceType.X_OBJECT, context.getTemplates().getLocalName(e.getKey()), form(context, e.getKey(), e.getValue().getForm()));
        // Colour spaces go in like templates, under their local name and taken from the global
        // holder.
        for (Map.Entry<String, ColorSpaceHolder> e : context.getColorSpaces().getResources().entrySet())
            put(ResourceType.COLOR_SPACE, context.getColorSpaces().getLocalName(e.getKey()), e.getValue().getColorSpace());
        // Each local font becomes a new SimpleFont that carries only the base font name of the
        // local resource.
        for (String name : context.getLocalResources().getNames()) {
            SimpleFont font = new SimpleFont();
            font.setBaseFont(context.getLocalResources().get(name).getFontName());
            put(ResourceType.FONT, name, font);
        }
        // With no import info or no resource provider there is nothing imported to merge, so the
        // method ends here.
        if (importInfo == null || importInfo.getResourceProvider() == null)
            return;
        PdfResources source = importInfo.getResourceProvider().getResources();
        for (Map.Entry<String, Object> category : source.getExtraEntries().entrySet()) {
            Object target = resources.getExtraEntries().get(category.getKey());
            // A category missing from the target is taken over as the same object, not a copy.
            if (target == null) {
                resources.getExtraEntries().put(category.getKey(), category.getValue());
            } else if (category.getValue() instanceof PdfDictionary) {
                for (Map.Entry<PdfName, PdfObject> e : ((PdfDictionary) category.getValue()).getValue().entrySet())
                    if (target instanceof DelayableObject)
                        ((DelayableObject) target).getExtraEntries().putIfAbsent(e.getKey().getValue(), e.getValue());
                    else if (target instanceof PdfDictionary && ((PdfDictionary) target).get(e.getKey().getValue()) == null)
                        ((PdfDictionary) target).put(e.getKey(), e.getValue());
            }
        }
    }

    /** The template's form, its content and resources rendered at the first reference. */
    private PdfStream form(PageContentContext context, String name, PdfStream form) {
        // The form counts as unrendered while getStream() returns null; otherwise the stream is
        // returned as it is.
        if (form.getStream() == null) {
            PdfTemplateResource template = context.getGlobalResources().getTemplates().get(name);
            // The template is found under the same global name as the map key, and its content is
            // rendered in a context made from the current one.
            PageContentContext formContext = (PageContentContext) context.makeDrawingTemplateRenderer(template.getTemplate());
            ImageInputStream content = new TemplateRenderer(writer, formContext, form, name, template, parent).render();
            try {
                // The rendered content is read into one byte array sized by the stream's length
                // and becomes the form's data.
                byte[] data = new byte[(int) content.length()];
                content.readFully(data);
                form.setData(data);
            } catch (IOException ex) {
                // A failure while reading the rendered content is rethrown unchecked.
                throw new UncheckedIOException(ex);
            }
        }
        return form;
    }

    /** The objects entered (streams, a colour space's ICC stream, fonts) are written as objects of their own. */
    private void put(ResourceType type, String name, Object value) {
        // Categories are keyed in the extra entries by the resource type's name string, and a
        // category found there is cast to DelayableObject.
        Object category = resources.getExtraEntries().get(type.nameString());
        if (category == null)
            resources.getExtraEntries().put(type.nameString(), category = new DelayableObject());
        ((DelayableObject) category).getExtraEntries().put(name, value);
        // An array value, such as a colour space holding an ICC stream, is walked part by part:
        // each DelayableObject part gets a writer reference, and plain values stay inline.
        for (Object part : value instanceof PdfObjectArray ? (PdfObjectArray) value : Collections.singletonList(value))
            if (part instanceof DelayableObject)
                writer.getReference(part);
    }
}
