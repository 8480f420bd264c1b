package QualaRex;

/**
 * A statement that names the database it works on ("db.table"): the label is that database, and
 * requiresDatabase tells whether the statement needs one at all.
 */
interface Labeled
{
    String getLabel();

    void setLabel(String label);

    boolean requiresDatabase();
}
