/*
 * Rejects leftover input: reads one more token and throws ErrorFactory's QueryException quoting it
 * unless that token is empty.
 */
package QualaRex;

public class EndOfQueryParser extends SelectStatement2 {
  public EndOfQueryParser () {
  }

  public EndOfQueryParser (SqlTokenizer sqt)
    throws Exception {
    Token2 next = sqt.nextToken ();

    if (!next.isEmpty ())
      throw ErrorFactory.create ("QueryException", "Unexpected token encountered: [{0}].", new Object[] {next.value});
  }
}
