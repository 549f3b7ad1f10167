/*
 * Empty tree node type that adds no fields or behavior to TreeNode.
 */
package unnamed;

public class AnimationNode extends TreeNode {

}
