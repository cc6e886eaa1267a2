package com.ixleza.pdfdoc.midlevel;

/**
 * The appearance dictionary (AP) of an annotation.
 */
public class AnnotationAppearance extends AppearanceStates {
}
