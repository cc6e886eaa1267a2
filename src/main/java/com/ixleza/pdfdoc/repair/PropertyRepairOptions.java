package com.ixleza.pdfdoc.repair;

/**
 * Options for problems with the properties of objects.
 */
public class PropertyRepairOptions {
}
