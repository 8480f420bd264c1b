/*
 * Answers setting lookups against an OfxConnection: a few reserved names are computed from the
 * connection's fields, and every other name is read from its property map. Only options whose
 * names begin with "_" can be written back, through getOption.
 */
package QualaRex;

import java.io.File;
import java.util.List;

/**
 * Exposes a OfxConnection's properties as named settings. Names starting with "_" and the
 * empty/null value modes are computed or redirected rather than read directly.
 */
class ConfigProperties implements ConfigSource2 {
    private static final String EMPTY_VALUE_READ_MODE_KEY = "emptyvaluereadmode";
    private static final String EMPTY_VALUE_UPDATE_MODE_KEY = "emptyvalueupdatemode";
    private static final String EMPTY_VALUE_INSERT_MODE_KEY = "emptyvalueinsertmode";

    private static final String NULL_VALUE_READ_MODE_KEY = "nullvaluereadmode";
    private static final String NULL_VALUE_UPDATE_MODE_KEY = "nullvalueupdatemode";
    private static final String NULL_VALUE_INSERT_MODE_KEY = "nullvalueinsertmode";
    OfxConnection settings;

    public ConfigProperties(OfxConnection cs) {
        this.settings = cs;
    }

    /**
     * Reserved names are checked first. "_hashcode" and "_defaultlocation" match case-sensitively,
     * while the connection key and the six mode keys ignore case. Any other name falls through to
     * getProperty.
     */
    public String getSetting(String strName) {
        String strReturn = null;
        if (strName.equals("_hashcode")) {
            strReturn = settings.sessionId;
        } else if (strName.equalsIgnoreCase(OfxConnection.CONNECTION_OBJECT_KEY)) {
            strReturn = settings.getConnectionString(false);
        } else if (strName.equals("_defaultlocation")) {
            strReturn = settings.getProperty("Location");
            // When no Location property is set, the parent directory of the data folder is used
            // instead. Any exception there is swallowed, so the result stays the empty or null
            // Location value.
            if (strReturn == null || strReturn.length() <= 0) {
                try {
                    strReturn = new File(settings.resolveDataFolder()).getParent();
                } catch (Exception e) {
                }
            }
        } else if (strName.equalsIgnoreCase(EMPTY_VALUE_READ_MODE_KEY)) {
            return settings.emptyValueMode.getReadMode();
        } else if (strName.equalsIgnoreCase(EMPTY_VALUE_UPDATE_MODE_KEY)) {
            return settings.emptyValueMode.getUpdateMode();
        } else if (strName.equalsIgnoreCase(EMPTY_VALUE_INSERT_MODE_KEY)) {
            return settings.emptyValueMode.getInsertMode();
        } else if (strName.equalsIgnoreCase(NULL_VALUE_READ_MODE_KEY)) {
            return settings.nullValueMode.getReadMode();
        } else if (strName.equalsIgnoreCase(NULL_VALUE_UPDATE_MODE_KEY)) {
            return settings.nullValueMode.getUpdateMode();
        } else if (strName.equalsIgnoreCase(NULL_VALUE_INSERT_MODE_KEY)) {
            return settings.nullValueMode.getInsertMode();
        } else {
            strReturn = settings.getProperty(strName);
        }
        return strReturn;
    }

    public String getOption(String strName, String strValue) {
        // Stores strValue under a name beginning with "_" and returns it. "_hashcode" and every
        // other name are refused with null and leave the properties unchanged.
        if (strName.startsWith("_") && (! strName.equals("_hashcode"))) {
            settings.putProperty(strName, strValue);
            return strValue;
        } else {
            return null;
        }
    }

    public String[] listNames() {
        List lstKeys = settings.getPropertyNames();
        // The connection key is added to the list from getPropertyNames, so callers see it
        // alongside the stored property names.
        lstKeys.add(OfxConnection.CONNECTION_OBJECT_KEY);
        String[] arrReturn = new String[lstKeys.size()];
        return (String[]) lstKeys.toArray(arrReturn);
    }

    public String getName() {
        return "_connection";
    }

}
