/*
 * Wraps a PDF dictionary as a name tree node. The constructor checks that each of three optional
 * array entries has the expected shape, then stores it in the kids, names or limits field. The
 * three getIs predicates classify the node purely by which of those fields are non-null, so they
 * reflect whatever the constructor or later setter calls stored. Dictionary lookup keys and
 * exception message parts come from the decodedStrings table built in the static initializer.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

/**
 * Provides access to the elements of PDF Name Tree Nodes
 *
 * A name tree node may be a root, intermediate, or leaf node.
 *
 */
@AtalaInternal
public class NameTreeNode {

	PdfArray kids;
        PdfArray names;
        PdfArray limits;
	
        /**
         * Any input that is not a PdfDictionary throws, including null. A missing entry simply
         * leaves its field null. A present entry of the wrong kind throws before any later entry
         * is read.
         */
        public NameTreeNode(PdfObject obj) {
            if (!(obj instanceof PdfDictionary))
                throw new PdfException(decodedStrings[2] + (obj == null ? decodedStrings[0] : obj.getClass().getName()));
            PdfDictionary dict = (PdfDictionary)obj;
            PdfObject kidsObj = dict.get(decodedStrings[10]);
            if (kidsObj != null) {
                if (kidsObj.getType() != PdfObjectType.ARRAY)
                    throw new PdfException(decodedStrings[4] + kidsObj.getClass().getName());
                setKids((PdfArray)kidsObj);
                // Every element must be an OBJECT_DEF; an empty array passes the loop untouched.
                for (int i=0; i<getKids().length(); i++) {
                    PdfObject kObj = getKids().get(i);
                    if (kObj.getType() != PdfObjectType.OBJECT_DEF)
                        throw new PdfException(decodedStrings[6] + kObj.getClass().getName());
                }
            }
            PdfObject namesObj = dict.get(decodedStrings[11]);
            if (namesObj != null) {
                if (namesObj.getType() != PdfObjectType.ARRAY)
                    throw new PdfException(decodedStrings[8] + namesObj.getClass().getName());
                setNames((PdfArray)namesObj);
                // Entries are read as key/value pairs, so an odd length such as 5 is rejected.
                // Only the keys at even indices 0, 2, 4 and so on are type-checked; the values are
                // not.
                if ((getNames().length() & 0x1) == 1)
                    throw new PdfException(decodedStrings[1]);
                for (int i=0; i<getNames().length(); i=i+2) {
                    PdfObject kObj = getNames().get(i);
                    if ((kObj.getType() != PdfObjectType.STRING) && (kObj.getType() != PdfObjectType.BINARY_DATA))
                        throw new PdfException(decodedStrings[7]);
                }
            }
            PdfObject limitsObj = dict.get(decodedStrings[12]);
            if (limitsObj != null) {
                if (limitsObj.getType() != PdfObjectType.ARRAY)
                    throw new PdfException(decodedStrings[9] + limitsObj.getClass().getName());
                setLimits((PdfArray)limitsObj);
                // Exactly two entries are accepted, and each must be a string or binary data.
                if (getLimits().length() != 2)
                    throw new PdfException(decodedStrings[5]);
                for (int i=0; i<getLimits().length(); i++) {
                    PdfObject kObj = getLimits().get(i);
                    if ((kObj.getType() != PdfObjectType.STRING) && (kObj.getType() != PdfObjectType.BINARY_DATA))
                        throw new PdfException(decodedStrings[3]);
                }
            }
        }
        
        /**
         * True for a kids-only or a names-only node, so any node carrying limits is never a root.
         */
        public boolean getIsRootNode() {
            if (((getKids() != null) && (getNames() == null) && (getLimits() == null))
                    || ((getKids() == null) && (getNames() != null) && (getLimits() == null)))
                return true;
            return false;
        }

        public boolean getIsIntermediateNode() {
            if ((getKids() != null) && (getNames() == null) && (getLimits() != null))
                return true;
            return false;
        }
        
        /**
         * Requires names plus limits and no kids. A node holding both kids and names, or limits
         * alone, matches none of the three predicates.
         */
        public boolean getIsLeafNode() {
            if ((getKids() == null) && (getNames() != null) && (getLimits() != null))
                return true;
            return false;
	}

	/** Kids objects **/
	public final PdfArray getKids() {
		return kids;
	}

	/**
	 * The setters store the array as given, without any of the checks the constructor applies.
	 */
	public final void setKids(PdfArray kids) {
		this.kids = kids;
	}

        /** Names objects **/
	public final PdfArray getNames() {
		return names;
	}

	public final void setNames(PdfArray names) {
		this.names = names;
	}

        /** Limits objects **/
	public final PdfArray getLimits() {
		return limits;
	}

	public final void setLimits(PdfArray limits) {
		this.limits = limits;
	}

private static final String[] decodedStrings;
static
{
// Each character at position k is XOR-ed with the key chosen by k % 5, and the result is interned.
// Indices 10 to 12 serve as dictionary lookup keys; the other entries are exception message parts.
String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
String[] s = new String[13];
for (int n = 0; n < encoded.length; n++) {
// each character is XOR-ed with a five-value rolling key
char[] c = encoded[n].toCharArray();
int k = 0;
while (k < c.length) {
c[k] = (char) (c[k] ^ (k % 5 == 0 ? 119 : k % 5 == 1 ? 106 : k % 5 == 2 ? 10 : k % 5 == 3 ? 6 : 19));
k++;
}
s[n] = new String(c).intern();
}
decodedStrings = s;
}
}
