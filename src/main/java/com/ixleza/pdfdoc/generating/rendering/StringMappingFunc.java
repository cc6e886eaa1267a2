/*
 * A single-method mapping that may fail with an IOException and can be written as a lambda.
 */
package com.ixleza.pdfdoc.generating.rendering;

import java.io.IOException;

/**
 * Maps a string to another, such as a font name to the name of its resource.
 */
public interface StringMappingFunc {
    String map(String value) throws IOException;
}
