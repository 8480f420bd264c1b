package QualaRex;

/**
 * Represents an UPSERT command.
 */
public class UpsertCommand extends InsertStatement {

/** Initializes an empty UPSERT statement. */
  public UpsertCommand () {
    name = "UPSERT";
  }

/** Reads the statement from the specified tokenizer.
  @param source The tokenizer source object.
*/
  public UpsertCommand (SqlTokenizer source) throws Exception {
    super (source);
    name = "UPSERT";
  }

  @Override
  protected SelectStatement2 newInstance() {
    // Returns a fresh UPSERT instance, so copies made through the base class keep the UPSERT name.
    return new UpsertCommand();
  }

}
