/*
 * Checks the argument rules of the licence check: a folder that does not exist is refused with
 * IllegalArgumentException. For an existing folder, the failure of the run comes back as a
 * RuntimeException whose cause is an IOException.
 */
package com.ixleza.licensing;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** S13: licence check through an outside helper program. The program's file name is hidden (""),
 * so the command runs the folder itself and the check ends in an error before any answer is read. */
class LicenseUtilityTest
{
	@Test
	void missingFolderIsRefusedAndHiddenProgramNameStopsTheRun(@TempDir Path dir)
	{
		assertThrows(IllegalArgumentException.class,
				() -> LicenseUtility.hasKofaxLicense(dir.resolve("absent").toString(), false));
		RuntimeException e = assertThrows(RuntimeException.class,
				() -> LicenseUtility.hasKofaxLicense(dir.toString(), true));
		assertInstanceOf(IOException.class, e.getCause());
	}
}
