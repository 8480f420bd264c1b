package QualaRex;

/**
 * Returns the label of the collation looked up in the CollationRegistry by the name given
 * as the first argument, which may be a column reference or a constant value.
 */
class CollationNameExecutor extends FunctionExecutor {

    @Override
    public String evaluate(ColumnMetadata md, FunctionCall fc, String[] args, String[] metadata) throws EvaluationException {
        if (fc.args.size() > 0) {
            String collationColumnName;
            //column reference or constant value
            Object obj = fc.args.get(0);
            // A column reference uses the column's identifier name, and a constant uses its
            // literal value, as the lookup key.
            if (obj instanceof ColumnRef) {
                collationColumnName = ((ColumnRef) obj).name;
            } else if (obj instanceof Token2) {
                collationColumnName = ((Token2) obj).value;
            } else {
                throw new EvaluationException("CollationNameExecutor", ErrorMessages.TYPE_UNSUPPORTED);
            }
            TokenInfo ci;
            try {
                ci = CollationRegistry.findByHexCode(collationColumnName);
            } catch (NumberFormatException e) {
                throw new EvaluationException("CollationNameExecutor", ErrorMessages.TYPE_UNSUPPORTED);
            }
            if (ci != null) {
                return ci.getLabel();
            }
        }
        // Returns null when there are no arguments or no registry entry matches.
        return null;
    }
}
