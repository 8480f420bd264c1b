package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/** Code and message extraction when the coded exceptions wrap a cause. */
class CodedExceptionTest {

    @Test
    void wrappingACodedCauseKeepsItsCodeAndMessage() {
        ProtocolException2 cause = new ProtocolException2(446, "Connection refused.");
        EncodingException wrapped = new EncodingException(cause);
        assertEquals(446, wrapped.getCode());
        assertEquals("Connection refused.", wrapped.getMessage());
        assertSame(cause, wrapped.getCause());
        assertEquals(446, new ErrorUtil(cause, "Cannot send.").getCode());
    }

    @Test
    void wrappingAnyOtherCauseGivesCode700AndSystemError() {
        IOException cause = new IOException("disk full");
        ErrorUtil wrapped = new ErrorUtil(cause);
        assertEquals(700, wrapped.getCode());
        assertEquals("System error: disk full", wrapped.getMessage());
        assertEquals(700, ErrorUtil.errorCode(cause));
        assertEquals("disk full", ErrorUtil.getMessage(cause));
        assertEquals(151, ErrorUtil.codeOf(new ExceptionText(151, "x")));
    }
}
