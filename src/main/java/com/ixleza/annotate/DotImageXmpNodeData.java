/*
 * Reads a DOM node's name and two of its attributes, and maps them to the Java class used for that
 * node's value. The constructor records the name and the attribute values, and hasXmpNodeData
 * tests a node for either of two marker attributes. getClassForNode tries name patterns first,
 * then a type name, and loads any remaining type by name. Every attribute name and pattern comes
 * from the shared strings table, which the static initializer fills before any constructor or
 * static method can run.
 */
package com.ixleza.annotate;

import com.ixleza.pdfdoc.midlevel.ResourceName;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Node;

/**
 * This class is responsible for keeping track of DotImage Xmp Node Data.
 */
public class DotImageXmpNodeData {

    private String assembly = "";
    private String nodeType = "";
    private String nodeName = "";

    /**
     *
     * @param node XML Document Node
     */
    public DotImageXmpNodeData(Node node) throws Exception {
        if (node == null) {
            throw new Exception(strings[2]);
        }

        // The name is stored before the attribute check, so a node without attributes still keeps
        // its name while assembly and nodeType stay empty.
        nodeName = node.getNodeName();

        if (node.getAttributes() == null) {
            return;
        }

        Node dotImageAssemblyNode = node.getAttributes().getNamedItem(
                strings[3]);

        if (dotImageAssemblyNode != null) {
            assembly = dotImageAssemblyNode.getNodeValue();
        }

        Node nodeTypeNode = node.getAttributes().getNamedItem(
                strings[4]);

        if (nodeTypeNode != null) {
            nodeType = nodeTypeNode.getNodeValue();
        }
    }

    public String getNodeName() {
        return nodeName;
    }

    /**
     * Returns false for null or for a node with no attributes, and true when either of two named
     * attributes is present.
     */
    public static boolean hasXmpNodeData(Node node) {
    	if (node == null || node.getAttributes() == null)
    		return false;
    	
        if (node.getAttributes().getNamedItem(strings[0]) != null) {
            return true;
        }

        if (node.getAttributes().getNamedItem(strings[1]) != null) {
            return true;
        }

        return false;
    }

    /**
     * This constructor leaves nodeName empty, so when nodeType is empty the fallback type name is
     * the assembly alone.
     */
    public DotImageXmpNodeData(String assembly, String nodeType) {
        this.assembly = assembly;
        this.nodeType = nodeType;
    }

    public String getAssembly() {
        return assembly;
    }

    public String getNodeType() {
        return nodeType;
    }

    public Class<?> getClassForNode() throws ClassNotFoundException {
        // Checks run in order and the first match wins, so a name that matches both a date pattern
        // and a point pattern yields Date.
        if (nodeName != null) {
            if (nodeName.contains(strings[11])
                    || nodeName.contains(strings[7])) {
                return Date.class;
            }

            if (nodeName.equalsIgnoreCase(strings[22])
                    || nodeName.equalsIgnoreCase(strings[12])
                    || nodeName.equalsIgnoreCase(strings[5])
                    || nodeName.equalsIgnoreCase(strings[15])) {
                return Point2D.Double.class;
            }

            if (nodeName.equalsIgnoreCase(strings[19])) {
                return double.class;
            }

            // A list is returned here only when both the node name and the node type match.
            if (nodeName.equalsIgnoreCase(strings[9])
                    && this.nodeType.equalsIgnoreCase(strings[10])) {
                return ArrayList.class;
            }
        }

        String typeName = nodeType;

        if (typeName == null
                || typeName.length() == 0) {
            // With no type, assembly and node name are joined, e.g. "A" and "B" give "AB".
            typeName = assembly + "" + nodeName;

        }

        if (typeName.equals(strings[20])
                || typeName.equals(strings[13])) {
            return ArrayList.class;
        } else {
            // The second replacement works on the result of the first, and each one replaces every
            // occurrence.
            typeName = typeName.replace(strings[23], strings[18]);

            typeName = typeName.replace(strings[14], strings[17]);

            if (typeName.equals(strings[6])) {
                return String.class;
            }

            if (typeName.equalsIgnoreCase(strings[21])) {
                return float.class;
            }

            if (typeName.equalsIgnoreCase(strings[16])) {
                return int.class;
            }

            if (typeName.equalsIgnoreCase(strings[8])) {
                return boolean.class;
            }

            // map any other type name to a Java class name
            typeName = ResourceName.toClassName(typeName);
            // If no class with the mapped name can be loaded, ClassNotFoundException goes to the
            // caller.
            return Class.forName(typeName);
        }
    }

    /**
     * Callers look up entries by fixed index, so the order of the encoded entries must not change.
     */
    private static final String[] strings;
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // each character is XORed with a five-value key
            while (position < chars.length) {
                int key;
                // The key depends on the character position modulo 5, e.g. position 7 gives 7 % 5
                // = 2 and key 58. XOR undoes itself, so this loop both encodes and decodes.
                switch (position % 5) {
                case 0:
                    key = 13;
                    break;

                case 1:
                    key = 7;
                    break;

                case 2:
                    key = 58;
                    break;

                case 3:
                    key = 39;
                    break;

                default:
                    key = 104;
                    break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }

            // Interning makes equal decoded strings share one instance.
            strings[index] = new String(chars).intern();
        }

    }
}
