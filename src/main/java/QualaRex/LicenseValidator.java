/*
 * Builds a 16-byte key with mixDigits applied and uses it twice: encodeLicenseKey returns what
 * computeCheckString makes from the license bytes, and verifyLicense has LIC_VERSIG check the
 * license and check-string bytes, throwing a RuntimeException on any nonzero status.
 */
package QualaRex;

public class LicenseValidator extends LicenseUtil {

	
	/**
	 * Writes exactly 16 bytes from index 0, so bf needs at least 16 slots; mixDigits runs on them
	 * only when checkIbm is nonzero.
	 */
	public static void fillKeyBytes(byte[] bf, int checkIbm) {
		
		int index = 0;
		bf[index++] 			= (byte) 'P';
		bf[index++] 			= (byte) 'L';
		bf[index++] 			= (byte) 'A';
		bf[index++] 			= (byte) 'C';
		bf[index++] 			= (byte) 'E';
		bf[index++] 			= (byte) 'H';
		bf[index++] 			= (byte) 'O';
		bf[index++] 			= (byte) 'L';
		bf[index++]		 		= (byte) 'D';
		bf[index++] 			= (byte) 'E';
		bf[index++] 			= (byte) 'R';
		bf[index++] 			= (byte) '_';
		bf[index++] 			= (byte) 'K';
		bf[index++] 			= (byte) 'E';
		bf[index++] 			= (byte) 'Y';
		bf[index++] 			= (byte) '_';
		
		if (checkIbm != 0) {
			mixDigits(bf, (byte)'X',(byte)'A');
		}
		
	}	

	
	public static void fillDefaultKey(byte[] key1) {

		fillKeyBytes(key1, 1);

	}
	
	
	public static String encodeLicenseKey(String LicenseKey) {
		
		String siglicensestr;
		
		byte[] key1 = new byte[16];
		fillDefaultKey(key1);

		siglicensestr = computeCheckString(getBytes(LicenseKey), null, key1);
		
		return siglicensestr;
	}


	public static void verifyLicense(String licensestr, String siglicensestr) throws Exception {

		int iStatus;
		
		byte[] key1 = new byte[16];
		fillDefaultKey(key1);
		
		iStatus = LIC_VERSIG(getBytes(licensestr), null, getBytes(siglicensestr), key1);
		if (iStatus != 0) {
			String msg = "Could not find a valid license for using ExampleSoft Application Server.  To obtain a trial license, please visit www.examplesoft.example or email support@examplesoft.example.";
			// The status is shown as a letter counted from 'A': status 1 gives 'B', status 3 gives
			// 'D'.
			msg += " [code: " + ((char) (65 + iStatus)) + "].";
			
			throw new RuntimeException(msg);
		}

	}

	
}
