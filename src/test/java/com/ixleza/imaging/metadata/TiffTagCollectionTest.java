/*
 * Shows that TiffTagCollection cannot be constructed in an unlicensed build.
 */
package com.ixleza.imaging.metadata;

import com.ixleza.licensing.IxlezaLicenseException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * C18: TiffTagCollection checks the licence in its static initialiser
 * (TiffTagCollection.java:15), so the class never loads in an unlicensed build: the job is blocked.
 */
class TiffTagCollectionTest {
    @Test
    void blockedByLicenceAtClassLoad() {
        ExceptionInInitializerError e = assertThrows(ExceptionInInitializerError.class, TiffTagCollection::new);
        assertInstanceOf(IxlezaLicenseException.class, e.getCause());
        // After a failed static initialiser the JVM marks the class unusable, so the second
        // attempt gets NoClassDefFoundError instead of running the check again.
        assertThrows(NoClassDefFoundError.class, TiffTagCollection::new);
    }
}
