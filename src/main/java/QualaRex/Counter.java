package QualaRex;

/**
 * Helper class used for item numbering.
 * 
 */
class Counter {

	/**
	 * Current item counter. 
	 */
	public int count = 1;

	/**
	 * Increases counter by one.
	 */
	public void increment() {
		count++;
	}
}
