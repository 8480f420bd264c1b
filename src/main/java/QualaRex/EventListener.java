/*
 * Callback interface for reporting: implementers receive messages, warnings, errors, info and
 * debug notices, the start and end of an action, and structured callbacks for records, fields,
 * flags, rows, data blocks and options.
 */
package QualaRex;

/**
 * Empfängt Ereignismeldungen.
 */
public interface EventListener 
{
    /**
     * Meldung
     */
    public void onMessage (String source, int error, String errorMessage);
    
    /**
     * Warnungen
     */
    public void onWarning (int error, String errorMessage);

    /**
     * Fehlermeldungen
     */
    public void onError (int error, String errorMessage);
 
    /**
     * Start
     */
    public void onStart ();

    /**
     * Informative Nachrichten
     */
    public void onInfo (int error, String errorMessage);
    
    /**
     * Takes a code and a message, like onInfo and onError.
     */
    public void onDebug (int error, String errorMessage);
    
    /**
     * Describes one record through its caption, name, schema, description and type, plus the names
     * of its key, current, total and flag fields and the key value.
     */
    public void onRecord (String caption, String name, String schema, String description, int type, String keyField, String keyValue, String currentField, String totalField, String flagField);
    
    public void onField (String name, String value, String enabledKeyword, int sqlType, String precision);
    
    public void onFlag (String name, String textValue, boolean[] flags);
    
    public void onFlagged (String name, String textValue, String speckey, String action, boolean[] flags);
    
    /**
     * Aktion beendet
     */
    public void onEnd ();
    
    public void onLevel(int level);
    
    /**
     * Each row carries its count, item texts, a values array, an event type, a timestamp and a
     * flags array.
     */
    public void onRow (int rowCount, String itemCaption, String itemValue, String itemDetail, String remarks, String[] values, String eventType, long timeStamp, boolean[] flags);
    
    public void onBlob (int caption, String actionCaption, String documentName, long actionTarget, int objId, byte[] data, boolean[] flags);
    
    public void onOption (int rowCount, String caption, String label, boolean value);

}
