package org.jpedal.objects.acroforms.creation;

/**
 * options of the form layer
 */
public class AcroFormOptions {
}
