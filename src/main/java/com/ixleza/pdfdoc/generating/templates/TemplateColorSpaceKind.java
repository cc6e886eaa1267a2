package com.ixleza.pdfdoc.generating.templates;

/** The colour space of a template's transparency group. */
public enum TemplateColorSpaceKind {
    DEVICE_RGB, DEVICE_GRAY, DEVICE_CMYK, CALRGB, CALGRAY, ICC
}
