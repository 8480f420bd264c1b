package QualaRex;

/**
 * Implementers of this interface report a measured value.
 */
interface Measurable
{
	/**
	 * Measures this object.
	 * 
	 * @return the measured value.
	 */
	long measure();
}
