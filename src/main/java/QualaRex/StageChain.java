/*
 * Base for BER constructed values whose contents are a run of child elements, using tag 0x31
 * unless a subclass changes it. Subclasses supply createStage to build each child. decodeContent
 * hands data to the last unfinished child or starts a new one, and advance adds up the size of
 * each finished child to decide when the whole content ends.
 */
package QualaRex;

import java.util.Vector;

/**
 * A chain of TLV containers.
 */
abstract class StageChain extends BerDecoder2 {

    private int consumed = 0;
    Vector stages = new Vector();
    /** The same stages under their other name. */
    Vector items = stages;

    public StageChain() {
        this.tag = 0x31;
    }

    public void addStage(BerDecoder2 stage) {
        stages.add(stage);
    }

    public int stageCount() {
        return stages.size();
    }

    public BerDecoder2 getStage(int index) {
        return (BerDecoder2) stages.get(index);
    }

    @Override
    protected int decodeContent(byte[] data, int offset) {
        while (!complete) {
            BerDecoder2 stage;
            int last = stages.size();
            // Reuses the last child while it is incomplete, so a decode cut short by missing data
            // gives that same child the data on the next call.
            if (last > 0 && !getStage(last - 1).complete) {
                stage = getStage(last - 1);
            } else {
                stage = createStage();
                stages.add(stage);
            }
            // Tag checking is turned off for children, so a child accepts whatever tag it reads.
            stage.setVerifyTag(false);
            int consumedBytes = stage.decodeFrom(data, offset);
            if (stage.complete) {
                stage.adoptTag();
                // A child's size is its header plus content. For example, 2 header bytes and 5
                // content bytes add 7.
                offset = advance(stage.tagLength + stage.contentLength, data, consumedBytes);
            } else {
                // We have not consumed enough yet.
                return consumedBytes;
            }
        }
        // Returns the offset just past the last child, including any end marker.
        return offset;
    }

    protected abstract BerDecoder2 createStage();

    protected int advance(int contentLen, byte[] data, int offset) {
        consumed += contentLen;
        // The end-of-contents marker is checked only after a child finishes, and both zero bytes
        // must already be in data.
        if (indefinite) {
            // Indefinite length: two zero bytes mark the end of the contents.
            if (data.length > offset + 1 && readByte(data, offset) == 0x00 && readByte(data, offset + 1) == 0x00) {
                complete = true;
                offset += 2;
            }
        } else {
            // Definite length ends once the child sizes reach contentLength. For example, with 14
            // content bytes, two 7-byte children finish it.
            if (consumed >= contentLength) {
                complete = true;
            }
        }
        return offset;
    }
}
