/*
 * Builds an XMP packet from DocumentInfo once, in the constructor, and stores it as the stream's
 * UTF-8 data. Each entry becomes an element only if its value is non-null, through the simple and
 * alt helpers, and every value passes through escape. With no info the description is left empty.
 */
package com.ixleza.pdfdoc.midlevel;

import java.nio.charset.StandardCharsets;

import org.joda.time.DateTime;

/**
 * The metadata stream (XMP) made from the document information.
 */
public class XmpMetadata extends PdfStream {
    public XmpMetadata() {
    }

    public XmpMetadata(DocumentInfo info) {
        StringBuilder x = new StringBuilder("<?xpacket begin=\"\ufeff\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n")
                .append("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n")
                .append("<rdf:Description rdf:about=\"\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:pdf=\"http://ns.adobe.com/pdf/1.3/\"")
                .append(" xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\">\n");
        // A null info still gives a well-formed packet with an empty description.
        if (info != null) {
            alt(x, "dc:title", info.getTitle());
            alt(x, "dc:description", info.getSubject());
            if (info.getAuthor() != null) {
                // The author becomes a one-item ordered list, since XMP stores creators in a Seq.
                x.append("<dc:creator><rdf:Seq><rdf:li>").append(escape(info.getAuthor())).append("</rdf:li></rdf:Seq></dc:creator>\n");
            }
            simple(x, "pdf:Keywords", info.getKeywords());
            simple(x, "pdf:Producer", info.getProducer());
            simple(x, "xmp:CreatorTool", info.getCreator());
            // Dates use DateTime.toString, which Joda formats as ISO 8601 with the time zone
            // offset.
            simple(x, "xmp:CreateDate", date(info.getCreationDate()));
            simple(x, "xmp:ModifyDate", date(info.getModDate()));
        }
        x.append("</rdf:Description></rdf:RDF></x:xmpmeta>\n<?xpacket end=\"w\"?>");
        // The packet is encoded here once, so later changes to info are not reflected.
        setData(x.toString().getBytes(StandardCharsets.UTF_8));
    }

    @PdfProperty(flags = 8)
    public final String getType() {
        return "Metadata";
    }

    @PdfProperty(flags = 8)
    public final String getSubtype() {
        return "XML";
    }

    private static String date(DateTime d) {
        return d == null ? null : d.toString();
    }

    private static String escape(String s) {
        // Only &, < and > are escaped, which is enough because values appear only as element text,
        // never as attribute values.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void simple(StringBuilder x, String tag, String value) {
        if (value != null) {
            x.append('<').append(tag).append('>').append(escape(value)).append("</").append(tag).append(">\n");
        }
    }

    private static void alt(StringBuilder x, String tag, String value) {
        if (value != null) {
            // The title and description go into a language alternative tagged x-default.
            x.append('<').append(tag).append("><rdf:Alt><rdf:li xml:lang=\"x-default\">").append(escape(value))
                    .append("</rdf:li></rdf:Alt></").append(tag).append(">\n");
        }
    }
}
