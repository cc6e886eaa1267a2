/*
 * The widget of a form field: a FormElement that belongs to a page. It holds the visual state
 * (bounds, colours, border style and border, default text appearance), hidden and locked flags,
 * and the field's additional actions. Members are plain getters and setters. The border objects
 * and the action holder are made with the widget and are changed in place, never replaced.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.actions.PdfAdditionalActions;
import com.ixleza.pdfdoc.generating.PdfGeneratedPage;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.forms.FormElement;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.geometry.PdfBounds;

/**
 * The widget of a form field on a generated page: where it sits, its colours and border, how its text is
 * drawn, whether it is hidden or locked, and the actions it runs on the field's events.
 */
public abstract class BaseWidgetAnnotation extends FormElement {
    /**
     * Fixed at construction: the page the widget is placed on.
     */
    private final PdfGeneratedPage parentPage;
    /**
     * Starts empty rather than null. It is kept apart from BaseAnnotation's bounds, because this
     * class extends FormElement, not BaseAnnotation.
     */
    private PdfBounds bounds = PdfBounds.empty();
    /**
     * The colour fields start as null, meaning unset.
     */
    private PdfColor color;
    private PdfColor backgroundColor;
    private PdfColor borderColor;
    /**
     * Final: the style and the border are changed through their own members, and the widget never
     * swaps them.
     */
    private final PdfBorderStyle borderStyle = new PdfBorderStyle();
    private final PdfBorder border = new PdfBorder();
    /**
     * Null until set.
     */
    private PdfTextAppearance defaultTextAppearance;
    /**
     * Both flags default to false, so a new widget is visible and not locked.
     */
    private boolean hidden;
    private boolean locked;
    private final PdfAdditionalActions additionalActions = new PdfAdditionalActions();

    /** A widget on the page, belonging to the field (null for a widget that is a field of its own). */
    protected BaseWidgetAnnotation(PdfGeneratedPage parentPage, FormElement parentField) {
        // The parent field is handed to FormElement; only the page is stored here.
        super(parentField);
        this.parentPage = parentPage;
    }

    public PdfGeneratedPage getParentPage() {
        return parentPage;
    }

    public PdfBounds getBounds() {
        return bounds;
    }

    public void setBounds(PdfBounds bounds) {
        // Stored as given, with no check for null or size.
        this.bounds = bounds;
    }

    public PdfColor getColor() {
        return color;
    }

    public void setColor(PdfColor color) {
        this.color = color;
    }

    public PdfColor getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(PdfColor backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public PdfColor getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(PdfColor borderColor) {
        this.borderColor = borderColor;
    }

    public PdfBorderStyle getBorderStyle() {
        return borderStyle;
    }

    public PdfBorder getBorder() {
        return border;
    }

    public PdfTextAppearance getDefaultTextAppearance() {
        return defaultTextAppearance;
    }

    public void setDefaultTextAppearance(PdfTextAppearance defaultTextAppearance) {
        this.defaultTextAppearance = defaultTextAppearance;
    }

    public boolean getHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public PdfAdditionalActions getAdditionalActions() {
        return additionalActions;
    }
}
