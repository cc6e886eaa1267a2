/*
 * Checks the life of a stored stream from the temp-file provider. acquire hands back the same
 * output stream until release, and release makes the written bytes readable from the backing file.
 * dispose then removes that file.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;

/**
 * J22: a stored stream from the temp-file provider written, released, read back from its file and disposed
 */
class TempFileImageStreamTest {

    @Test
    void writeReleaseDispose() throws Exception {
        StoredStream stored = new TempFileStreamProvider().makeStream();
        File file = new File(((TempFileImageStream) stored).getPath());
        ImageOutputStream out = stored.acquire();
        assertSame(out, stored.acquire());
        out.write(new byte[] {1, 2, 3});
        stored.release();
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
        // Acquiring again after release and writing one more byte shows that dispose still deletes
        // a file that was reopened and written to.
        stored.acquire().write(7);
        stored.dispose();
        assertFalse(file.exists());
    }
}
