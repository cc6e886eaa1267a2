/*
 * Plain enum of the four colour space families, with no conversions.
 */
package com.ixleza.pdfdoc.generating.color;

/** The device colour space (or Lab) an ICC colour space stands in for. */
public enum PdfColorSpaceType {
    DeviceGray, DeviceRgb, DeviceCmyk, Lab
}
