package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class LicenseManagerTest {

    @Test
    void installedLicenseIsRefusedEvenWhenTheFileExists() throws Exception {
        File lic = File.createTempFile("ofx", ".lic");
        lic.deleteOnExit();
        Files.write(lic.toPath(), "REGEDIT4\r\n".getBytes());
        int[] status = new int[1];
        assertThrows(FunctionException.class,
                () -> LicenseManager.checkMachineKey(0, lic.getPath(), status, new String[1], false, new int[1]));
        assertEquals(LicenseManager.STATUS_NOT_VERIFIED, status[0]);
        assertThrows(FunctionException.class,
                () -> LicenseManager.checkMachineKey(0, null, status, new String[1], false, new int[1]));
        assertEquals(LicenseManager.STATUS_NO_LICENSE, status[0]);
    }

    @Test
    void productKeyNeverVerifies() {
        LicenseManager manager = new LicenseManager();
        byte[] key = "abcd-efgh-1234\0".getBytes();
        manager.cleanBytes(key, 0);
        assertEquals("ABCDEFGH1234", new String(key).trim());
        assertNotEquals(0, manager.LIC_VERSIG(key, new byte[0], new byte[1], new byte[1]));
        assertEquals(LicenseManager.STATUS_BAD_FORMAT,
                manager.LIC_VERSIG("AB#CD\0".getBytes(), new byte[0], new byte[1], new byte[1]));
    }
}
