/*
 * Checks Rational's sign handling, equality by value, conversion from double, and its text form
 * and parsing.
 */
package com.ixleza.imaging.metadata;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** C19: rational numbers. The separator of toString/parse is hidden (""). */
class RationalTest
{
	@Test
	void signLivesInTheNumeratorAndEqualityIsByValue()
	{
		// A negative denominator moves its sign into the numerator, so 3/-4 is held as -3/4.
		Rational r = new Rational(3, -4);
		assertEquals(-3, r.getNumerator());
		assertEquals(4, r.getDenominator());
		assertTrue(r.isNegative());
		// Equal values compare equal and hash alike even with different terms, as 1/2 and 2/4.
		assertEquals(new Rational(1, 2), new Rational(2, 4));
		assertEquals(new Rational(1, 2).hashCode(), new Rational(2, 4).hashCode());
		// On -3/4, setting -8 flips the sign once more, giving 3/8; a zero denominator is refused.
		r.setDenominator(-8);
		assertEquals(3, r.getNumerator());
		assertEquals(8, r.getDenominator());
		assertThrows(IllegalArgumentException.class, () -> r.setDenominator(0));
		assertEquals(-0.375, new Rational(-3, 8).toDouble());
	}

	@Test
	void fromDoubleFindsTheClosestFraction()
	{
		assertEquals(new Rational(3, 4), Rational.fromDouble(0.75));
		assertEquals(new Rational(-1, 3), Rational.fromDouble(-1.0 / 3));
		// 355/113 must come back with exactly these terms, not as a nearby fraction with smaller
		// ones.
		assertEquals(new Rational(355, 113), Rational.fromDouble(355.0 / 113));
		assertEquals(new Rational(7, 1), Rational.fromDouble(7));
	}

	@Test
	void hiddenSeparatorBendsTextForm()
	{
		// toString joins with the hidden separator, parse splits on it: only one-digit pairs round-trip
		assertEquals("12", new Rational(1, 2).toString());
		assertEquals(new Rational(1, 2), Rational.parse("12"));
		assertThrows(IllegalArgumentException.class, () -> Rational.parse("3/4"));
		assertThrows(IllegalArgumentException.class, () -> Rational.parse(null));
	}
}
