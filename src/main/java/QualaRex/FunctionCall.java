/*
 * Represents a function call in a parsed query as a formula column whose args mix nested calls,
 * column references and tokens. toFormulaString turns it back into text, recursing into nested
 * calls. buildKey produces an underscore-joined name from the call and its column arguments, and
 * getSubFormulas returns the column-type arguments.
 */
package QualaRex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FunctionCall extends ColumnRef {

    public Vector args = new Vector();

    /**
     * Reused by toFormulaString and cleared at the start of each call; nested calls write into
     * their own instances' buffers.
     */
    private StringBuffer buffer = new StringBuffer();

    public FunctionCall(String name) {
        super(name);
        this.kind = ItemKind.Formula;
    }

    @Override
    public ColumnRef copy() {
        FunctionCall finalRef = new FunctionCall("");
        finalRef.table = table;
        finalRef.name = name;
        finalRef.alias = alias;
        finalRef.dataType = dataType;
        // The copy gets a new Vector holding the same argument objects, so adding to one list
        // leaves the other alone while the elements stay shared.
        finalRef.args = new Vector(args);
        finalRef.kind = ItemKind.Formula;
        return finalRef;
    }

    public String toFormulaString() {
        buffer.setLength(0);
        buffer.append(name);
        buffer.append("(");

        // CAST expects three args: the operand, the target type and a length string, where "-1"
        // means no length. For example, a column price with DECIMAL and 10 renders CAST(price AS
        // DECIMAL(10)).
        if(name.equalsIgnoreCase("CAST")) {
            Object operand = args.get(0);

            if(operand instanceof FunctionCall) {
                buffer.append(((FunctionCall)operand).toFormulaString());
            } else if(operand instanceof ColumnRef) {
                buffer.append(((ColumnRef)operand).name);
            } else {
                Token2 t = (Token2)operand;

                // String literals get single quotes; other quoted tokens get double quotes unless
                // they are UnquotedStr.
                if(t.kind == TokenType.Str) {
                    buffer.append("'" + t.value + "'");
                } else if(t.kind != TokenType.UnquotedStr && t.quoted) {
                    buffer.append("\"" + t.value + "\"");
                } else {
                    buffer.append(t.value);
                }
            }

            buffer.append(" AS ").append(args.get(1));

            if(!args.get(2).equals("-1")) {
                buffer.append("(").append(args.get(2)).append(")");
            }
        } else {
            for(int i = 0; i < args.size(); i++) {
                if(i > 0) {
                    buffer.append(",");
                }

                Object obj = args.get(i);

                if(obj instanceof FunctionCall) {
                    FunctionCall call = (FunctionCall)obj;
                    buffer.append(call.toFormulaString());
                } else if(obj instanceof ColumnRef) {
                    ColumnRef ref = (ColumnRef)obj;
                    buffer.append(ref.name);
                } else {
                    Token2 t = (Token2)obj;

                    if(t.kind == TokenType.Str) {
                        buffer.append("'" + t.value + "'");
                    } else if(t.kind == TokenType.UnquotedStr) {
                        buffer.append(t.value);
                    } else {
                        if(t.quoted) {
                            buffer.append("\"" + t.value + "\"");
                        } else {
                            buffer.append(t.value);
                        }                    
                    }
                }
            }
        }

        buffer.append(")");

        return buffer.toString();
    }

    public List<ColumnRef> getSubFormulas() {
        List<ColumnRef> list = new ArrayList<ColumnRef>();

        for(Object obj : args) {
            // FunctionCall extends ColumnRef, so nested calls are returned alongside plain column
            // references; tokens are not.
            if(obj instanceof ColumnRef) {
                list.add((ColumnRef)obj);
            }
        }

        return list;
    }

    public static String buildKey(FunctionCall call) {
        StringBuffer buffer = new StringBuffer();

        buffer.append(call.name);

        for(int i = 0; i < call.args.size(); i++) {
            Object obj = call.args.get(i);

            // Tokens add nothing to the key, so SUM(price) and SUM(price, 2) both give SUM_price;
            // nested calls expand recursively, so ROUND(SUM(price)) gives ROUND_SUM_price.
            if(obj instanceof FunctionCall) {
                FunctionCall subCall = (FunctionCall)obj;
                buffer.append("_" + buildKey(subCall));
            } else if(obj instanceof ColumnRef) {
                ColumnRef ref = (ColumnRef)obj;
                buffer.append("_" + ref.name);
            }
        }

        return buffer.toString();
    }
}
