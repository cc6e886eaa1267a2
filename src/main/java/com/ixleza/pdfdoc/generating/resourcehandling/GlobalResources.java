/*
 * Owns one manager for each resource kind of a generated document; every page context checks names
 * against these same instances and records what it uses. getFonts exposes the font manager through
 * its PdfResourceManager base type.
 */
package com.ixleza.pdfdoc.generating.resourcehandling;

import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontManager;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontResource;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.PdfColorSpaceManager;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageManager;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfTemplateManager;

/** The resources a generated document's pages share: images, templates, colour spaces and fonts. */
public class GlobalResources {
    /**
     * The managers are created eagerly and never replaced, so references to them stay valid for
     * the document's life.
     */
    private final PdfImageManager images = new PdfImageManager();
    private final PdfTemplateManager templates = new PdfTemplateManager();

    public PdfImageManager getImages() {
        return images;
    }

    public PdfTemplateManager getTemplates() {
        return templates;
    }

    private final PdfColorSpaceManager colorSpaces = new PdfColorSpaceManager();

    public PdfColorSpaceManager getColorSpaces() {
        return colorSpaces;
    }

    private final PdfFontManager fonts = new PdfFontManager();

    public PdfResourceManager<PdfFontResource> getFonts() {
        return fonts;
    }
}
