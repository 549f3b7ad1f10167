/*
 * Effect tree that indexes the children of its group nodes by id so effects and properties can be
 * looked up directly. indexChildren must run once the children are attached; before that every
 * lookup returns null and getRoot is null.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class EffectTree extends TreeNode implements EffectLookup {

    private RootNode root;

    private final Map<String, TreeNode> textureNodes;
    private final Map<String, TreeNode> parameterNodes;
    private final Map<String, TreeNode> shapeNodes;

    public EffectTree() {
        textureNodes = new HashMap<>();
        parameterNodes = new HashMap<>();
        shapeNodes = new HashMap<>();
    }

    /**
     * Scans direct children only; repeated calls add to the maps without clearing them, and if
     * several RootNode children exist the last one wins.
     */
    public void indexChildren() {
        for (TreeNode node : getChildren()) {
            if (node instanceof ShapeGroup) {
                indexInto(node, shapeNodes);
            } else if (node instanceof TextureGroup) {
                indexInto(node, textureNodes);
            } else if (node instanceof ParameterGroup) {
                indexInto(node, parameterNodes);
            } else if (node instanceof RootNode) {
                root = (RootNode) node;
            }
        }
    }

    private void indexInto(TreeNode parentNode, Map<String, TreeNode> map) {
        for (TreeNode child : parentNode.getChildren()) {
            // A duplicate id overwrites the earlier entry, so the later child is the one found.
            map.put(child.getId(), child);
        }
    }

    public RootNode getRoot() {
        return root;
    }

    /**
     * Returns null for unknown ids; a shape child that is not an EffectNode makes the cast throw.
     */
    @Override
    public EffectNode findEffect(String id) {
        return (EffectNode) shapeNodes.get(id);
    }

    @Override
    public EffectProperty findProperty(String id) {
        // Looks only in texture groups; returns null for unknown ids, and a non-EffectProperty
        // child makes the cast throw.
        return (EffectProperty) textureNodes.get(id);
    }

    @Override
    public EffectLookup asLookup() {
        return this;
    }
}
