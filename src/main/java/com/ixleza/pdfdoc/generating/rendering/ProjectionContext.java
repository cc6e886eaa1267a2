/*
 * Carries what annotation projection needs beyond the annotation itself: the receiving page's
 * proxy, the shared list of all page proxies, and the page's import resource info.
 * PdfDocumentRenderer builds one for each annotation, using the proxy list made in llBeginDoc.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.generating.importing.PageImportResourceInfo;
import com.ixleza.pdfdoc.midlevel.PageReference;

import java.util.List;

/**
 * What an annotation is projected with into its mid-level dictionary: the proxy of the page that gets it, the
 * proxies of the document's pages by index (for destinations) and the resources the page was imported with.
 */
public class ProjectionContext {
    private final PageReference proxy;
    private final List<PageReference> pageProxies;
    private final PageImportResourceInfo pageImportResourceInfo;

    public ProjectionContext(PageReference proxy, List<PageReference> pageProxies, PageImportResourceInfo pageImportResourceInfo) {
        this.proxy = proxy;
        // The list is kept by reference, not copied.
        this.pageProxies = pageProxies;
        this.pageImportResourceInfo = pageImportResourceInfo;
    }

    public PageReference getProxy() {
        return proxy;
    }

    public PageReference getPageProxy(int pageIndex) {
        // An index outside the list makes List.get throw IndexOutOfBoundsException.
        return pageProxies.get(pageIndex);
    }

    public PageImportResourceInfo getPageImportResourceInfo() {
        return pageImportResourceInfo;
    }
}
