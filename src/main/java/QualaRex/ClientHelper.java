/*
 * An empty subclass that takes all its behavior from SubtractFormatter.
 */
package QualaRex;

public class ClientHelper extends SubtractFormatter
{
}
