/*
 * Mutable holder of a byte payload, a status code, a Vector of items and a set of text fields. The
 * fields start as Constants.DEFAULT_BYTES, zero, empty strings and an empty Vector, so the string
 * getters return non-null until a setter stores null.
 */
package QualaRex;

import java.util.Vector;

public class EncryptedBlob {
	/**
	 * Package-private, so only code in QualaRex can create instances.
	 */
	EncryptedBlob() {
	}
	
	private byte[] data = Constants.DEFAULT_BYTES;
	private int status = 0;
	private String name = "";
	private String value = "";
	private String type = "";
	private String label = "";
	private String code = "";
	private String title = "";
	private String subtitle = "";
	private String message = "";
	private String reason = "";
	private String location = "";
	private String summary = "";
	private Vector items = new Vector();

	/**
	 * Returns the held array itself rather than a copy, so a caller's changes to it alter this
	 * object's payload.
	 */
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = StringCodec2.copyBytes(data);
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	/**
	 * The parameter is named varName, but it sets the value field.
	 */
	public void setValue(String varName) {
		this.value = varName;
	}
	public Vector getItems() {
		return items;
	}
	/**
	 * Stores the caller's Vector by reference, so later changes through either reference are
	 * shared; a null argument makes getItems return null.
	 */
	public void setItems(Vector items) {
		this.items = items;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
}
