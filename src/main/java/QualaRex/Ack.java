package QualaRex;

/**
 * A command result that sends nothing back (closing a prepared statement, sending long data).
 */
class Ack
{
}
