package com.ixleza.pdfdoc.generating.importing;

/**
 * The resources a page was imported with, by which names in its content and appearances are resolved.
 * Plainest form: nothing imports pages yet, so it holds none.
 */
public class PageImportResourceInfo {
}
