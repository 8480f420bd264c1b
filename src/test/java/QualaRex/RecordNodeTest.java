package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Node records kept one after another in a page source. */
class RecordNodeTest {

    @Test
    void aValueStaysInsideItsOwnRecord() {
        PageSource page = new PageSource(64);
        RecordNode first = new RecordNode(page, 0);
        RecordNode second = new RecordNode(page, 0);
        second.advance(1);
        second.setValue(7);
        first.setValue(-1L);
        assertEquals(7, second.getValue());
        assertEquals(0, RecordNode.toRef(second).charAt());
    }
}
