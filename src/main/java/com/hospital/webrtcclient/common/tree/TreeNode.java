/*
 * Models a department tree in memory and builds its views lazily. Each node owns its children
 * list, and addChild sets the child's parent link. setAdapter ties a node and its view holder both
 * ways, and the holder's getView builds the node's row plus a box for its children on the first
 * call. setNodeExpanded keeps the expanded flag and that box's visibility in step. The selected,
 * disabled, favorite and contact fields carry per-person state for the pickers built on the tree.
 */
package com.hospital.webrtcclient.common.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hospital.webrtcclient.contact.model.ContactDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a department tree: its data, its children, the view holder that draws it, and the
 * contact and selection state of a person node.
 */
public class TreeNode {
    private final Object data;
    private final List<TreeNode> children = new ArrayList<>();
    /**
     * Null for the root and for any node not yet added through addChild.
     */
    private TreeNode parent;
    private TreeNodeViewHolder viewHolder;
    /**
     * Read when the view is first built. Later changes must go through setNodeExpanded to reach
     * the view.
     */
    private boolean expanded;
    private boolean selected;
    private boolean disabled;
    private boolean favorite;
    private ContactDetail contact;

    public interface TreeNodeClickListener {
        void onNodeClick(TreeNode node, Object value);
    }

    /**
     * Draws one node. Its view is the node's own row (createView) above a box holding the
     * children's views, which shows only while the node is expanded.
     */
    public abstract static class TreeNodeViewHolder<E> {
        protected Context context;
        private TreeNode node;
        /**
         * Built once by getView and reused. Both layouts stay null until then.
         */
        private LinearLayout view;
        private LinearLayout childrenView;

        public TreeNodeViewHolder(Context context) {
            this.context = context;
        }

        public abstract View createView(TreeNode node, E value);

        /** Called when the node opens or closes, e.g. to turn an arrow. */
        public void setExpanded(boolean expanded) {
        }

        @SuppressWarnings("unchecked")
        public View getView() {
            if (view == null) {
                view = new LinearLayout(context);
                view.setOrientation(LinearLayout.VERTICAL);
                View row = createView(node, (E) node.getData());
                if (row != null) {
                    view.addView(row);
                }
                childrenView = new LinearLayout(context);
                childrenView.setOrientation(LinearLayout.VERTICAL);
                // Initial visibility follows the node's expanded flag at the moment of building.
                childrenView.setVisibility(node.expanded ? View.VISIBLE : View.GONE);
                view.addView(childrenView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return view;
        }

        ViewGroup getChildrenView() {
            // Builds the view first if needed, so childrenView is never null here.
            getView();
            return childrenView;
        }
    }

    public TreeNode(Object data) {
        this.data = data;
    }

    /** An invisible, always open node to hang the first level on. */
    public static TreeNode getRoot() {
        // Holds null data and starts expanded, so its first-level children show.
        TreeNode root = new TreeNode(null);
        root.expanded = true;
        return root;
    }

    public TreeNode setAdapter(TreeNodeViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        // Linked both ways so the holder's getView can reach this node.
        viewHolder.node = this;
        return this;
    }

    public TreeNodeViewHolder getViewHolder() {
        return viewHolder;
    }

    void addChild(TreeNode child) {
        child.parent = this;
        children.add(child);
    }

    /** Opens or closes the node and shows or hides its children. */
    void setNodeExpanded(boolean expanded) {
        this.expanded = expanded;
        if (viewHolder != null) {
            // Goes through getChildrenView, which builds the node's view here if it was not built
            // yet.
            viewHolder.getChildrenView().setVisibility(expanded ? View.VISIBLE : View.GONE);
            viewHolder.setExpanded(expanded);
        }
    }

    boolean isExpanded() {
        return expanded;
    }

    public List<TreeNode> getChildren() {
        // Returns the live list, not a copy.
        return children;
    }

    public int getChildCount() {
        return children.size();
    }

    public TreeNode getParent() {
        return parent;
    }

    public Object getData() {
        return data;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public ContactDetail getContact() {
        return contact;
    }

    public void setContact(ContactDetail contact) {
        this.contact = contact;
    }
}
