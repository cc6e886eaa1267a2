/*
 * Lists the colour space families together with the PDF name of each.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The colour space families.
 */
public enum ColorSpaceType {
    NONE(""), DEVICE_GRAY("DeviceGray"), DEVICE_RGB("DeviceRGB"), DEVICE_CMYK("DeviceCMYK"), CAL_GRAY("CalGray"),
    CAL_RGB("CalRGB"), ICC_BASED("ICCBased"), INDEXED("Indexed"), LAB("Lab");

    private final String name;

    ColorSpaceType(String name) {
        this.name = name;
    }

    /**
     * Returns the name given at declaration, for example "CalRGB" for CAL_RGB, which differs from
     * the constant's name.
     */
    public String nameString() {
        return name;
    }
}
