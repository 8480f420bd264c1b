/*
 * Turns the raw byte arrays of a DsaXmlParts into the inherited p, q, g, y and x numbers, then
 * calls buildKeys with the password.
 */
package QualaRex;

import java.math.BigInteger;

class KeyMaterialLoader extends DsaKeyBase
{
   public KeyMaterialLoader(DsaXmlParts _xmlParts, String password) {
      try {
         // Each part is read as an unsigned big-endian number (signum 1), so a leading 0x80 byte
         // stays positive. Null or empty parts are skipped, leaving the inherited field as it was.
         if (_xmlParts.p != null && _xmlParts.p.length > 0) {
            p = new BigInteger(1, _xmlParts.p);
         }

         if (_xmlParts.q != null && _xmlParts.q.length > 0) {
            q = new BigInteger(1, _xmlParts.q);
         }

         if (_xmlParts.g != null && _xmlParts.g.length > 0) {
            g = new BigInteger(1, _xmlParts.g);
         }

         if (_xmlParts.y != null && _xmlParts.y.length > 0) {
            publicY = new BigInteger(1, _xmlParts.y);
         }

         if (_xmlParts.x != null && _xmlParts.x.length > 0) {
            privateX = new BigInteger(1, _xmlParts.x);
         }
      } catch (Exception ex) {
         // Any exception while decoding is reported as code 280.
         throw new CodedException2(280, "Error decoding key: password was incorrect.");
      }

      buildKeys(password);
   }
}
