/*
 * Builds tree nodes for a picker and searches a tree cached as JSON in the page cache by node
 * name. The root has id 0 and an empty parent, and the search skips it, so searching for the
 * root's text never selects it. Record nodes take their id and name from the record, under the
 * given parent.
 */
package kd.tsc.tsirm.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;

/**
 * 树形选择：根节点、记录的节点，按名称搜索页面缓存中的树
 */
public final class TscTreeUtils {

    private static final String ROOT_ID = "0";

    private static final String DEFAULT_TREE_KEY = "treeview";

    private TscTreeUtils() {
    }

    public static TreeNode renderRoot() {
        return new TreeNode("", ROOT_ID, ResManager.loadKDString("全部", "TscTreeUtils_0", "tsc-tsirm-common"));
    }

    /**
     * 记录的节点：id 与名称
     */
    public static TreeNode getTreeNode(DynamicObject record, String parentId) {
        return new TreeNode(parentId, record.getString("id"), record.getString("name"));
    }

    /**
     * 在页面缓存中以树控件 key（没有时为 treeview）存下的树里，聚焦第一个名称含该文本的节点；没有时提示
     */
    public static void searchTalentTree(String searchText, IFormView view, IPageCache pageCache, String treeKey) {
        String key = treeKey == null ? DEFAULT_TREE_KEY : treeKey;
        // Expects the whole tree serialised as one TreeNode under the key; nothing cached means
        // nothing found.
        String treeJson = pageCache.get(key);
        List<TreeNode> found = new ArrayList<>();
        if (treeJson != null) {
            collect(SerializationUtils.fromJsonString(treeJson, TreeNode.class), searchText, found);
        }
        if (found.isEmpty()) {
            // Locale.ROOT keeps formatting independent of the server locale; the search text is
            // placed into the localised message.
            view.showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("没有找到“%s”。",
                    "TscTreeUtils_1", "tsc-tsirm-common"), searchText));
            return;
        }
        // Collect visits a parent before its children, so with children Java Dev then Java QA,
        // searching Java focuses Java Dev.
        TreeView treeView = view.getControl(key);
        treeView.focusNode(found.get(0));
    }

    private static void collect(TreeNode node, String searchText, List<TreeNode> found) {
        // Case-sensitive substring match; a node without text never matches.
        if (!ROOT_ID.equals(node.getId()) && node.getText() != null && node.getText().contains(searchText)) {
            found.add(node);
        }
        node.getChildren().forEach(child -> collect(child, searchText, found));
    }
}
