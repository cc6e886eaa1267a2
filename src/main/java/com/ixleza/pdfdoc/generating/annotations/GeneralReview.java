/*
 * Defines a review process with a fixed name and five states, passing the state names to
 * ReviewProcess through the constructor. The static initializer decodes every name once, and each
 * index getter from 0 to 4 selects the matching position in the state array.
 */
package com.ixleza.pdfdoc.generating.annotations;

public class GeneralReview extends ReviewProcess {
	/**
	 * The array order must match the index getters: slot 0 is the none state and slot 4 is the
	 * completed state.
	 */
	private static String[] processStateNames;
	
	public GeneralReview() {
		// Class initialization finishes before any constructor runs, so the array is already
		// filled when it is passed up.
		super(processStateNames);
	}
	
	private static final String processName;
	
	@Override
	public String getProcessName() {
		return processName;
	}
	
	public static int getNoneStateIndex() {
		return 0;
	}
	
	public static int getAcceptedStateIndex() {
		return 1;
	}
	
	public static int getRejectedStateIndex() {
		return 2;
	}
	
	public static int getCancelledStateIndex() {
		return 3;
	}
	
	public static int getCompletedStateIndex() {
		return 4;
	}

	static {
		// the process name and state names are stored XOR-encoded
		processName = decode("");
		
		String[] stateNames = new String[5];
		stateNames[0] = decode("");
		stateNames[1] = decode("");
		stateNames[2] = decode("");
		stateNames[3] = decode("");
		stateNames[4] = decode("");
		processStateNames = stateNames;
	}

	/**
	 * Uses the same position-modulo-5 XOR loop as the widget-template decoder, but with a
	 * different five-key cycle, so a string encoded for one decoder does not decode correctly with
	 * the other.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 103;
					break;
				case 1:
					key = 42;
					break;
				case 2:
					key = 95;
					break;
				case 3:
					key = 9;
					break;
				default:
					key = 5;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
