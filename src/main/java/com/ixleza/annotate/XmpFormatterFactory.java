package com.ixleza.annotate;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is responsible for determining what Xmp Formatter is required or
 * should be used to process the annotation information of an Xml Document
 */
public class XmpFormatterFactory
{

    public static XmpFormatter getFormatterForDocument(Document xmpDoc) {
        XmpFormatter result = null;

        NodeList nodes = xmpDoc.getElementsByTagName(strings[4]);

        // determine which formatter to use, the Jolt formatter is the default
        for (int index = 0; index < nodes.getLength(); index++) {
            Node node = nodes.item(index);

            if (isDotImage(node)) {
                result = new DotImageXmpFormatter();
                break;
            }

            if (isJoltImage(node)) {
                result = new JoltXmpFormatter();
                break;
            }
        }

        if (result == null) {
            result = new JoltXmpFormatter();
        }

        return result;
    }

    //checks whether the node has the marker attribute and whether the
    //attribute value starts with the prefix
    private static boolean hasAttributeWithPrefix(Node node, String prefix) {
        if (node == null) {
            return false;
        }

        if (node.getAttributes() == null) {
            return false;
        }

        if (node.getAttributes().getNamedItem(strings[2]) == null) {
            return false;
        }

        if (node.getAttributes().getNamedItem(strings[2]).getNodeValue().
                startsWith(prefix)) {
            return true;
        }

        return false;
    }

    public static boolean isDotImage(Node node) {
        return hasAttributeWithPrefix(node, strings[3]);
    }

    public static boolean isJoltImage(Node node) {
        return hasAttributeWithPrefix(node, strings[0]);
    }

    private static final String[] strings;
    static {
        String[] encoded = {
                "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // each character is XORed with a five-value key
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                case 0:
                    key = 103;
                    break;

                case 1:
                    key = 48;
                    break;

                case 2:
                    key = 78;
                    break;

                case 3:
                    key = 36;
                    break;

                default:
                    key = 116;
                    break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }

            strings[index] = new String(chars).intern();
        }

    }
}
