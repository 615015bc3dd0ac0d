/*
 * Runs one set of network tests against both ZallarexNet and ZallarexMatrixNet, building each by
 * reflection from its int constructor. Each run trains on three fixed 16-cell patterns, then
 * checks recall, pairwise weight sums, index and size checks, and the exception for a network that
 * never settles.
 */
package ai.zallarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * The jobs of a network, run over both INNet implementations.
 */
@RunWith(Parameterized.class)
public class INNetTest {
	/**
	 * Shared by every test in both runs, so tests copy from it instead of changing it.
	 */
	private static final Pattern[] TRAINING = {
			new Pattern(1, 1, 1, 1, 1, 1, 1, 1, -1, -1, -1, -1, -1, -1, -1, -1),
			new Pattern(1, 1, 1, 1, -1, -1, -1, -1, 1, 1, 1, 1, -1, -1, -1, -1),
			new Pattern(1, 1, -1, -1, 1, 1, -1, -1, 1, 1, -1, -1, 1, 1, -1, -1) };

	@Parameters(name = "{0}")
	public static Collection<Object[]> implementations() {
		return Arrays.asList(new Object[][] { { ZallarexNet.class }, { ZallarexMatrixNet.class } });
	}

	private final Class<? extends INNet> type;

	public INNetTest(Class<? extends INNet> type) {
		this.type = type;
	}

	private INNet newNet(int size) throws Exception {
		// getConstructor needs a public constructor that takes the size.
		return type.getConstructor(int.class).newInstance(size);
	}

	@Test
	public void recallsStoredPatternFromDistortedInput() throws Exception {
		INNet net = newNet(16);
		net.train(TRAINING);
		Pattern distorted = new Pattern(16);
		TRAINING[1].copyTo(distorted);
		// Cells 0 and 9 of TRAINING[1] are 1, so after these two sets the input differs from it in
		// two cells.
		distorted.set(0, -1);
		distorted.set(9, -1);

		assertEquals(TRAINING[1], net.match(distorted));
	}

	@Test
	public void weightsAreSymmetricHebbianSums() throws Exception {
		INNet net = newNet(16);
		net.train(TRAINING);
		for (int i = 0; i < 16; i++) {
			for (int j = i + 1; j < 16; j++) {
				// The expected weight is the sum of p(i) * p(j) over the three patterns; for i=0,
				// j=8 that is -1 + 1 + 1 = 1.
				int sum = 0;
				for (Pattern p : TRAINING)
					sum += p.get(i) * p.get(j);
				assertEquals(sum, net.getWeight(i, j));
				assertEquals(sum, net.getWeight(j, i));
			}
		}
		// A diagonal pair, a negative index and an index one past the last of 16 must each throw.
		for (int[] bad : new int[][] { { 3, 3 }, { -1, 2 }, { 2, 16 } }) {
			try {
				net.getWeight(bad[0], bad[1]);
				fail("no exception for " + Arrays.toString(bad));
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test(expected = PatternNotFoundException.class)
	public void oscillatingNetworkGivesUp() throws Exception {
		INNet net = newNet(2);
		net.train(new Pattern[] { new Pattern(1, -1) });
		// Flips between (-1, -1) and (1, 1) on every pass.
		net.match(new Pattern(1, 1));
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsPatternOfWrongSize() throws Exception {
		INNet net = newNet(16);
		net.train(TRAINING);
		net.match(new Pattern(15));
	}
}
