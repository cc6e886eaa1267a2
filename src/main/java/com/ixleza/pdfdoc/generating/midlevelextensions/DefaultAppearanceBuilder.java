/*
 * Turns a default-appearance operator string into a graphics state, and turns a text appearance
 * back into such a string. The constructor wraps the string between two fixed pieces and keeps it
 * as bytes. run must be called before getGState returns anything: it renders those bytes as a
 * content stream and keeps the graphics state left at the end. toDAString writes text operators to
 * a memory stream and cuts the operator text out of the serialized result.
 */
package com.ixleza.pdfdoc.generating.midlevelextensions;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.ErrorReporter;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.rendering.StringMappingFunc;
import com.ixleza.pdfdoc.midlevel.DeferredStreamHolder;
import com.ixleza.pdfdoc.midlevel.DocumentReader;
import com.ixleza.pdfdoc.midlevel.GraphicsState;
import com.ixleza.pdfdoc.midlevel.GraphicsStateCapture;
import com.ixleza.pdfdoc.midlevel.PageRenderer;
import com.ixleza.pdfdoc.midlevel.PdfXrefTable;
import com.ixleza.pdfdoc.midlevel.ContentStreamSource;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

@AtalaInternal
public class DefaultAppearanceBuilder
{
    /**
     * Bytes of the wrapped string, read as page content by run; set once in the constructor and
     * rewound on each run.
     */
    private ByteArrayImageInputStream input;
    /**
     * Null until run completes without an IOException or setGState is called.
     */
    private GraphicsState gState;

    public DefaultAppearanceBuilder(String daString)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(strings[4]);
        sb.append(daString);
        sb.append(strings[5]);
        // Stays empty if the charset named by strings[3] is unsupported, so run then renders no
        // content.
        byte[] bytes = new byte[0];
        try
        {
            bytes = sb.toString().getBytes(strings[3]);
        }
        catch (UnsupportedEncodingException ex)
        {
        }
        input = new ByteArrayImageInputStream(bytes);
    }

    public void run(DocumentReader reader, PdfXrefTable xrefTable)
    {

        // On IOException the empty catch leaves gState as it was before the call.
        try
        {
            // Rewinding lets run be called more than once on the same bytes.
            input.seek(0);
            // The same stream serves both as the renderer's input and as its content source.
            PageRenderer renderer = new PageRenderer(reader, xrefTable, input, new ContentStreamSource(input));
            renderer.run();
            GraphicsStateCapture gsCapture = new GraphicsStateCapture();
            // Replays the recorded display list into the capture; the state that is current after
            // the last operation is the one kept.
            renderer.getGraphics().getDisplayList().rip(gsCapture);
            setGState(gsCapture.getGS().getCurrent());
        } catch (IOException ex)
        {

        }
    }

    public final GraphicsState getGState()
    {
        return gState;
    }

    public final void setGState(GraphicsState gState)
    {
        this.gState = gState;
    }

    /**
     * Emits only settings that differ from their defaults, so a default appearance yields just the
     * font operator inside the text object. The font name passes through fontMap first, so the
     * caller decides which resource name is written.
     */
    public static String toDAString(PdfTextAppearance pta, StringMappingFunc fontMap)
    {
        DeferredStreamHolder dsh = new DeferredStreamHolder();
        try
        {
            // beginText and endText bracket the operators, and the substring step below finds its
            // markers in the serialized text.
            dsh.beginText();
            if (!pta.isCharacterSpacingDefault())
            {
                dsh.setCharSpacing(pta.getCharacterSpacing());
            }
            if (!pta.isWordSpacingDefault())
            {
                dsh.setWordSpacing(pta.getWordSpacing());
            }
            if (! pta.isHorizontalScalingDefault())
            {
                dsh.setTextHorizontalScalePercentage(pta.getHorizontalScaling());
            }
            if (!pta.isLeadingDefault())
            {
                dsh.setTextLeading(pta.getLeading());
            }
            if (!pta.isRiseDefault())
            {
                dsh.setTextRise(pta.getRise());
            }
            if (!pta.isRenderModeDefault())
            {
                dsh.setTextRenderingMode(pta.getRenderMode().toMLTextRenderMode());
            }
            if (pta.needsStrokeColor())
            {
                dsh.setStrokeColor(pta.getStrokeColor());
            }
            if (pta.needsFillColor())
            {
                dsh.setColor(pta.getFillColor());
            }
            String substitutedFont = fontMap.map(pta.getFontName());
            dsh.setFont(substitutedFont, pta.getFontSize());
            if (!pta.getMatrix().isIdentity())
            {
                dsh.transform(pta.getMatrix());
            }
            dsh.endText();
            // Serialization failures are reported, not rethrown, so the result is built from
            // whatever the stream holds.
            MemoryImageOutputStream ms = new MemoryImageOutputStream();
            try
            {
                dsh.internalToStream(ms);
                ms.seek(0);
            } 
            catch (IOException ex)
            {
                ErrorReporter.exception(ex);
            }

            byte[] bytes = ms.toArray();
            String content = new String(bytes, Charset.forName(strings[2]));
            // The result starts two characters after the first occurrence of strings[1] and runs
            // through the last occurrence of strings[0], inclusive, which drops the text-object
            // wrapper and keeps the operators between.
            int daStart = content.indexOf(strings[1]) + 2;
            int daEnd = content.lastIndexOf(strings[0]);

            return content.substring(daStart, daEnd + 1);
        }
        catch(IOException ex)
        {
            // A checked IOException from the stream holder escapes unchecked, since the method
            // declares no throws clause.
            throw sneakyThrow(ex);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original exception object is thrown as is;
        // the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    // <editor-fold defaultstate="collapsed" desc=" ====[ begin strings ]==== ">
    //****************************************************************************
    //**  STRINGS BEGIN
    //****************************************************************************
    /***************************************************************************
     * The string array contains strings used in this file. They are encoded to
     * hide them from casual inspection.
     **************************************************************************/
    private static final String[] strings;

    /**
     * Builds the strings once at class load by XOR-ing each character with one of five masks
     * picked by its position modulo 5, then interning the result.
     */
    static
    {
        String[] encoded = new String[] { "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++)
            {
                int mask;
                switch (pos % 5)
                {
                    case 0:
                        mask = 5;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 36;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    default:
                        mask = 117;
                }
                chars[pos] ^= mask;
            }
            strings[index] = new String(chars).intern();
        }
    }

    //****************************************************************************
    //**  STRINGS END
    //****************************************************************************
    // </editor-fold>
}
