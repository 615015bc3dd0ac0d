/*
 * Fixed-length vector of node states that both networks read and write by index. The varargs
 * constructor and copyTo copy values instead of sharing arrays, and equals and hashCode compare
 * contents.
 */
package ai.zallarex;

import java.util.Arrays;

public class Pattern {
	int[] pattern;

	public Pattern(int size) {
		pattern = new int[size];
	}

	public Pattern(int... pattern) {
		this.pattern = new int[pattern.length];
		System.arraycopy(pattern, 0, this.pattern, 0, pattern.length);
	}
	
	public int get(int index) {
		return pattern[index];
	}

	public void set(int index, int value) {
		if (index < 0 || index >= size())
			throw new IllegalArgumentException("Index out of bounds.");
		pattern[index] = value;
	}

	public void reset(int value) {
		Arrays.fill(pattern, value);
	}
	
	public int size() {
		return pattern.length;
	}

	public void copyTo(Pattern dest) {
		if (dest.size() != this.size())
			throw new IllegalArgumentException("Pattern size mismatch.");
		System.arraycopy(pattern, 0, dest.pattern, 0, this.size());
	}

	@Override
	public String toString() {
		return Arrays.toString(pattern);
	}

	/**
	 * Starts a new line before every lineLength values and prints 1 for 1 and 0 for anything else,
	 * so [1,-1,-1,1] with lineLength 2 gives "\n10\n01".
	 */
	public String toString(int lineLength) {
		StringBuilder sb = new StringBuilder(pattern.length
				+ (pattern.length / lineLength) + 1);
		for (int i = 0; i < pattern.length; i++) {
			if (i % lineLength == 0)
				sb.append("\n");
			sb.append(pattern[i] == 1 ? pattern[i] : 0);
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		return Arrays.equals(this.pattern, ((Pattern) obj).pattern);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(this.pattern);
	}

}
