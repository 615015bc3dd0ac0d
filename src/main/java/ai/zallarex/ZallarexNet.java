/*
 * Object-graph network whose nodes share Edge objects, wired by the recursive initialize call from
 * node 0. Matching writes the pattern into the node outputs. It then copies outputs to inputs and
 * recomputes every output, and repeats until node 0's chain finds each node's input equal to its
 * output. Training lets each node add only to its edges toward higher nodes, so each pair is
 * trained once per pattern.
 */
package ai.zallarex;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ZallarexNet implements INNet {
	private static final Logger LOG = Logger.getLogger(ZallarexNet.class.getName());

	private Node[] nodes;

	public ZallarexNet(int size) {
		nodes = new Node[size];
		for (int i = 0; i < size; i++) {
			nodes[i] = new Node(i, size);
		}
		nodes[0].initialize(nodes);
	}

	@Override
	public Pattern match(Pattern pattern) throws PatternNotFoundException {
		copyPatternToOutput(pattern);

		int iterCount = 0;
		while (!nodes[0].inputOutputMatch()) {
			copyPatternToInput(getOutputPattern());
			// Because of the post-increment, the cap trips at the start of the 102nd pass, after
			// 101 updates.
			if (iterCount++ > MAX_ITER_COUNT)
				throw new PatternNotFoundException(); // network havent found
														// pattern match

			nodes[0].calculateOutput();
			// The trace is written at INFO level but only when FINE is enabled.
			if (LOG.isLoggable(Level.FINE))
				LOG.info(String.format("\niter#%03d input  -> %s\niter#%03d output -> %s\n",
						iterCount, getInputPattern(), iterCount, getOutputPattern()));
		}

		return getOutputPattern();
	}

	private void copyPatternToOutput(Pattern pattern) {
		if (pattern.size() != nodes.length)
			throw new IllegalArgumentException("Invalid pattern size.");
		for (int i = 0; i < nodes.length; i++) {
			nodes[i].output = pattern.get(i);
		}
	}

	private void copyPatternToInput(Pattern pattern) {
		if (pattern.size() != nodes.length)
			throw new IllegalArgumentException("Invalid pattern size.");
		for (int i = 0; i < nodes.length; i++) {
			nodes[i].input = pattern.get(i);
		}
	}

	private Pattern getInputPattern() {
		Pattern p = new Pattern(nodes.length);
		for (Node node : nodes) {
			p.set(node.number, node.input);
		}
		return p;
	}

	private Pattern getOutputPattern() {
		Pattern p = new Pattern(nodes.length);
		for (Node node : nodes) {
			p.set(node.number, node.output);
		}
		return p;
	}

	@Override
	public void train(Pattern[] patterns) {
		for (Pattern pattern : patterns) {
			for (Node node : nodes) {
				node.train(pattern);
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Node node : nodes) {
			sb.append(node).append("\n");
		}
		return sb.toString();
	}

	@Override
	public int getWeight(int nodeNumber1, int nodeNumber2) {
		int n1 = Math.min(nodeNumber1, nodeNumber2);
		int n2 = Math.max(nodeNumber1, nodeNumber2);
		if (n1 == n2 || n1 < 0 || n2 >= nodes.length)
			throw new IllegalArgumentException("Equal node numbers or out of range.");
		// Slot n1 of node n2 holds its edge to the lower node n1, so getWeight(2,0) reads
		// nodes[2].edges[0].
		return nodes[n2].edges[n1].weight;
	}
}
