/*
 * Wraps an AnnotationData so it can be the target of a for-each loop. Each iterator() call passes
 * this wrapper to a new DepthFirstAnnotationDataIterator, which reads the root through the
 * package-level getSource. The constructor rejects null with IllegalArgumentException.
 */
package com.ixleza.annotate;

import com.ixleza.internals.reflection.TypeCast;

import java.util.Iterator;

/**
 * Provides version of iterator which iterates depth-first through all annotation data.
 */
public class DFAnnotationDataIterator implements Iterable<AnnotationData> {
    private AnnotationData source;
    
    /**
     * Initializes a new DFAnnotationDataIterator instance that iterates the specified source.
     */
    public DFAnnotationDataIterator(AnnotationData source){
        if (source == null)
            throw new IllegalArgumentException(strings);
        
        // LayerData is tried first. A non-null result is stored and the AnnotationData check is
        // skipped.
        LayerData ld = (LayerData) TypeCast.as(source, LayerData.class);
        if(ld != null)
        {
            this.source = ld;
            return;
        }
        
        AnnotationData ad = (AnnotationData) TypeCast.as(source, AnnotationData.class);
        if(ad != null)
            this.source = ad;
    }
    
    /**
     * Hands over the wrapper rather than the source, and each call returns a separate iterator
     * object.
     */
    public Iterator<AnnotationData> iterator() {
        return new DepthFirstAnnotationDataIterator(this);
    }
    
    /**
     * Static accessor that lets other classes in the package read the private source field.
     */
    static AnnotationData getSource(DFAnnotationDataIterator obj){
        return obj.source;
    }

    private static final String strings;

    // The string is stored XOR-encoded and decoded once at class load.
    static {
        strings = decode("");
    }

    /**
     * XORs each character with a key picked by its position modulo 5, repeating the five keys,
     * then interns the result.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 73;
                break;
            case 1:
                key = 98;
                break;
            case 2:
                key = 40;
                break;
            case 3:
                key = 73;
                break;
            default:
                key = 123;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
