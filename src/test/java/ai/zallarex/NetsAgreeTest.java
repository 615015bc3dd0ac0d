/*
 * Checks that ZallarexNet and ZallarexMatrixNet, trained on the same three random 25-cell
 * patterns, give the same outcome for six slightly altered inputs. The comparison uses either the
 * settled pattern's text or the failure message.
 */
package ai.zallarex;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

public class NetsAgreeTest {
	@Test
	public void bothImplementationsSettleAlike() {
		// The fixed seed makes the patterns and the changed cells repeat on every run.
		Random random = new Random(7);
		Pattern[] training = new Pattern[3];
		for (int n = 0; n < training.length; n++)
			training[n] = randomPattern(random, 25);
		INNet linked = new ZallarexNet(25);
		INNet matrix = new ZallarexMatrixNet(25);
		linked.train(training);
		matrix.train(training);

		for (int n = 0; n < 6; n++) {
			Pattern input = randomPattern(random, 25);
			if (n < training.length)
				training[n].copyTo(input);
			// The two indices may coincide, and then the cell ends at 1.
			input.set(random.nextInt(25), -1);
			input.set(random.nextInt(25), 1);
			assertEquals(settle(linked, input), settle(matrix, input));
		}
	}

	private static Pattern randomPattern(Random random, int size) {
		Pattern p = new Pattern(size);
		for (int i = 0; i < size; i++)
			p.set(i, random.nextBoolean() ? 1 : -1);
		return p;
	}

	private static String settle(INNet net, Pattern input) {
		try {
			return net.match(input).toString();
		} catch (PatternNotFoundException e) {
			return e.getMessage();
		}
	}
}
