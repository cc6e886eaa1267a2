/*
 * Models a free-text box annotation: its default text appearance, text alignment, rich-text style
 * string, border effect and inset area, on top of the markup data kept by the base class.
 * initializeFromMLAnnot copies these from an imported FreeTextAnnot, and projectProperties writes
 * them onto a FreeTextAnnot like the one makeFinalAnnot creates. validateProperties reports
 * missing or invalid values, each with a repair object. Every public setter passes its value
 * through throwIfReadOnly and stores what that returns through a private write method. The inset
 * area is kept as absolute bounds and is converted to and from four offsets from the annotation
 * bounds during import and projection.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.exporting.AnnotationExporter;
import com.ixleza.pdfdoc.generating.forms.PdfForm;
import com.ixleza.pdfdoc.generating.importing.PageImportResourceInfo;
import com.ixleza.pdfdoc.generating.rendering.PageContentContext;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.rendering.ProjectionContext;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.ImportedObjectManager;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.midlevel.DocumentReader;
import com.ixleza.pdfdoc.midlevel.ActionTarget;
import com.ixleza.pdfdoc.midlevel.FreeTextAnnot;
import com.ixleza.pdfdoc.midlevel.PageNode;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.ProblemList;

/**
 * A free text annotation is a markup annotation that
 * shows up as a simple rectangular box with some text displayed inside.
 */
public class TextBoxAnnotation extends BaseMarkupAnnotation
{
    private static final String reservedMessage = decode("");
    /**
     * messages[0] serves as the font name of the default appearance set by the two-argument
     * constructor; the other twelve entries supply the texts and consequence descriptions of the
     * problems that validateProperties reports.
     */
    private static final String[] messages = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };
    /**
     * The no-argument constructor leaves this null; validateProperties reports a null value, and
     * buildDAString then returns null.
     */
    private PdfTextAppearance defaultTextAppearance;
    /**
     * Starts as LEFT; initializeFromMLAnnot overwrites it from the imported quadding, and
     * projectProperties always writes it out as Q.
     */
    private AnnotationTextAlignment textAlignment = AnnotationTextAlignment.LEFT;
    private String defaultRichTextStyleString;
    private BorderEffect effect;
    /**
     * An absolute rectangle that validateProperties expects to lie inside the annotation bounds;
     * it is exchanged with the mid-level annotation as the four RD offsets.
     */
    private PdfBounds insetArea;
    
    /**
     * Font size of the default appearance created by the two-argument constructor.
     */
    final static double DEFAULT_FONT_SIZE = 10.0;

    // Decodes a string literal stored in encoded form.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // Each character is XORed with one of five keys picked by its index modulo 5, so
            // positions 0, 5, 10 and so on share a key. The result is interned, so equal strings
            // share one instance.
            switch (i % 5)
            {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Sets only the intent and leaves the bounds and default text appearance unset;
     * validateProperties later reports the null appearance.
     */
    public TextBoxAnnotation()
    {
        this.setIntent(AnnotationIntent.FREE_TEXT);
    }
    
    public TextBoxAnnotation(PdfBounds annotationBounds)
    {
        // Passes null text so that the two-argument constructor still creates the default
        // appearance.
        this(annotationBounds, null);
    }
    
    public TextBoxAnnotation(PdfBounds annotationBounds, String text)
    {
        // Calls the no-argument constructor first so the FREE_TEXT intent is set before the
        // bounds, contents and appearance.
        this();
        this.setBounds(annotationBounds);
        this.setContents(text);
        // The default appearance uses messages[0] as its font name, with a size of
        // DEFAULT_FONT_SIZE (10.0).
        this.setDefaultTextAppearance(new PdfTextAppearance(messages[0], DEFAULT_FONT_SIZE));
    }
    
    public final PdfTextAppearance getDefaultTextAppearance()
    {
        return this.readDefaultTextAppearance();
    }
    
    public final void setDefaultTextAppearance(PdfTextAppearance value)
    {
        value = this.throwIfReadOnly(value);
        this.writeDefaultTextAppearance(value);
    }
    
    public final AnnotationTextAlignment getTextAlignment()
    {
        return this.readTextAlignment();
    }
    
    public final void setTextAlignment(AnnotationTextAlignment value)
    {
        value = this.throwIfReadOnly(value);
        this.writeTextAlignment(value);
    }
    
    public final String getDefaultRichTextStyleString()
    {
        return this.readDefaultRichTextStyleString();
    }
    
    public final void setDefaultRichTextStyleString(String value)
    {
        value = this.throwIfReadOnly(value);
        this.writeDefaultRichTextStyleString(value);
    }
    
    public final BorderEffect getEffect()
    {
        return this.readEffect();
    }
    
    public final void setEffect(BorderEffect value)
    {
        value = this.throwIfReadOnly(value);
        this.writeEffect(value);
    }
    
    public final PdfBounds getInsetArea()
    {
        return this.readInsetArea();
    }
    
    public final void setInsetArea(PdfBounds value)
    {
        value = this.throwIfReadOnly(value);
        this.writeInsetArea(value);
    }
    
    /**
     * Creates the mid-level counterpart; projectProperties accepts only a FreeTextAnnot, so the
     * type made here must match it.
     */
    @Override
    @AtalaInternal
    public ActionTarget makeFinalAnnot() 
    {
        return new FreeTextAnnot();
    }    

    /**
     * Runs the base checks first. It then adds one minor problem for each rule that fails, each
     * paired with a repair object acting on this annotation.
     */
    @Override
    protected void validateProperties(
        ProblemList problems, 
        PageRepairContext repairContext)
    {
        super.validateProperties(problems, repairContext);
        // An inset area is optional; a problem is reported only when it is non-null and the bounds
        // do not contain it.
        if ((this.getInsetArea() != null) && !this.getBounds().contains(this.getInsetArea()))
        {
            problems.add(new AnnotationPropertyProblem(
                this, 
                messages[9],
                messages[4],
                PdfRepairConsequences.minor(messages[3]),
                repairContext, 
                new InsetAreaRepair(this)));
        }
        if (this.getDefaultTextAppearance() == null)
        {
            problems.add(new AnnotationPropertyProblem(
                this, 
                messages[6],
                messages[2],
                PdfRepairConsequences.minor(messages[7]),
                repairContext,
                new DefaultTextAppearanceRepair(this)));
        }
        else
        {
            // The font name and size checks sit in the else branch because they dereference the
            // appearance, which is null in the branch above.
            if (this.getDefaultTextAppearance().getFontName() == null)
            {
                problems.add(new AnnotationPropertyProblem(
                    this,
                    messages[1],
                    messages[5],
                    PdfRepairConsequences.minor(messages[8]),
                    repairContext,
                    new FontNameRepair(this)));
            }
            // Uses <= so that a size of zero counts as invalid, along with negative sizes.
            if (this.getDefaultTextAppearance().getFontSize() <= 0.0)
            {
                problems.add(new AnnotationPropertyProblem(
                    this, 
                    messages[12],
                    messages[10],
                    PdfRepairConsequences.minor(messages[11]),
                    repairContext, 
                    new FontSizeRepair(this)));
            }
        }
    }
    
    /**
     * The type check runs before the base initialization, so a wrong annotation type fails before
     * any state is copied. The conversions below use the bounds as they stand after the base call.
     */
    @Override
    @AtalaInternal
    public void initializeFromMLAnnot(
        PdfGeneratedPage page, 
        GlobalResources globals, 
        DocumentReader importDoc, 
        PageNode importPage, 
        ActionTarget importAnnot, 
        ImportedObjectManager importObjects)
    {
        this.throwOnIncorrectAnnotationType(importAnnot, FreeTextAnnot.class);
        super.initializeFromMLAnnot(page, globals, importDoc, importPage, importAnnot, importObjects);
        FreeTextAnnot convertedAnnot = (FreeTextAnnot)TypeCast.as(importAnnot, FreeTextAnnot.class);
        this.setTextAlignment(AnnotationTextAlignment.fromMLAnnotationQuadding(convertedAnnot.getQ()));
        // The DA string becomes the default appearance only when getAppearance() is null after the
        // base call. When an appearance is present, the default appearance keeps its earlier
        // value.
        if (this.getAppearance() == null)
        {
            this.setDefaultTextAppearance(PdfForm.dAStringToAPdfTextAppearance(
                importDoc, 
                page.getImportResourceInfo(), 
                convertedAnnot.getDA()));
        }
        this.setDefaultRichTextStyleString(convertedAnnot.getDS());
        this.setEffect(BorderEffect.fromMLBorderEffect(convertedAnnot.getBE()));
        // RD is used only when it has exactly four entries, read as left, top, right and bottom
        // offsets. The inset starts at left + RD[0] and bottom + RD[3] and is narrowed by the side
        // offsets. Example: bounds at (100, 200) sized 300 by 150 with RD [10, 5, 20, 15] give an
        // inset at (110, 215) sized 270 by 130. With any other length, or a null RD, the inset
        // area is left unchanged.
        if ((convertedAnnot.getRD() != null) && (convertedAnnot.getRD().length == 4))
        {
            this.setInsetArea(new PdfBounds(
                this.getBounds().getLeft() + convertedAnnot.getRD()[0],
                this.getBounds().getBottom() + convertedAnnot.getRD()[3],
                this.getBounds().getWidth() - (convertedAnnot.getRD()[2] + convertedAnnot.getRD()[0]),
                this.getBounds().getHeight() - (convertedAnnot.getRD()[3] + convertedAnnot.getRD()[1])));
        }
    }

    /**
     * Q is always written. DA, BE and RD are written only when their conditions below hold;
     * otherwise they are not set here.
     */
    @Override
    @AtalaInternal
    public void projectProperties(
        ActionTarget convertedAnnot, 
        PdfPageRenderer projectTo, 
        ProjectionContext projectCtx) 
    {
        // As in the import, the type is checked before the base projection touches convertedAnnot.
        this.throwOnIncorrectAnnotationType(convertedAnnot, FreeTextAnnot.class);
        super.projectProperties(convertedAnnot, projectTo, projectCtx);
        FreeTextAnnot textBox = (FreeTextAnnot)TypeCast.as(convertedAnnot, FreeTextAnnot.class);
        textBox.setQ(this.getTextAlignment().toMLAnnotationQuadding());
        PageContentContext contentCtx = (PageContentContext)TypeCast.as(projectTo, PageContentContext.class);
        // DA needs both a PageContentContext as render target and a page from the projection
        // proxy, because buildDAString reads the page resources and the context's local and global
        // resources.
        if (contentCtx != null)
        {
            PageNode page = projectCtx.getProxy().getPage();
            if (page != null)
            {
                textBox.setDA(buildDAString(
                    contentCtx, 
                    page, 
                    this.getDefaultTextAppearance(), 
                    projectCtx.getPageImportResourceInfo()));
            }
        }
        if (this.getEffect() != null)
        {
            textBox.setBE(this.getEffect().toMLBorderEffect());
        }
        // An empty inset area is not written. The RD order is left, top, right, bottom, which is
        // the order initializeFromMLAnnot reads. An inset at (110, 215) sized 270 by 130 inside
        // bounds at (100, 200) sized 300 by 150 yields RD [10, 5, 20, 15] again.
        if ((this.getInsetArea() != null) && !this.getInsetArea().isEmpty())
        {
            textBox.setRD(new double[] {
                this.getInsetArea().getLeft() - this.getBounds().getLeft(), 
                this.getBounds().getTop() - this.getInsetArea().getTop(), 
                this.getBounds().getRight() - this.getInsetArea().getRight(), 
                this.getInsetArea().getBottom() - this.getBounds().getBottom()});
        }
    }
    
    /**
     * Returns null for a null appearance. Otherwise an AnnotationExporter over the page resources
     * and the import info resolves the font name with aggregateFont against the context's local
     * and global resources. The "" + concatenation turns that result into the String passed to
     * toDAString.
     */
    @AtalaInternal
    static String buildDAString(
        PageContentContext contentCtx, 
        PageNode page, 
        PdfTextAppearance textAppearance, 
        PageImportResourceInfo importInfo)
    {
        if (textAppearance == null)
        {
            return null;
        }
        AnnotationExporter exporter = new AnnotationExporter(
            contentCtx.getContext(), 
            page.getResources(), 
            importInfo);
        return textAppearance.toDAString(
            "" +
            exporter.aggregateFont(
                contentCtx.getLocalResources(), 
                contentCtx.getGlobalResources(), 
                textAppearance.getFontName()));
    }

    /**
     * The private read and write pairs below back the public accessors; the public setters run the
     * read-only check before calling them.
     */
    private PdfTextAppearance readDefaultTextAppearance()
    {
        return this.defaultTextAppearance;
    }    
    
    private void writeDefaultTextAppearance(PdfTextAppearance value)
    {
        this.defaultTextAppearance = value;
    }    
    
    private final AnnotationTextAlignment readTextAlignment()
    {
        return this.textAlignment;
    }    
    
    private void writeTextAlignment(AnnotationTextAlignment value)
    {
        this.textAlignment = value;
    }    
    
    private String readDefaultRichTextStyleString()
    {
        return this.defaultRichTextStyleString;
    }    
    
    private void writeDefaultRichTextStyleString(String value)
    {
        this.defaultRichTextStyleString = value;
    }
    
    private BorderEffect readEffect()
    {
        return this.effect;
    }    
    
    private void writeEffect(BorderEffect value)
    {
        this.effect = value;
    }    
    
    private final PdfBounds readInsetArea()
    {
        return this.insetArea;
    }    
    
    private void writeInsetArea(PdfBounds value)
    {
        this.insetArea = value;
    }
}
