/*
 * Array-backed network that stores each pairwise weight once in a lower-triangular matrix, where
 * edges[i][j] holds the weight between node i+1 and node j, with j at most i. Training adds, for
 * each pattern, the product of the two nodes' values to every cell. Matching keeps the input and
 * output fields across calls and updates every node from input into output until a pass leaves the
 * two equal.
 */
package ai.zallarex;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ZallarexMatrixNet implements INNet {
	private static final Logger LOG = Logger.getLogger(ZallarexMatrixNet.class.getName());

	int[][] edges;
	Pattern input;
	Pattern output;

	public static ZallarexMatrixNet buildNetwork(int size) {
		return new ZallarexMatrixNet(size);
	}

	public ZallarexMatrixNet(int size) {
		edges = new int[size - 1][];
		for (int i = 0; i < size - 1; i++) {
			edges[i] = new int[i + 1];
		}
		
		input = new Pattern(size);
		output = new Pattern(size);
	}

	@Override
	public void train(Pattern[] patterns) {
		long startTime = 0;
		if (LOG.isLoggable(Level.INFO)) {
			LOG.fine("Starting training...");
			startTime = System.currentTimeMillis();
		}
		for (int n = 0; n < patterns.length; n++) {
			for (int i = 0; i < edges.length; i++) {
				for (int j = 0; j < edges[i].length; j++) {
					LOG.fine(String.format("node[%d][%d] <= %2d + %2d * %2d\n", i + 1, j, edges[i][j], patterns[n].get(i + 1), patterns[n].get(j)));
					edges[i][j] += patterns[n].get(i + 1) * patterns[n].get(j);
				}
			}
		}
		if (LOG.isLoggable(Level.INFO))
			LOG.info(String.format("final weight matrix:\n%sTraining complete. (%dms)\n",
						this.dumpWeights(), System.currentTimeMillis() - startTime));
	}
	
	String dumpWeights() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < edges.length; i++) {
			for (int j = 0; j < edges[i].length; j++) {
				sb.append(String.format(" %2d ", edges[i][j]));
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	@Override
	public Pattern match(Pattern pattern) throws PatternNotFoundException {
		LOG.info("Matching pattern " + pattern + "...");
		pattern.copyTo(output);
		int iterCount = 0;
		// If the given pattern already equals input (all zeros on a new network, or the last
		// match's result), the loop is skipped and the pattern comes back unchanged.
		while (!input.equals(output)) {
			output.copyTo(input);
			// Because of the post-increment, the check first trips at the start of the 102nd pass,
			// after 101 updates.
			if (iterCount++ > MAX_ITER_COUNT)
				throw new PatternNotFoundException();
			
			for (int n = 0; n < input.size(); n++) {
				calculateOutputForNode(n);
			}

			if (LOG.isLoggable(Level.INFO))
				LOG.info(String.format("\niter#%03d input  -> %s\niter#%03d output -> %s\n", iterCount, input, iterCount, output));			
		}
		// A fresh copy, so the next match cannot overwrite what a caller holds.
		return new Pattern(output.pattern);
	}

	private void calculateOutputForNode(int n) {
		int sum = 0;
		// Nodes below n sit in row n-1, and each node i+1 above n sits in column n of row i. For
		// size 3 and n=1 this reads edges[0][0] and then edges[1][1].
		for (int i = 0; i < n; i++) {
			sum += input.get(i) * edges[n - 1][i];
		}
		for (int i = n; i < input.size() - 1; i++) {
			sum += input.get(i + 1) * edges[i][n];
		}
		output.set(n, sign(sum));
	}

	private int sign(int value) {
		return value > 0 ? 1 : -1;
	}

	@Override
	public int getWeight(int nodeNumber1, int nodeNumber2) {
		int n1 = Math.min(nodeNumber1, nodeNumber2);
		int n2 = Math.max(nodeNumber1, nodeNumber2);
		if (n1 == n2 || n1 < 0 || n2 >= input.size())
			throw new IllegalArgumentException("Equal node numbers or out of range.");
		return edges[n2 - 1][n1];
	}
}
