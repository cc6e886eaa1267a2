/*
 * The two axes AnnotationData.mirror can flip an annotation about.
 */
package com.ixleza.annotate;

public enum MirrorDirection {
	HORIZONTAL, VERTICAL
}
