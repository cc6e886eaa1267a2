/*
 * Keeps drawing templates as PdfTemplateResource entries under the TEMPLATES resource class and
 * decides when two templates count as the same. templatesMatch compares kind, transparency flags,
 * bounds, colour space and ICC resource name, and last the drawing lists, which are compared by
 * the bytes of their Java serialization. fromMLPdfForm goes the other way: createTemplate builds a
 * DrawingTemplate from a form XObject read from an existing document. It copies the form's
 * bounding box and transparency group, imports fonts, colour spaces, images and nested templates
 * from the form's resources, and then rebuilds or copies its content stream.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.templates;

import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.importing.ResourceImporter;
import com.ixleza.pdfdoc.generating.rendering.OriginalPageSourceInformation;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingList;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceClass;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceManager;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.generating.templates.TemplateColorSpaceKind;
import com.ixleza.pdfdoc.generating.templates.TemplateKind;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.midlevel.BaseColorSpace;
import com.ixleza.pdfdoc.midlevel.DelayableObject;
import com.ixleza.pdfdoc.midlevel.DocumentReader;
import com.ixleza.pdfdoc.midlevel.EmbeddedStream;
import com.ixleza.pdfdoc.midlevel.IccBasedDictionary;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.EnumSet;

public
class PdfTemplateManager extends PdfResourceManager<PdfTemplateResource>
{
    public PdfTemplateManager()
    {
        super(strings[3]);
    }

    @Override
    protected PdfResourceClass getResourceClass()
    {
        return PdfResourceClass.TEMPLATES;
    }

    @Override
    protected boolean resourcesMatch(PdfTemplateResource r, PdfTemplateResource r2)
    {
        // Delegates to templatesMatch on the wrapped templates, so the resource wrapper itself
        // takes no part in the comparison.
        return templatesMatch(r.getTemplate(), r2.getTemplate());
    }

    public String add(DrawingTemplate template)
    {
        // Wraps the template and passes it to the base add, returning the name that call returns.
        return add(new PdfTemplateResource(template));
    }

    public void add(String name, DrawingTemplate template)
    {
        add(name, new PdfTemplateResource(template));
    }

    private static boolean templatesMatch(DrawingTemplate t1, DrawingTemplate t2)
    {
        // The same instance matches at once, skipping the serialization further down.
        if (t1 == t2)
            return true;

        // Kinds are compared as whole sets; the transparency flags are then compared only when
        // TRANSPARENCY is among them, so two non-transparency templates with different isolated or
        // knockout values still match.
        if (!t1.getKind().equals(t2.getKind()))
            return false;

        if (t1.getKind().contains(TemplateKind.TRANSPARENCY))
        {
            if (t1.getTransparencyIsIsolated() != t2.getTransparencyIsIsolated())
                return false;
            if (t1.getTransparencyIsKnockout() != t2.getTransparencyIsKnockout())
                return false;
        }

        // The cheaper checks run first so that drawingListsMatch, which serializes, is reached
        // only for templates that agree on everything else.
        if (!t1.getBounds().equals(t2.getBounds()))
            return false;

        if (t1.getColorSpace() != t2.getColorSpace())
            return false;

        if (!iccResourcesMatch(t1, t2))
            return false;

        if (!drawingListsMatch(t1.getDrawingList(), t2.getDrawingList()))
            return false;

        return true;
    }

    private static boolean iccResourcesMatch(DrawingTemplate t1, DrawingTemplate t2)
    {
        // Repeats the colour-space check so the method gives its answer when called alone; when
        // both templates are non-ICC the names are not consulted.
        if (t1.getColorSpace() != t2.getColorSpace())
            return false;
        if (t1.getColorSpace() != TemplateColorSpaceKind.ICC)
            return true;
        // Both templates are ICC here; the first one's name is compared to the second's with
        // equals.
        if (!t1.getICCResourceName().equals(t2.getICCResourceName()))
            return false;
        return true;
    }

    private static boolean drawingListsMatch(PdfDrawingList list1, PdfDrawingList list2)
    {
        if (list1 == list2)
            return true;
        // Lists of different sizes fail before any serializing; lists of equal size still need
        // byte-for-byte equal serialized forms.
        if (list1.size() != list2.size())
            return false;

        byte b1[] = serialize(list1);
        byte b2[] = serialize(list2);

        // Because serialize returns an empty array on failure, two lists that both fail to
        // serialize compare as equal here.
        return Arrays.equals(b1, b2);
    }

    // Java-serializes the object; an empty array is returned on failure.
    private static byte[] serialize(Object o)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try
        {
            out = new ObjectOutputStream(bos);
            out.writeObject(o);
            return bos.toByteArray();
        }
        catch (IOException ex)
        {
            return new byte[0];
        }
        finally
        {
            // Close failures are ignored, since by then either the bytes have been taken or the
            // failure result is being returned.
            try
            {
                if (out != null)
                    out.close();
            }
            catch (IOException e) { }
            try { bos.close(); } catch (IOException e) { }
        }
    }

    @AtalaInternal
    public static PdfTemplateResource fromMLPdfForm(DocumentReader reader, PdfStream form, GlobalResources global)
    {
        DrawingTemplate template = createTemplate(reader, form, global);
        return new PdfTemplateResource(template);
    }

    private static DrawingTemplate createTemplate(DocumentReader reader, PdfStream form, GlobalResources global)
    {
        // One ImportedObjectManager is shared by the four resource imports below for this form.
        ImportedObjectManager manager = new ImportedObjectManager();
        // The template's bounds come from the form's BBox as minimum x, minimum y, width and
        // height.
        DrawingTemplate template = new DrawingTemplate(new PdfBounds(form.getBBox().getMinX(),
                                                                     form.getBBox().getMinY(),
                                                                     form.getBBox().getWidth(),
                                                                     form.getBBox().getHeight()));

       // The page source is built from the reader's stream, passwords and repair options, and the
       // form itself then becomes the resource provider of the template's import information.
       template.getImportResourceInfo().setPageSource(new OriginalPageSourceInformation(reader.getStream(),
                                                                                        -1,
                                                                                        reader.getUserPassword(),
                                                                                        reader.getOwnerPassword(),
                                                                                        reader.getRepairOptions()));
       template.getImportResourceInfo().setResourceProvider(form);

       // Only a group whose S entry equals the table string makes this a transparency template; a
       // form with no group, or a group with another S value, keeps whatever kind the new
       // DrawingTemplate starts with.
       if (form.getGroup() != null)
       {
           if (form.getGroup().getS().equals(strings[2]))
           {
               template.setKind(EnumSet.of(TemplateKind.TRANSPARENCY));
               template.setTransparencyIsIsolated(form.getGroup().getI());
               template.setTransparencyIsKnockout(form.getGroup().getK());
               applyGroupColorSpace(template, form, global);
           }


       }

        // Fonts, colour spaces, images and templates are imported in this order, each from the
        // form's resources with the same reader, manager and global resources.
        ResourceImporter
                .importFonts(template.getImportResourceInfo(),
                             template.getHiddenImportedFonts(),
                             reader,
                             manager,
                             form.getResources(),
                             global);

        ResourceImporter
                .importColorspaces(template.getImportResourceInfo(),
                                   reader,
                                   manager,
                                   form.getResources(),
                                   global);
        ResourceImporter
                .importImages(template.getImportResourceInfo(),
                              reader,
                              manager,
                              form.getResources(),
                              global);
        ResourceImporter
                .importTemplates(template.getImportResourceInfo(),
                                 reader,
                                 manager,
                                 form.getResources(),
                                 global);

        // The content stream is first rebuilt from the form; only when
        // reconstituteXObjectContentStream returns false is it imported as it stands through
        // importXObjectContentStream.
        if (!ResourceImporter
                .reconstituteXObjectContentStream(template, reader, form, global))
        {
            ResourceImporter
                    .importXObjectContentStream(template,
                                                reader,
                                                form);
       }
        return template;
    }

    private static void applyGroupColorSpace(DrawingTemplate template, PdfStream form, GlobalResources global)
    {
        // An ICCBased colour space in PDF is an array of the family name followed by the profile
        // stream, which is why element 1 is read below.
        if (form.getGroup().getCSArray() != null)
        {
             template.setColorSpace(TemplateColorSpaceKind.ICC);
             // Every template built here gets the same ICC resource name from the string table,
             // and the space is registered under that name further down.
             template.setICCResourceName(strings[1]);

             Object csObject = form.getGroup().getCSArray().get(1);
             // A plain embedded stream is wrapped in a new IccBasedDictionary initialized from it,
             // while an object that already is an IccBasedDictionary is used unchanged.
             if (csObject instanceof EmbeddedStream &&
                 !(csObject instanceof IccBasedDictionary))
             {
                 IccBasedDictionary iccDic = new IccBasedDictionary();
                 iccDic.initializeFromPdfDictionary((DelayableObject)TypeCast.as(csObject, EmbeddedStream.class));
                 csObject = iccDic;
             }
             BaseColorSpace space = (BaseColorSpace)TypeCast.as(csObject, BaseColorSpace.class);
             // When element 1 cannot be cast to BaseColorSpace, the PdfException names that
             // element's class.
             if (space == null)
                 throw new PdfException(strings[0] + form.getGroup().getCSArray().get(1).getClass().getName());

            ResourceImporter
                    .reconstituteBaseColorSpace(global,
                                                template.getICCResourceName(),
                                                space);

         }
         else
         {
             // Without an array, the group's single colour-space name is mapped through
             // TemplateColorSpaceKind.fromMLColorSpace.
             template.setColorSpace(TemplateColorSpaceKind.fromMLColorSpace(form.getGroup().getCS()));
         }
    }

    private static final String[] strings;

    // Decodes the string table used by this class.
    static {
        String[] temp_strings = new String[4];
        int cur_string = 0;
        int second_key = 119;
        int i = -1;
        char[] chars;
        while (true) {
            String prime_str = "";
            chars = prime_str.toCharArray();
            int xor_len = chars.length;
            boolean xor_more = xor_len > 0;
            int xor_i = 0;
            while (true) {
                int key;
                if (xor_more) {
                    char c = chars[xor_i];
                    switch (xor_i % 5) {
                        case 0 : key = 1; break;
                        case 1 : key = second_key; break;
                        case 2 : key = 69; break;
                        case 3 : key = 40; break;
                        default: key = 20;
                    }
                    char d = (char)(c ^ key);
                    chars[xor_i] = d;
                    xor_i += 1;
                    i = xor_len;
                    xor_more = i > xor_i;
                } else {
                    break;
                }
            }
            String str = new String(chars);
            String str_intern = str.intern();
            temp_strings[cur_string] = str_intern;
            cur_string += 1;
            if (cur_string == temp_strings.length)
                break;
        }
        strings = temp_strings;
    }
}
