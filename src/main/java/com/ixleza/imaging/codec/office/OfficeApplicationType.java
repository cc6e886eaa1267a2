/*
 * Names which office application, WORD or EXCEL, a decoded document belongs to.
 */
package com.ixleza.imaging.codec.office;

/**
 * The office application whose document was decoded.
 */
public enum OfficeApplicationType {
    WORD,
    EXCEL
}
