/*
 * Declares no members; it only extends KeyPurposeId under this name.
 */
package QualaRex;

class DsaSignerAdapter extends KeyPurposeId
{	
}
