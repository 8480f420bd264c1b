/*
 * A configuration entry with name, title, value, unit, comment and a secret flag, where setting
 * the value and setting the flag each change the other.
 */
package QualaRex;

public class  ConfigItem extends FeedBase{

    // Class properties
    private String name;
    private String title;
    private String value;
    private String unit;
    private boolean secret;
    private String comment;

    public ConfigItem() { }

    /**
     * The key goes into title, not name.
     */
    public ConfigItem(String key, String value) {
        setTitle(key);
        setValue(value);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        // secret is recomputed from the value by StringCodec2.isNullOrEmpty, so each setValue call
        // overrides an earlier setSecret.
        secret = StringCodec2.isNullOrEmpty(value);
    }

    public String getUnit() {
        return unit;
    }

    void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean isSecret() {
        return secret;
    }

    public void setSecret(boolean secret) {
        this.secret = secret;
        // Marking secret blanks the stored value; clearing the flag leaves the value as it is.
        if (secret)
            value = "";
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException {
        return super.clone();
    }

}
