/*
 * Holds one query string for a LOADMEMORYQUERY statement, read from a tokenizer along with any
 * comments that follow it, and written back as SQL with the query quoted as a string token.
 */
package QualaRex;

public class LoadMemoryQuery extends SelectStatement2 {

    public String query;

    public LoadMemoryQuery() {
    }

    public LoadMemoryQuery(String q) {
        query = q;
    }

    public LoadMemoryQuery(SqlTokenizer r) throws Exception {
        this.query = r.nextValue();
        parseComments(r);
    }

    @Override
    public String buildSql(IdentifierQuoter qc) {
        // The query goes out as a Str token, so SqlTokenizer.toSql quotes it as a literal.
        return "LOADMEMORYQUERY " + SqlTokenizer.toSql(new Token2(query, TokenType.Str), qc);
    }

    @Override
    protected SelectStatement2 newInstance() {
        return new LoadMemoryQuery();
    }

}
