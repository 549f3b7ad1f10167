package unnamed;

/**
 * EffectTree keeps the last RootNode child as its root.
 */
public class RootNode extends TreeNode {

}
