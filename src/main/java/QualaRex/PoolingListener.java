package QualaRex;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes the values bound to a query's parameters as settings under the name "_parameters",
 * each by its parameter name with or without the leading "@".
 */
class PoolingListener implements ConfigSource2 {
    private ColumnInfo6 query = null;
    private List<ColumnValue2> params = null;

    public PoolingListener(ColumnInfo6 query, List<ColumnValue2> params) {
        this.query = query;
        this.params = params;
    }

    public String getName() {
        return "_parameters";
    }

    public String[] listNames() {
        List<String> names = new ArrayList<String>();
        if (params != null) {
            for (ColumnValue2 param : params) {
                String name = stripAt(param.getName()).toLowerCase();
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * Always returns null.
     */
    public String getOption(String field, String def) {
        return null;
    }

    /**
     * Null when no parameter has the name; names are compared without regard to case.
     */
    public String getSetting(String field) throws FunctionException {
        if (params == null) {
            return null;
        }
        String name = stripAt(field);
        for (ColumnValue2 param : params) {
            if (stripAt(param.getName()).equalsIgnoreCase(name)) {
                Object value = param.getValue();
                return value == null ? null : value.toString();
            }
        }
        return null;
    }

    private static String stripAt(String name) {
        return name != null && name.startsWith("@") ? name.substring(1) : (name == null ? "" : name);
    }
}
