/*
 * One neuron of the linked network, holding one edge to every other node. Slots below its own
 * number lead to lower nodes, and slots from its number upward lead to node number+1 onward, so
 * edges[number] reaches the next node. Setup, output calculation and the match check each run
 * along the chain by recursing into the next node.
 */
package ai.zallarex;

public class Node {
	int number;
	int input;
	int output;
	Edge[] edges;

	public Node(int number, int size) {
		this.number = number;
		this.edges = new Edge[size - 1];
	}

	public void initialize(Node[] nodes) {
		// Creates edges only toward higher nodes and stores each one in the partner's slot too, so
		// both ends share one Edge.
		for (int i = number; i < edges.length; i++) {
			edges[i] = new Edge(this, nodes[i + 1]);
			nodes[i + 1].edges[number] = edges[i];
		}

		if (!isLastNode())
			nodes[number + 1].initialize(nodes);
	}

	public void train(Pattern pattern) {
		for (int i = number; i < edges.length; i++) {
			edges[i].train(pattern);
		}
	}

	private boolean isLastNode() {
		return number == edges.length;
	}

	private Node nextNode() {
		if (isLastNode())
			throw new IllegalStateException("Already in last node.");
		return edges[number].getPair(number);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("node#").append(number);
		for (Edge edge : edges) {
			sb.append(">").append(edge.getPair(number).number);
			sb.append("(").append(edge.weight).append(")");
		}
		return sb.toString();
	}

	public boolean inputOutputMatch() {
		if (input != output)
			return false;

		return isLastNode() ? true : nextNode().inputOutputMatch();
	}

	public void calculateOutput() {
		int sum = 0;
		for (Edge edge : edges) {
			sum += edge.weight * edge.getPair(number).input;
		}
		// A zero sum maps to -1.
		output = sign(sum);

		if (!isLastNode())
			nextNode().calculateOutput();
	}

	private int sign(int value) {
		return value > 0 ? 1 : -1;
	}

}
