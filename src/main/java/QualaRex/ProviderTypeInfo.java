package QualaRex;

import java.util.Vector;

/**
 * One row of the PROVIDER_TYPES schema rowset: a data type the server offers, with the columns
 * of that rowset in order. A -1 for the unsigned attribute or a scale bound means "not
 * applicable" (null).
 */
class ProviderTypeInfo
{
    private String typeName;
    private int dataType;
    private int columnSize;
    private String literalPrefix;
    private String literalSuffix;
    private String createParams;
    private int isNullable;
    private int caseSensitive;
    private int searchable;
    private int unsignedAttribute;
    private int fixedPrecScale;
    private int autoUniqueValue;
    private String localTypeName;
    private int minimumScale;
    private int maximumScale;
    private Object guid;
    private Object typeLib;
    private Object version;
    private int isLong;
    private int bestMatch;
    private int isFixedLength;

    public ProviderTypeInfo(String typeName, int dataType, int columnSize, String literalPrefix,
            String literalSuffix, String createParams, int isNullable, int caseSensitive, int searchable,
            int unsignedAttribute, int fixedPrecScale, int autoUniqueValue, String localTypeName,
            int minimumScale, int maximumScale, Object guid, Object typeLib, Object version, int isLong,
            int bestMatch, int isFixedLength)
    {
        this.typeName = typeName;
        this.dataType = dataType;
        this.columnSize = columnSize;
        this.literalPrefix = literalPrefix;
        this.literalSuffix = literalSuffix;
        this.createParams = createParams;
        this.isNullable = isNullable;
        this.caseSensitive = caseSensitive;
        this.searchable = searchable;
        this.unsignedAttribute = unsignedAttribute;
        this.fixedPrecScale = fixedPrecScale;
        this.autoUniqueValue = autoUniqueValue;
        this.localTypeName = localTypeName;
        this.minimumScale = minimumScale;
        this.maximumScale = maximumScale;
        this.guid = guid;
        this.typeLib = typeLib;
        this.version = version;
        this.isLong = isLong;
        this.bestMatch = bestMatch;
        this.isFixedLength = isFixedLength;
    }

    public int getDataType()
    {
        return dataType;
    }

    public int getBestMatch()
    {
        return bestMatch;
    }

    /** The values in the column order of SchemaColumns.typeInfo. */
    public Vector toRow()
    {
        Vector row = new Vector();
        row.add(typeName);
        row.add(Short.valueOf((short) dataType));
        row.add(Integer.valueOf(columnSize));
        row.add(literalPrefix);
        row.add(literalSuffix);
        row.add(createParams);
        row.add(Boolean.valueOf(isNullable != 0));
        row.add(Boolean.valueOf(caseSensitive != 0));
        row.add(Integer.valueOf(searchable));
        row.add(unsignedAttribute < 0 ? null : Boolean.valueOf(unsignedAttribute != 0));
        row.add(Boolean.valueOf(fixedPrecScale != 0));
        row.add(Boolean.valueOf(autoUniqueValue != 0));
        row.add(localTypeName);
        row.add(minimumScale < 0 ? null : Short.valueOf((short) minimumScale));
        row.add(maximumScale < 0 ? null : Short.valueOf((short) maximumScale));
        row.add(guid);
        row.add(typeLib);
        row.add(version);
        row.add(Boolean.valueOf(isLong != 0));
        row.add(Boolean.valueOf(bestMatch != 0));
        row.add(Boolean.valueOf(isFixedLength != 0));
        return row;
    }
}
