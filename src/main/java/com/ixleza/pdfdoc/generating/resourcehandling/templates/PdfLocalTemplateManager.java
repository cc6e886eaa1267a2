/*
 * Turns a named template from the global resources into a PDF form XObject for local use.
 * makeMLPdfObjectForGlobalResource checks its arguments, finds the PdfTemplateResource by name and
 * builds its PdfFormHolder only the first time, storing it on the resource so later lookups of the
 * same name return the same holder. pdfFormFromResource fills a new PdfStream with the form's type
 * entries, procedure sets, bounding box and matrix. It adds a transparency group only for
 * transparency templates, and applyColorSpace sets that group's colour space from the template or
 * from a named ICC space in the global resources.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.templates;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfLocalResourceManager;
import com.ixleza.pdfdoc.generating.resourcehandling.ResourceFactory;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;
import com.ixleza.pdfdoc.generating.templates.TemplateKind;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.MLPdfGroupAttributes;
import com.ixleza.pdfdoc.midlevel.PdfElementType;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.pdfdoc.midlevel.PdfSubtype;
import com.ixleza.products.AtalaInternal;

import java.awt.geom.Rectangle2D;
import java.util.EnumSet;

public
class PdfLocalTemplateManager extends PdfLocalResourceManager<PdfFormHolder>
{
    public PdfLocalTemplateManager(ResourceFactory<PdfFormHolder> factory)
    {
        super(factory);
    }

    @Override
    protected PdfFormHolder makeMLPdfObjectForGlobalResource(String name, GlobalResources global)
    {
        if (name == null)
            throw new IllegalArgumentException(strings[0]);
        if (global == null)
            throw new IllegalArgumentException(strings[2]);

        // A name missing from the global templates ends in a PdfException carrying that name, not
        // in a null result.
        PdfTemplateResource resource = global.getTemplates().get(name);

        if (resource == null)
            throw new PdfException(strings[1] + name);

        // The holder is cached on the shared resource, so the stream is built once per resource
        // however many times it is requested.
        if (resource.getFormHolder() == null)
        {
            PdfStream stream = pdfFormFromResource(global, resource);
            PdfFormHolder holder = new PdfFormHolder(stream);
            resource.setFormHolder(holder);
        }

        return resource.getFormHolder();
    }

    @AtalaInternal
    public static PdfStream pdfFormFromResource(GlobalResources global, PdfTemplateResource resource)
    {
        PdfStream stream = new PdfStream();
        stream.getExtraEntries().put("Type", PdfElementType.X_OBJECT);
        stream.getExtraEntries().put("Subtype", PdfSubtype.FORM);
        // All four procedure-set flags, ImageB, ImageC, ImageI and Text, are switched on whatever
        // the template contains.
        stream.getResources().getProcSet().setImageB(true);
        stream.getResources().getProcSet().setImageC(true);
        stream.getResources().getProcSet().setImageI(true);
        stream.getResources().getProcSet().setText(true);
        // The box is given as left, bottom, width and height; for bounds with left 10, bottom 20,
        // width 100 and height 50 the rectangle spans x from 10 to 110 and y from 20 to 70.
        stream.setBBox(new Rectangle2D.Float((float)resource.getTemplate().getBounds().getLeft(),
                                             (float)resource.getTemplate().getBounds().getBottom(),
                                             (float)resource.getTemplate().getBounds().getWidth(),
                                             (float)resource.getTemplate().getBounds().getHeight()));
        stream.setMatrix(resource.getTemplate().getTransformationMatrix().getMatrix());
        // The kind must equal exactly the set holding only TRANSPARENCY; a kind with TRANSPARENCY
        // and any other flag gets no group here.
        if (resource.getTemplate().getKind().equals(EnumSet.of(TemplateKind.TRANSPARENCY)))
        {
            stream.setGroup(new MLPdfGroupAttributes());
            stream.getGroup().setI(resource.getTemplate().getTransparencyIsIsolated());
            stream.getGroup().setK(resource.getTemplate().getTransparencyIsKnockout());
            applyColorSpace(global, stream.getGroup(), resource.getTemplate());
        }


        return stream;
    }

    private static void applyColorSpace(GlobalResources global, MLPdfGroupAttributes group, DrawingTemplate template)
    {
        // Each device and calibrated kind maps one to one to a ColorSpaceType; any value reaching
        // the default case throws IllegalArgumentException with the value in the message.
        switch (template.getColorSpace())
        {
            case DEVICE_RGB:
                group.setCS(ColorSpaceType.DEVICE_RGB);
                break;
            case DEVICE_GRAY:
                group.setCS(ColorSpaceType.DEVICE_GRAY);
                break;
            case DEVICE_CMYK:
                group.setCS(ColorSpaceType.DEVICE_CMYK);
                break;
            case CALRGB:
                group.setCS(ColorSpaceType.CAL_RGB);
                break;
            case CALGRAY:
                group.setCS(ColorSpaceType.CAL_GRAY);
                break;
            case ICC:
                // An ICC template without a resource name falls back to DeviceRGB; otherwise the
                // name is looked up in the global colour spaces and the group receives that
                // space's array form through setCSArray.
                if (template.getICCResourceName() == null || template.getICCResourceName().isEmpty())
                    group.setCS(ColorSpaceType.DEVICE_RGB);
                else
                    group.setCSArray(global.getColorSpaces().get(template.getICCResourceName()).getColorSpaceHolder().getColorSpace());
                break;
            default:
                throw new IllegalArgumentException(strings[3] + template.getColorSpace().toString());
        }
    }

    @Override
    protected boolean hasResource(String name, GlobalResources global)
    {
        // Only checks membership in the global templates, without building anything.
        return global.getTemplates().contains(name);
    }

    private static final String[] strings;

    // Decodes the string table used by this class.
    static {
        String[] temp_strings = new String[4];
        int cur_string = 0;
        int second_key = 126;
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
                        case 0 : key = 48; break;
                        case 1 : key = second_key; break;
                        case 2 : key = 32; break;
                        case 3 : key = 108; break;
                        default: key = 47;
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
