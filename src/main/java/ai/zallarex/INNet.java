/*
 * Common contract of both networks: train on patterns, recall one by matching, and read a pairwise
 * weight.
 */
package ai.zallarex;

public interface INNet {
	public final static int MAX_ITER_COUNT = 100;

	public void train(Pattern[] patterns);

	public Pattern match(Pattern pattern) throws PatternNotFoundException;

	public int getWeight(int nodeNumber1, int nodeNumber2);
}
