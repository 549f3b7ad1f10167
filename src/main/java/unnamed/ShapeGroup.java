/*
 * Empty tree node type that adds nothing to TreeNode.
 */
package unnamed;

public class ShapeGroup extends TreeNode {

}
