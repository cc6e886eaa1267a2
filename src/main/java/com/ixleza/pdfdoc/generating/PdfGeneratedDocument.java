/*
 * A document under construction. It holds an ordered list of BasePage, which can mix generated and
 * loaded pages, and one GlobalResources shared by all of them.
 */
package com.ixleza.pdfdoc.generating;

import com.ixleza.pdfdoc.BasePage;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;

import java.util.ArrayList;
import java.util.List;

/** A document being generated: its pages and the resources they share. */
public class PdfGeneratedDocument {
    /**
     * Returned live by getPages; page order is the list order.
     */
    private final List<BasePage> pages = new ArrayList<BasePage>();
    private final GlobalResources resources = new GlobalResources();

    public List<BasePage> getPages() {
        return pages;
    }

    public GlobalResources getResources() {
        return resources;
    }
}
