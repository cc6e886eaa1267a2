/*
 * Static helpers used while importing a form XObject from a read PDF. Font names of the form's
 * resources go into a list of hidden names. ICCBased, CalGray and CalRGB colour spaces are rebuilt
 * as global colour-space resources. The content stream is kept as decoded bytes in the template's
 * drawing list. Images and nested forms stay in the form's own resources, which are merged into
 * the output when the template's resources are copied.
 */
package com.ixleza.pdfdoc.generating.importing;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.PdfCalGrayColorSpaceResource;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.PdfCalRgbColorSpaceResource;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.PdfColorSpaceResource;
import com.ixleza.pdfdoc.generating.resourcehandling.colors.PdfIccColorSpaceResource;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.geometry.PdfTransform;
import com.ixleza.pdfdoc.midlevel.BaseColorSpace;
import com.ixleza.pdfdoc.midlevel.CalGrayColorSpace;
import com.ixleza.pdfdoc.midlevel.CalRgbDictionary;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.DocumentReader;
import com.ixleza.pdfdoc.midlevel.IccBasedDictionary;
import com.ixleza.pdfdoc.midlevel.ObjectSerializer;
import com.ixleza.pdfdoc.midlevel.PdfArray;
import com.ixleza.pdfdoc.midlevel.PdfDictionary;
import com.ixleza.pdfdoc.midlevel.PdfName;
import com.ixleza.pdfdoc.midlevel.PdfObject;
import com.ixleza.pdfdoc.midlevel.PdfResources;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.pdfdoc.midlevel.ResourceType;

import java.util.List;
import java.util.Map;

/**
 * Imports the resources and content of a form read from a PDF. The content keeps the names of the form's own
 * resources (the import info's resource provider, copied with it when it is rendered); the CIE-based colour
 * spaces are also made global resources under their names.
 */
public final class ResourceImporter {
    private ResourceImporter() {
    }

    /** Keeps the names of the form's fonts: the content uses them through the form's resources. */
    public static void importFonts(PageImportResourceInfo info, List<String> hiddenFonts, DocumentReader reader,
            ImportedObjectManager manager, PdfResources resources, GlobalResources global) {
        // A missing font category, or one that is not a dictionary, gives null from category, and
        // then no names are added.
        PdfDictionary fonts = category(reader, resources, ResourceType.FONT);
        if (fonts != null)
            for (PdfName name : fonts.getValue().keySet())
                if (!hiddenFonts.contains(name.getValue()))
                    hiddenFonts.add(name.getValue());
    }

    /** Makes each ICCBased, CalGray and CalRGB colour space of the form a global one under its name. */
    public static void importColorspaces(PageImportResourceInfo info, DocumentReader reader, ImportedObjectManager manager,
            PdfResources resources, GlobalResources global) {
        // Without a colour-space dictionary there is nothing to import.
        PdfDictionary spaces = category(reader, resources, ResourceType.COLOR_SPACE);
        if (spaces == null)
            return;
        for (Map.Entry<PdfName, PdfObject> e : spaces.getValue().entrySet()) {
            // Entries may be indirect references, so each is dereferenced before its family is
            // checked.
            BaseColorSpace space = colorSpaceOf(reader, reader.dereferenceFileObjectIfNeeded(e.getValue()));
            // Device spaces given by name, arrays of other families and arrays whose length is not
            // two give null and are skipped.
            if (space != null)
                reconstituteBaseColorSpace(global, e.getKey().getValue(), space);
        }
    }

    /** The images stay the form's own resources. */
    public static void importImages(PageImportResourceInfo info, DocumentReader reader, ImportedObjectManager manager,
            PdfResources resources, GlobalResources global) {
    }

    /** The forms the content places stay the form's own resources. */
    public static void importTemplates(PageImportResourceInfo info, DocumentReader reader, ImportedObjectManager manager,
            PdfResources resources, GlobalResources global) {
    }

    /** Whether the content was made into drawing objects: it is not, it is kept as content (importXObjectContentStream). */
    public static boolean reconstituteXObjectContentStream(DrawingTemplate template, DocumentReader reader, PdfStream form,
            GlobalResources global) {
        return false;
    }

    /** Adds the form's decoded content to the template's drawing list; the template keeps the form's matrix. */
    public static void importXObjectContentStream(DrawingTemplate template, DocumentReader reader, PdfStream form) {
        // The whole stream is decoded into memory and added as one element at the end of the
        // drawing list; its operators still use the names of the form's resources.
        template.getDrawingList().add(new ImportedContentStream(form.buildDecodableStream().toByteArray()));
        // Without a Matrix entry the template's matrix is left as it was.
        if (form.getMatrix() != null)
            template.setTransformationMatrix(new PdfTransform(form.getMatrix()));
    }

    /** Adds the colour space to the global ones under the name, unless the name is taken. */
    public static void reconstituteBaseColorSpace(GlobalResources global, String name, BaseColorSpace space) {
        // The resource type follows the mid-level class: ICC keeps the decoded profile bytes,
        // CalRGB keeps the white and black point, gamma and matrix, and CalGray keeps the white
        // and black point and gamma. Any other class throws PdfException naming the class;
        // colorSpaceOf produces only the three handled classes, so calls from importColorspaces do
        // not reach that branch.
        PdfColorSpaceResource resource;
        if (space instanceof IccBasedDictionary)
            resource = new PdfIccColorSpaceResource(((IccBasedDictionary) space).getStream().buildDecodableStream().toByteArray());
        else if (space instanceof CalRgbDictionary)
            resource = new PdfCalRgbColorSpaceResource(space.getWhitePoint(), space.getBlackPoint(),
                    ((CalRgbDictionary) space).getGamma(), ((CalRgbDictionary) space).getMatrix());
        else if (space instanceof CalGrayColorSpace)
            resource = new PdfCalGrayColorSpaceResource(space.getWhitePoint(), space.getBlackPoint(), ((CalGrayColorSpace) space).getGamma());
        else
            throw new PdfException("Colour space not supported: " + space.getClass().getName());
        // The resource is built before the name check, so an unsupported space throws even when
        // its name is taken; the first space entered under a name stays, and later ones are
        // dropped.
        if (!global.getColorSpaces().contains(name))
            global.getColorSpaces().add(name, resource);
    }

    /**
     * Resolves one resource category: a direct dictionary is used as it is, an indirect reference
     * is dereferenced first, and anything else, absence included, gives null.
     */
    private static PdfDictionary category(DocumentReader reader, PdfResources resources, ResourceType type) {
        Object c = resources.getResourceClass(type);
        if (c instanceof PdfObject)
            c = reader.dereferenceFileObjectIfNeeded((PdfObject) c);
        return c instanceof PdfDictionary ? (PdfDictionary) c : null;
    }

    /**
     * Reads a colour space array of exactly two elements, a family and its dictionary; e.g. a
     * CalRGB family with its dictionary gives a filled CalRgbDictionary.
     */
    private static BaseColorSpace colorSpaceOf(DocumentReader reader, PdfObject value) {
        if (!(value instanceof PdfArray) || ((PdfArray) value).length() != 2)
            return null;
        PdfObject family = ((PdfArray) value).get(0);
        PdfObject dict = ((PdfArray) value).get(1);
        // The family is compared with a PdfName built from the type's name string, so PdfName
        // equality decides the match.
        if (new PdfName(ColorSpaceType.ICC_BASED.nameString()).equals(family)) {
            IccBasedDictionary icc = new IccBasedDictionary();
            // The ICC entry is a stream, so it is deserialized as a PdfStream and then used to
            // initialize a new IccBasedDictionary.
            icc.initializeFromPdfDictionary((PdfStream) ObjectSerializer.fromFilePdfObject(reader, dict, PdfStream.class, true, null));
            return icc;
        }
        if (new PdfName(ColorSpaceType.CAL_GRAY.nameString()).equals(family))
            return (BaseColorSpace) ObjectSerializer.fromFilePdfObject(reader, dict, CalGrayColorSpace.class, true, null);
        if (new PdfName(ColorSpaceType.CAL_RGB.nameString()).equals(family))
            return (BaseColorSpace) ObjectSerializer.fromFilePdfObject(reader, dict, CalRgbDictionary.class, true, null);
        return null;
    }
}
