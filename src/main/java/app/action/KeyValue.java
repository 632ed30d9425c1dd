package app.action;

/**
 * Class for representing a key/value item
 */
public class KeyValue {

    /**
     * Public mutable fields; either may be null, and there is no equals, so instances compare by
     * identity.
     */
    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
