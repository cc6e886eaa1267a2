/*
 * Resolves a named global color space into a PDF colour space array that is built once and then
 * shared. makeMLPdfObjectForGlobalResource looks the name up in GlobalResources and returns any
 * holder already stored on that resource. Otherwise it tests the resource as CalGray, then CalRgb,
 * then ICC-based, and builds a two-element array of type name and parameter dictionary. It wraps
 * the array in a ColorSpaceHolder and stores it back on the resource, so later lookups reuse it.
 * hasResource answers from the same color space collection that the build step reads.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.colors;

import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.color.PdfColorSpaceType;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.PdfLocalResourceManager;
import com.ixleza.pdfdoc.generating.resourcehandling.ResourceFactory;
import com.ixleza.pdfdoc.internals.PdfObjectArray;
import com.ixleza.pdfdoc.midlevel.CalGrayColorSpace;
import com.ixleza.pdfdoc.midlevel.CalRgbDictionary;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.ColorSpaceUtil;
import com.ixleza.pdfdoc.midlevel.IccBasedDictionary;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class ColorSpaceResourceManager extends PdfLocalResourceManager<ColorSpaceHolder>  {
    public ColorSpaceResourceManager(ResourceFactory<ColorSpaceHolder> resourceFactory) {
        super(resourceFactory);
    }

    @Override
    protected ColorSpaceHolder makeMLPdfObjectForGlobalResource(String name, GlobalResources globalResources) {
        ColorSpaceHolder colorSpaceHolder;
        // The name is expected to be present. hasResource checks the same collection, and an
        // absent name leaves colorSpaceResource null and fails on the next line.
        PdfColorSpaceResource colorSpaceResource = globalResources.getColorSpaces().get(name);
        // A holder cached on the resource by an earlier call ends the lookup here, so each global
        // color space is built at most once.
        if (colorSpaceResource.getColorSpaceHolder() != null)
            return colorSpaceResource.getColorSpaceHolder();
        PdfObjectArray colorSpace = null;
        // A null from TypeCast.as is treated as "not this kind", so the checks fall through
        // CalGray, then CalRgb, then ICC. The first match wins.
        PdfCalGrayColorSpaceResource calGray = (PdfCalGrayColorSpaceResource)TypeCast.as(colorSpaceResource, PdfCalGrayColorSpaceResource.class);
        if (calGray != null)
            colorSpace = buildCalGray(calGray);
        else {
            PdfCalRgbColorSpaceResource calRgb = (PdfCalRgbColorSpaceResource)TypeCast.as(colorSpaceResource, PdfCalRgbColorSpaceResource.class);
            if (calRgb != null)
                colorSpace = buildCalRgb(calRgb);
            else {
                PdfIccColorSpaceResource icc = (PdfIccColorSpaceResource)TypeCast.as(colorSpaceResource, PdfIccColorSpaceResource.class);
                if (icc != null)
                    colorSpace = buildIcc(icc);
            }
        }
        // None of the three kinds matched, so the resource's runtime class name is added to the
        // error message.
        if (colorSpace == null)
            throw new PdfException(strings[2] + colorSpaceResource.getClass().getName());
        colorSpaceHolder = new ColorSpaceHolder(colorSpace);
        // Storing the holder on the shared resource is what the early return above relies on.
        colorSpaceResource.setColorSpaceHolder(colorSpaceHolder);

        return colorSpaceResource.getColorSpaceHolder();
    }

    /**
     * Builds the [CalGray dict] array form: black point, gamma and white point are copied from the
     * resource unchanged.
     */
    private PdfObjectArray buildCalGray(PdfCalGrayColorSpaceResource resource) {
        CalGrayColorSpace dictionary = new CalGrayColorSpace();
        dictionary.setBlackPoint(resource.getBlackPoint());
        dictionary.setGamma(resource.getGamma());
        dictionary.setWhitePoint(resource.getWhitePoint());

        PdfObjectArray arr = new PdfObjectArray();
        arr.add(ColorSpaceType.CAL_GRAY);
        arr.add(dictionary);
        return arr;
    }

    /**
     * Same shape as buildCalGray, but the dictionary also takes a gamma array and the component
     * matrix, as the CalRGB form needs.
     */
    private PdfObjectArray buildCalRgb(PdfCalRgbColorSpaceResource resource) {
        CalRgbDictionary dictionary = new CalRgbDictionary();
        dictionary.setBlackPoint(resource.getBlackPoint());
        dictionary.setGamma(resource.getGammaArray());
        dictionary.setWhitePoint(resource.getWhitePoint());
        dictionary.setMatrix(resource.getComponentMatrix());

        PdfObjectArray arr = new PdfObjectArray();
        arr.add(ColorSpaceType.CAL_RGB);
        arr.add(dictionary);
        return arr;
    }

    private PdfObjectArray buildIcc(PdfIccColorSpaceResource resource) {
        IccBasedDictionary dictionary = new IccBasedDictionary();
        // The alternate must be set before the next line, because N is read back from it. This
        // keeps the component count consistent with the alternate space.
        dictionary.setAlternate(mapColorSpaceType(resource.getColorSpaceType()));
        dictionary.setN(ColorSpaceUtil.getComponents(dictionary.getAlternate()));
        // The resource's stream is passed through as the profile data of the ICCBased dictionary.
        dictionary.setStream(resource.getStream());

        PdfObjectArray arr = new PdfObjectArray();
        arr.add(ColorSpaceType.ICC_BASED);
        arr.add(dictionary);
        return arr;
    }

    /**
     * Only the four listed types map. Any other value reaches the throw below, and a null type
     * fails in the switch with a NullPointerException.
     */
    private ColorSpaceType mapColorSpaceType(PdfColorSpaceType type)
    {
        switch (type) {
            case DeviceGray:
                return ColorSpaceType.DEVICE_GRAY;
            case DeviceRgb:
                return ColorSpaceType.DEVICE_RGB;
            case DeviceCmyk:
                return ColorSpaceType.DEVICE_CMYK;
            case Lab:
                return ColorSpaceType.LAB;
        }

        throw new PdfException(strings[1] + type.toString());
    }

    @Override
    protected boolean hasResource(String name, GlobalResources globalResources) {
        // Answers by name membership in the same collection that makeMLPdfObjectForGlobalResource
        // reads.
        return globalResources.getColorSpaces().contains(name);
    }
    
    @Override
    protected String getPrefix() {
        return strings[0];
    }
    

    /**
     * Filled once by the static initializer below, which stores entries at index 0, then 1, then 2
     * before publishing the array. getPrefix and both error messages read from it.
     */
    private static final String [] strings;

    static {
        String[] decoded = new String[3];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int nextStep = -1;
        decode: while (true) {
            int step = nextStep;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int ready;
            if (length == 1) {
                ready = 0;
            } else {
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    char[] work = buffer;
                    int slot = position;
                    while (true) {
                        char ch = work[slot];
                        int key;
                        switch (position % 5) {
                            case 0:
                                key = 65;
                                break;
                            case 1:
                                key = 77;
                                break;
                            case 2:
                                key = 25;
                                break;
                            case 3:
                                key = 25;
                                break;
                            default:
                                key = 96;
                                break;
                        }
                        work[slot] = (char) (ch ^ key);
                        position++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        slot = limit;
                    }
                    ready = 1;
                    continue;
                }
                if (limit <= position) {
                    String value = new String(buffer).intern();
                    switch (step) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            nextStep = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            strings = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            nextStep = 0;
                            continue decode;
                    }
                }
                ready = 0;
            }
        }
    }

}
