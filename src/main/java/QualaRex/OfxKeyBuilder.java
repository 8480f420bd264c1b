/*
 * Joins secret, salt and user with NUL separators, then re-encodes the result through the
 * inherited codePage unless codePage is -1.
 */
package QualaRex;

class OfxKeyBuilder extends Authenticator {
	public String buildKey(String salt, String user, String secret) {
		String key = secret + '\0' + salt + '\0' + user;
		if (codePage != -1) {
			key = StringCodec2.encode(codePage, key);
		}
		return key;
	}
}
