package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** Tar entry mode field: three octal digits only. */
class TarEntryTest {

    @Test
    void permissionsMustBeThreeOctalDigits() {
        TarEntry entry = new TarEntry("dir/name.txt");
        assertEquals("name.txt", entry.getName());
        entry.setPermissions("755");
        assertEquals("755", entry.getModeOctal());
        assertArrayEquals("0100755\0".getBytes(), entry.getHeaderBlock());
        for (String bad : new String[] {"758", "0755", "75"})
            assertEquals(129, assertThrows(ErrorUtil.class, () -> entry.setPermissions(bad)).getCode());
        assertEquals("755", entry.getModeOctal());
    }
}
