/*
 * Public data holder whose flags use 0x1 for read-only and 0x2 for hidden, the same bits that
 * ArchiveBase.fileAttributes builds.
 */
package QualaRex;

public class RestrictionEntry {
	public String name;
	public byte flags;
	public ColumnType attributeType;
	public Object value;

	public boolean isReadOnly() {
		return (0x1 & this.flags) > 0;
	}

	public boolean isHidden() {
		return (0x2 & this.flags) > 0;
	}
}
