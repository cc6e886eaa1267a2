package com.ixleza.pdfdoc.midlevel;

/**
 * A link annotation.
 */
public class PageMemo extends ActionTarget {
    public PageMemo() {
        setAnnotSubType(AnnotationSubType.LINK);
    }
}
