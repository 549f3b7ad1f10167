/*
 * Tree node carrying a key and a string value, both set independently.
 */
package unnamed;

public class PropertyBinding extends TreeNode {

    private String key;
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
