/*
 * Declares one callback for each shape of parsed item: a typed ten-field record, key/value entries
 * and pairs, depth- or index-tagged strings, keyed numbers, triples, flag arrays, six-field
 * entries with a flag, typed markers, binary blocks with a length and codec, and level changes. An
 * implementation receives each item through the method that matches its shape.
 */
package QualaRex;

/**
 * Callback interface that receives document records and values.
 */
public interface DocumentVisitor {

    void visitRecord(int type, String f1, String f2, String f3, String f4,
                     String f5, String f6, String f7, String f8, String f9);

    void visitEntry(String key, String value);

    void visitText(int depth, String value);

    void visitNumber(String key, int idx, String value);

    void visitTriple(String a, int b, String c);

    void visitPair(String key, String value);

    void visitInt(int index, String value);

	void visitWord(int index, String value);


    void visitFlags(String a, boolean[] flags);

    void visitSixFields(String a, String b, String c, String d, String e, boolean f);


    void visitMark(int type);

    void visitBlock(int type, long length, int codec, byte[] data);

    void visitLevel(int level);
}
