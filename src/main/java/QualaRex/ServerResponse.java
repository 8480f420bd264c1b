package QualaRex;

import java.io.IOException;

/**
 * One command packet a MySQL client sent, taken apart: the command code and, by command, its
 * text argument (query, database, table), the field wildcard, the prepared statement id,
 * the parameter id, the payload that follows, or the option.
 */
class ServerResponse
{
    private static final String[] NAMES = { "Sleep", "Quit", "Init DB", "Query", "Field List",
            "Create DB", "Drop DB", "Refresh", "Shutdown", "Statistics", "Processlist", "Connect",
            "Kill", "Debug", "Ping", "Time", "Delayed insert", "Change user", "Binlog Dump",
            "Table Dump", "Connect Out", "Register Slave", "Prepare", "Execute", "Long Data",
            "Close stmt", "Reset stmt", "Set option", "Fetch" };

    private int commandType;
    private String argument;
    private String wildcard;
    private long statementId;
    private int parameterId;
    private byte[] payload;
    private short option;

    /** The name of a command code, as the server log shows it. */
    public static String commandName(int commandType)
    {
        if (commandType >= 0 && commandType < NAMES.length) return NAMES[commandType];
        return "Command " + commandType;
    }

    /**
     * Reads a whole packet, its 4-byte header included; text is decoded with the charset id.
     */
    public static ServerResponse parse(byte[] packet, int charsetId) throws IndexException
    {
        OfxByteReader r = new OfxByteReader(packet);
        ServerResponse command = new ServerResponse();
        try
        {
            r.readUnsignedMedium();
            r.readUnsignedByte();
            command.commandType = r.readUnsignedByte();
            switch (command.commandType)
            {
                case 2: // COM_INIT_DB
                case 3: // COM_QUERY
                case 22: // COM_STMT_PREPARE
                    command.argument = r.readRemainingString(charsetId);
                    break;
                case 4: // COM_FIELD_LIST
                    command.argument = r.readNulTerminatedString(charsetId);
                    command.wildcard = r.readRemainingString(charsetId);
                    break;
                case 23: // COM_STMT_EXECUTE
                    command.statementId = r.readUnsignedInt();
                    command.payload = r.readRemainingBytes();
                    break;
                case 24: // COM_STMT_SEND_LONG_DATA
                    command.statementId = r.readUnsignedInt();
                    command.parameterId = r.readUnsignedShort();
                    command.payload = r.readRemainingBytes();
                    break;
                case 25: // COM_STMT_CLOSE
                case 26: // COM_STMT_RESET
                    command.statementId = r.readUnsignedInt();
                    break;
                case 27: // COM_SET_OPTION
                    command.option = (short) r.readUnsignedShort();
                    break;
                default:
                    command.payload = r.readRemainingBytes();
            }
        }
        catch (IOException e)
        {
            throw new IndexException(1, ErrorUtil.getMessage(e));
        }
        return command;
    }

    public int getCommandType()
    {
        return commandType;
    }

    public String getArgument()
    {
        return argument;
    }

    public String getWildcard()
    {
        return wildcard;
    }

    public long getStatementId()
    {
        return statementId;
    }

    public int getParameterId()
    {
        return parameterId;
    }

    public byte[] getPayload()
    {
        return payload;
    }

    public short getOption()
    {
        return option;
    }
}
