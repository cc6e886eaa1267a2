/*
 * Defines a review process with one name and two states, built once in the static block and shared
 * by every instance. State index 0 means unmarked and index 1 means marked, matching the two
 * static index getters.
 */
package com.ixleza.pdfdoc.generating.annotations;

/**  Review process with two states - unmarked and marked.
 *   
 */
public class MarkingReview extends ReviewProcess {

	/**
	 * One static array is handed to the superclass constructor for every instance.
	 */
	private static String[] processStates;
	
	@SuppressWarnings("nls")
	private static final String processName;

	static {
		// the names are stored XOR-scrambled with a five-value key
		int[] key = {83, 38, 94, 10, 22};
		String[] encoded = {"", "", ""};
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
			}
			decoded[index] = new String(chars).intern();
		}
		processName = decoded[0];
		// The order here sets the state indices: entry 1 becomes state 0 (unmarked) and entry 2
		// becomes state 1 (marked).
		processStates = new String[] { decoded[1], decoded[2] };
	}
	
	public MarkingReview()  {
		super(processStates);
	}
	
	
	@Override public String getProcessName() { return processName; }
	@SuppressWarnings("javadoc")
	public static int getUnmarkedStateIndex() { return 0;}
	@SuppressWarnings("javadoc")
	public static int getMarkedStateIndex() { return 1;}

}
