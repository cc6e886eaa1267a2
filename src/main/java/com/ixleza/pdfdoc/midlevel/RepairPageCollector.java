/*
 * Collects page references during a repair scan. filePdfObjectEventOccurred ignores any event
 * whose object is not an object definition. For indirect objects that RepairUtil reports as having
 * the type named by objectTypeName, it adds a PageReference built from the object's id and
 * generation to the pages-found list in the structure options given to the constructor. The type
 * name is built once at class load.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.repair.PageReference;
import com.ixleza.pdfdoc.repair.RepairEvent;
import com.ixleza.pdfdoc.repair.RepairListener;
import com.ixleza.pdfdoc.repair.RepairOptions;
import com.ixleza.pdfdoc.repair.RepairUtil;

/**
 * Listens for object definitions of a given type and collects them in the
 * list of pages found by the repair options.
 */
final class RepairPageCollector implements RepairListener {
    final RepairOptions options;
    private static final String objectTypeName;
    static {
        // decode the lookup string
        String t = "";
        char[] CS = t.toCharArray();
        // Each character is XORed with a key that cycles through five values by index.
        for (int i = 0; i < CS.length; i++) {
            int c = i % 5;
            char key = (c == 0) ? 'i' : ((c == 1) ? '='
                    : ((c == 2) ? ' ' : ((c == 3) ? '&' : 'Z')));
            CS[i] = (char) (CS[i] ^ key);
        }
        objectTypeName = new String(CS).intern();
    }
    RepairPageCollector(RepairOptions options) {
        this.options = options;
    }

    @Override
    public void filePdfObjectEventOccurred(RepairEvent repairEvent) {
        if (repairEvent.getFileObj().getType() != PdfObjectType.OBJECT_DEF) {
            return;
        }
        PdfIndirectObject iobj = (PdfIndirectObject)repairEvent.getFileObj();
        if (RepairUtil.isOfType(iobj, objectTypeName)) {
            options.getStructureOptions().getPagesFound().add(new PageReference(iobj.getId(), iobj.getGeneration()));
        }
    }
    
}
