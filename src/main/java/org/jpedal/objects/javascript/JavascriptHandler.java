package org.jpedal.objects.javascript;

/**
 * runs the JavaScript of a document (type only here)
 */
public interface JavascriptHandler {
}
