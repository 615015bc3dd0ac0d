/*
 * Checked exception the match methods throw once the update loop passes its iteration cap.
 */
package ai.zallarex;

public class PatternNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public PatternNotFoundException() {
		super("Pattern not found");
	}
}
