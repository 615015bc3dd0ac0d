/*
 * Checks that Pattern compares by value and keeps its cells apart from the array it was built
 * from. It also checks that an index past the end and a larger copyTo target each throw
 * IllegalArgumentException.
 */
package ai.zallarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PatternTest {
	@Test
	public void equalByValueAndIndependentOfCallersArray() {
		int[] cells = { 1, -1, 1 };
		Pattern p = new Pattern(cells);
		// Changing the caller's array afterwards must leave p as (1, -1, 1).
		cells[0] = -1;

		assertEquals(new Pattern(1, -1, 1), p);
		assertEquals(new Pattern(1, -1, 1).hashCode(), p.hashCode());
		assertFalse(p.equals(new Pattern(-1, -1, 1)));
		assertFalse(p.equals(null));
	}

	@Test
	public void rejectsIndexOutOfRangeAndSizeMismatch() {
		Pattern p = new Pattern(3);
		try {
			p.set(3, 1);
			fail("set out of range");
		} catch (IllegalArgumentException expected) {
		}
		try {
			p.copyTo(new Pattern(4));
			fail("copyTo a larger pattern");
		} catch (IllegalArgumentException expected) {
		}
	}
}
