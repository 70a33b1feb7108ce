/*
 * Builds a vertical, scrollable column of row views from the children of a root node, creating
 * each node's view holder from a configured class when the node has none. Set the style, holder
 * class and listener before getView, since getView and addNode read them when they build rows.
 * addNode updates the model and, when the parent's view already exists, adds the new row to it at
 * once. A tap toggles the node's expanded flag first and only then calls the listener, which is
 * read at tap time, so a listener set later still applies to existing rows.
 */
package com.hospital.webrtcclient.common.tree;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Shows a tree of nodes as a scrolling column. A tap on a node opens or closes it and is passed
 * to the click listener.
 */
public class TreeView {
    private final Context context;
    private final TreeNode root;
    /**
     * Zero means no theme wrapper is applied.
     */
    private int style;
    private Class<? extends TreeNode.TreeNodeViewHolder> viewHolderClass;
    private TreeNode.TreeNodeClickListener listener;
    /**
     * Null until getView runs; addNode checks it so root children added earlier only appear when
     * getView builds the column.
     */
    private LinearLayout rootView;

    public TreeView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    /** The theme style the nodes' container is built with. */
    public void setDefaultStyle(int style) {
        this.style = style;
    }

    /** The holder for nodes that were given none; it needs a constructor taking a Context. */
    public void setViewHolderClass(Class<? extends TreeNode.TreeNodeViewHolder> viewHolderClass) {
        this.viewHolderClass = viewHolderClass;
    }

    public void setOnNodeClickListener(TreeNode.TreeNodeClickListener listener) {
        this.listener = listener;
    }

    public View getView() {
        // Only the scroll view gets the themed context; the column and the rows use the plain one.
        NestedScrollView scroll = new NestedScrollView(style != 0 ? new ContextThemeWrapper(context, style) : context);
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rootView);
        // Iterates the root's current children, so every call builds a fresh column and replaces
        // rootView.
        for (TreeNode child : root.getChildren()) {
            rootView.addView(nodeView(child));
        }
        return scroll;
    }

    public void addNode(TreeNode parent, TreeNode child) {
        parent.addChild(child);
        if (parent == root) {
            if (rootView != null) {
                rootView.addView(nodeView(child));
            }
        } else if (parent.getViewHolder() != null) {
            parent.getViewHolder().getChildrenView().addView(nodeView(child));
        }
    }

    private View nodeView(final TreeNode node) {
        if (node.getViewHolder() == null) {
            try {
                // A null holder class makes getConstructor throw, which is caught below and
                // wrapped, so every failure surfaces as IllegalStateException.
                node.setAdapter(viewHolderClass.getConstructor(Context.class).newInstance(context));
            } catch (Exception e) {
                throw new IllegalStateException("no view holder for tree node", e);
            }
        }
        View view = node.getViewHolder().getView();
        // The holder's view must be a LinearLayout or this cast throws; with two or more children
        // only the first child takes taps, otherwise the whole view does.
        View row = ((LinearLayout) view).getChildCount() > 1 ? ((LinearLayout) view).getChildAt(0) : view;
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                node.setNodeExpanded(!node.isExpanded());
                if (listener != null) {
                    listener.onNodeClick(node, node.getData());
                }
            }
        });
        return view;
    }
}
