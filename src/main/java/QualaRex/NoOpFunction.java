/*
 * Public subclass inheriting all behaviour from LessThanFunction, adding no members.
 */
package QualaRex;

public class NoOpFunction extends LessThanFunction {}
