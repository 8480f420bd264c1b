package QualaRex;

import java.util.Date;

/**
 * The state of one TDS session: what the client sent at pre-login and login (version, packet
 * size, program, database, language), the server's databases (name and connection string), the
 * session's options, variables and parameters.
 */
class TdsContext
{
    public long capabilities;
    public long packetSize;
    public String clientHost;
    public int clientInterface;
    public short clientVersion;
    public String programName;
    public NamePair[] headers;
    public ParameterList sessionTable;
    public ParameterList parameters;
    public ServerOptions options;
    public Date connectedAt;
    public TokenInfo collation;
    public String database;
    public String language;
    public Snapshot loginInfo;
}
