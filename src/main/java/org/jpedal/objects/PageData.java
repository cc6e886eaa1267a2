package org.jpedal.objects;

/**
 * page sizes of the document (type only here)
 */
public class PageData {
}
