/*
 * Column definition with public item, child and parent links; the constructor ignores
 * formatExpression.
 */
package QualaRex;

import java.util.Vector;

class ExpressionGroup extends ColumnDef {
    public Vector<Node> items;

    public Vector<ColumnDef> children;

    public ColumnDef parent;

    public ExpressionGroup(String formatExpression) {
        super("");
    }
}
