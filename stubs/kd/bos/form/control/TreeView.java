// Stand-in for the host platform: a tree control; it keeps its nodes, the focused node and its
// node click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {
    public final List<TreeNode> nodes = new ArrayList<>();
    public TreeNode focusedNode;
    private final List<TreeNodeClickListener> listeners = new ArrayList<>();

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    public void focusNode(TreeNode node) {
        focusedNode = node;
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        listeners.add(listener);
    }

    /** The user clicks the node of that id. */
    public void clickNode(String nodeId) {
        new ArrayList<>(listeners).forEach(l -> l.treeNodeClick(new TreeNodeEvent(this, nodeId)));
    }
}
