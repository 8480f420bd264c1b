package QualaRex;

/**
 * METAQUERY 'query': a query about the driver's metadata, given as one string.
 */
class MetaQueryStatement extends SelectStatement2
{
    public String query;

    public MetaQueryStatement(SqlTokenizer tokenizer) throws Exception
    {
        this.query = tokenizer.nextValue();
    }
}
