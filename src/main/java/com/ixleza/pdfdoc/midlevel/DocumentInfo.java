/*
 * Models the information dictionary with every entry optional, so DelayableObject writes only
 * those that are set and not at their default. merge overlays another instance's writable values
 * onto this one. fromPdfDocumentMetadata builds an instance from document metadata and turns its
 * custom fields into extra entries. Trapped starts at UNSPECIFIED, which matches defaultTrapped,
 * so it is left out unless changed.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.pdfdoc.PdfDocumentMetadata;
import com.ixleza.pdfdoc.PdfTrapSetting;

import org.joda.time.DateTime;

/**
 * The document information dictionary.
 */
public class DocumentInfo extends DelayableObject {
    private String title;
    private String author;
    private String subject;
    private String keywords;
    private String creator;
    private String producer;
    private DateTime creationDate;
    private DateTime modDate;
    private TrappedValue trapped = TrappedValue.UNSPECIFIED;

    @PdfProperty(flags = 4)
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @PdfProperty(flags = 4)
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    @PdfProperty(flags = 4)
    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @PdfProperty(flags = 4)
    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    @PdfProperty(flags = 4)
    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    @PdfProperty(flags = 4)
    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    @PdfProperty(flags = 4)
    public DateTime getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(DateTime creationDate) {
        this.creationDate = creationDate;
    }

    @PdfProperty(flags = 4)
    public DateTime getModDate() {
        return modDate;
    }

    public void setModDate(DateTime modDate) {
        this.modDate = modDate;
    }

    @PdfProperty(flags = 4, version = 1.3)
    public TrappedValue getTrapped() {
        return trapped;
    }

    public void setTrapped(TrappedValue trapped) {
        this.trapped = trapped;
    }

    /**
     * Picked up by optionsOf as the default for Trapped.
     */
    public static TrappedValue defaultTrapped() {
        return TrappedValue.UNSPECIFIED;
    }

    /**
     * Takes over each value of the other information that it would write (set, not the default) and its extra
     * entries.
     */
    public void merge(DocumentInfo other) {
        for (PropertyAccessor p : pdfProperties(getClass())) {
            Object value = p.getValue(other);
            // A value counts only if hasOptionalValue would write it: a null Title or an
            // UNSPECIFIED Trapped keeps this object's value, while a set Author replaces it.
            if (hasOptionalValue(keyOf(p), value, optionsOf(p))) {
                p.setValue(this, value);
            }
        }
        // On equal keys, the other object's extra entries win.
        getExtraEntries().putAll(other.getExtraEntries());
    }

    /**
     * The information of the metadata: its values, its trapping and its custom fields as extra entries.
     */
    public static DocumentInfo fromPdfDocumentMetadata(PdfDocumentMetadata metadata) {
        DocumentInfo info = new DocumentInfo();
        info.setTitle(metadata.getTitle());
        info.setAuthor(metadata.getAuthor());
        info.setSubject(metadata.getSubject());
        info.setKeywords(metadata.getKeywords());
        info.setCreator(metadata.getCreator());
        info.setProducer(metadata.getProducer());
        info.setCreationDate(metadata.getCreationDate());
        info.setModDate(metadata.getModificationDate());
        PdfTrapSetting trapping = metadata.getDocumentTrapping();
        // NONE and null both map to UNSPECIFIED. Any other setting maps to the TrappedValue of the
        // same name, and valueOf throws IllegalArgumentException if no such constant exists.
        info.setTrapped(trapping == null || trapping == PdfTrapSetting.NONE ? TrappedValue.UNSPECIFIED : TrappedValue.valueOf(trapping.name()));
        // Custom fields go into the extra entries, so they are written unfiltered after the
        // properties.
        info.getExtraEntries().putAll(metadata.getCustomFields());
        return info;
    }
}
