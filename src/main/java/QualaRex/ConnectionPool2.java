/*
 * Keeps cursor commands in a list, looks one up by its cursor id and closes each in turn.
 */
package QualaRex;

import java.util.Vector;

class ConnectionPool2
{
    private Vector<CursorCommand> connections = new Vector<CursorCommand>();

    public ConnectionPool2()
    {
    }

    public void addConnection(CursorCommand connection)
    {
        connections.add(connection);
    }

    /**
     * Scans in insertion order and returns the first match, or null when no cursor id matches;
     * later entries with the same id are never returned.
     */
    public CursorCommand findConnection(int connectionId)
    {
        for (CursorCommand connection : connections)
        {
            if (connection.getCursorId() == connectionId)
            {
                return connection;
            }
        }

        return null;
    }

    /**
     * Closes in insertion order without removing entries; an exception from one close stops the
     * loop, and later entries stay unclosed.
     */
    public void closeAll() throws ProtocolException
    {
        for (CursorCommand connection : connections)
        {
            connection.closeCursor();
        }
    }
}
