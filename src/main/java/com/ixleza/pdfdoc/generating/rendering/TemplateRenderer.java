/*
 * Renders one PDF template into a single readable stream and guards against templates that nest
 * themselves. The constructor checks its arguments and walks the chain of parent renderers so that
 * a template already being rendered further up cannot be entered again. render() walks the
 * template's drawing list depth-first. Each time it reaches a point where order matters, it
 * flushes the graphics buffered in the page context into a memory stream. Those pieces and any
 * prebuilt content streams are appended in order to one composite stream, and the template's
 * imported resources are then copied.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.ErrorReporter;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.exporting.ResourceCopier;
import com.ixleza.pdfdoc.generating.resourcehandling.templates.PdfTemplateResource;
import com.ixleza.pdfdoc.midlevel.CompositeImageInputStream;
import com.ixleza.pdfdoc.midlevel.DeferredStreamHolder;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.PdfStream;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.Iterator;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class TemplateRenderer
{
    private PageContentContext renderContext;
    private PdfStream resources;
    private PdfTemplateResource template;
    private TemplateRenderer parent;
    private PdfDocumentWriter writer;

    public TemplateRenderer(PdfDocumentWriter writer, PageContentContext context, PdfStream resources, String name, PdfTemplateResource template, TemplateRenderer parent)
    {
        if(context == null)
            throw new IllegalArgumentException(messages[3]);
        if(resources == null)
            throw new IllegalArgumentException(messages[0]);
        if(name == null)
            throw new IllegalArgumentException(messages[2]);
        if(template == null)
            throw new IllegalArgumentException(messages[5]);
        if(writer == null)
            throw new IllegalArgumentException(messages[4]);
        // A template found anywhere among the ancestors would make rendering recurse without end,
        // so it is rejected before any field is set.
        if(parent != null)
        {
            if(parent.refersToTemplate(template))
                throw new PdfException(messages[1] + name + "");
            this.parent = parent;
        }
        this.renderContext = context;
        this.resources = resources;
        this.template = template;
        this.writer = writer;
    }

    /**
     * Compares by identity, first against this renderer's template and then against each parent's
     * in turn, returning false once the root is passed.
     */
    private boolean refersToTemplate(PdfTemplateResource template)
    {
        if(template == this.template)
            return true;
        if(parent == null)
            return false;
        return parent.refersToTemplate(template);
    }

    public ImageInputStream render()
    {
        CompositeImageInputStream outStreamHolder = new CompositeImageInputStream();
        renderElement(renderContext, template.getTemplate().getDrawingList(), outStreamHolder);
        // Resources are copied only after the drawing list has been walked. This renderer is
        // passed along so the copier can see the parent chain.
        ResourceCopier copier = new ResourceCopier(writer, resources.getResources(), template.getTemplate().getImportResourceInfo(), this);
        copier.aggregate(renderContext);
        return outStreamHolder;
    }

    private static void renderElement(PageContentContext context, PdfRenderable element, CompositeImageInputStream outStreamHolder)
    {
        // An Iterable element that is not a PdfRenderableContainer still has its children
        // rendered, only without the preRender/postRender calls.
        Iterable list = element instanceof Iterable ? (Iterable)element : null;
        PdfRenderableContainer container;
        Object state;
        if(list != null)
        {
            container = (PdfRenderableContainer)TypeCast.as(element, PdfRenderableContainer.class);
            // Whatever preRender returns is handed back unchanged to postRender once all children
            // are done.
            state = container != null?container.preRender(context):null;
            Iterator iterator = list.iterator();
            while(iterator.hasNext())
            {
                PdfRenderable subelement = (PdfRenderable)iterator.next();
                renderElement(context, subelement, outStreamHolder);
            }
            if(container != null)
                container.postRender(context, state);
            // Flushing after the container closes keeps the drawing done by postRender ahead of
            // any later sibling output.
            snapshotGraphics(context.getGraphics(), outStreamHolder);
        }
        else
        {
            ContentStreamElement contentElement = (ContentStreamElement)TypeCast.as(element, ContentStreamElement.class);
            if(contentElement != null)
            {
                // Pending graphics are flushed before the prebuilt stream is appended, so earlier
                // drawing still comes first in the output.
                snapshotGraphics(context.getGraphics(), outStreamHolder);
                try
                {
                    ImageInputStream stream = contentElement.getContent().acquire();
                    outStreamHolder.getStreams().add(stream);
                }
                catch(IOException ex)
                {
                    // The error is reported and the element's stream is skipped, while the rest of
                    // the template keeps rendering.
                    ErrorReporter.exception(ex);
                }
            }
            else
            {
                // Plain elements draw into the context's graphics buffer, which reaches the output
                // at the next snapshot.
                element.render(context);
            }
        }
    }

    private static void snapshotGraphics(DeferredStreamHolder graphics, CompositeImageInputStream outStreamHolder)
    {
        try
        {
            MemoryImageOutputStream stream = new MemoryImageOutputStream();
            graphics.internalToStream(stream);
            outStreamHolder.getStreams().add(stream);
            // The stream is rewound so that a reader of the composite starts at its first byte.
            stream.seek(0L);
            // Clearing stops the same buffered graphics from being written again at the next
            // snapshot.
            graphics.clear();
        }
        catch(IOException ex)
        {
            ErrorReporter.exception(ex);
        }
    }

    private static final String[] messages;

    static
    {
        String[] encoded = { "", "", "", "", "", "" };
        // each message is stored masked with a repeating five-char XOR key
        char[] key = { 72, 114, 120, 67, 100 };
        messages = new String[encoded.length];
        // Each character is combined with the key character at its index modulo five, and the
        // result is interned.
        for(int i = 0; i < encoded.length; i++)
        {
            char[] chars = encoded[i].toCharArray();
            for(int j = 0; j < chars.length; j++)
                chars[j] ^= key[j % 5];
            messages[i] = new String(chars).intern();
        }
    }
}
