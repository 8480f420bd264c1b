/*
 * Callback taking one ElementNode per call; it may throw SourceLocatedException.
 */
package QualaRex;

interface Handler3
{
	void handle(ElementNode dim)  throws SourceLocatedException;
}
