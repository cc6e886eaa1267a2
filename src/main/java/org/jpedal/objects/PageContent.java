package org.jpedal.objects;

/**
 * text content of a page (type only here)
 */
public class PageContent {
}
