/*
 * An undirected weighted link between two nodes: training adds the product of both nodes' pattern
 * values to the weight, and getPair returns the opposite end.
 */
package ai.zallarex;

public class Edge {
	Node nodeA;
	Node nodeB;
	int weight;

	
	public Edge() {
	}
	
	public Edge(Node a, Node b) {
		this.nodeA = a;
		this.nodeB = b;
	}

	public Node getPair(int number) {
		if (nodeA.number == number)
			return nodeB;
		if (nodeB.number == number)
			return nodeA;
		throw new IllegalArgumentException(String.format("Node number %d not present.", number));
	}

	public void train(Pattern pattern) {
		weight += pattern.get(nodeA.number) * pattern.get(nodeB.number); 
	}

}
