package com.ixleza.pdfdoc.generating.resourcehandling;

import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontResource;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.PdfColorSpaceManager;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageManager;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfTemplateManager;

/** The resources a generated document's pages share: images, templates, colour spaces and fonts. */
public class GlobalResources {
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

    // The fonts matched by font name; PdfFontManager (the page's fonts, by standard 14 name) is not a
    // PdfResourceManager, which is what the form tables take.
    private final PdfResourceManager<PdfFontResource> fonts = new PdfResourceManager<PdfFontResource>("F") {
        @Override
        protected PdfResourceClass getResourceClass() {
            return PdfResourceClass.FONTS;
        }

        @Override
        protected boolean resourcesMatch(PdfFontResource r1, PdfFontResource r2) {
            return r1.getFontName().equals(r2.getFontName());
        }
    };

    public PdfResourceManager<PdfFontResource> getFonts() {
        return fonts;
    }
}
