package android.b;

import android.databinding.DataBindingUtil;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the data-binding runtime's ViewDataBinding (android.databinding, which this tree
 * names only in obfuscated form), with the members that the generated bindings call: it maps the
 * views of a bound layout to the binding's slots, binds included layouts, and runs a binding's
 * pending work on the main thread after a rebind is requested.
 *
 * A bound layout marks its views as the binding compiler does: the root carries the tag
 * "layout/NAME_0", a view bound by expression the tag "binding_N" (slot N), a view bound only by id
 * its android:id (slot from the binding's id table), and an included bound layout's root the tag
 * "layout/NAME_0" of its own layout.
 */
public abstract class j {

    private final View root;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private j containingBinding;
    private boolean rebindPending;
    private boolean executing;
    private final Runnable rebind = new Runnable() {
        @Override
        public void run() {
            synchronized (j.this) {
                rebindPending = false;
            }
            // This runs whether or not the root is attached, while the library defers the rebind
            // until the root is attached to a window.
            j.a(j.this);
        }
    };

    /**
     * The component and localFieldCount are dropped, while the library keeps both, the count
     * sizing its observed-field listeners.
     */
    protected j(e bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    /** setVariable: sets the variable of the given id; false when the binding has none such. */
    public abstract boolean a(int variableId, Object variable);

    /** executeBindings: applies what the dirty flags name to the views. */
    protected abstract void b();

    /** hasPendingBindings. */
    public abstract boolean c();

    /**
     * notifyPropertyChanged: no caller registers a property callback on a binding, so there is
     * nobody to tell.
     */
    public void a(int fieldId) {
    }

    /** setRootTag: the root view leads back to its binding. */
    protected void a(View view) {
        view.setTag(this);
    }

    /** setContainedBinding: an included binding's rebinds run with this one's. */
    protected void b(j included) {
        if (included != null) {
            included.containingBinding = this;
        }
    }

    /** requestRebind: runs the pending bindings on the main thread's next turn. */
    protected void e() {
        if (containingBinding != null) {
            containingBinding.e();
            return;
        }
        synchronized (this) {
            if (rebindPending) {
                return;
            }
            rebindPending = true;
        }
        // On API 16 and above the library posts a Choreographer frame callback instead, so its
        // work waits for the next frame rather than the next handler turn.
        mainThread.post(rebind);
    }

    /** executeBindingsOn: runs a binding's pending work now (an included one's with its parent's). */
    protected static void a(j binding) {
        if (binding.executing) {
            binding.e();
            return;
        }
        if (!binding.c()) {
            return;
        }
        binding.executing = true;
        try {
            binding.b();
        } finally {
            binding.executing = false;
        }
    }

    /** mapBindings: the views (and included bindings) of the layout under root, by slot. */
    protected static Object[] a(e bindingComponent, View root, int numBindings, b_2 includes,
            SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        map(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void map(e bindingComponent, View view, Object[] bindings, b_2 includes,
            SparseIntArray viewsWithIds, boolean isRoot) {
        Object tag = view.getTag();
        String name = tag instanceof String ? (String) tag : null;
        int slot = -1;
        if (isRoot && name != null && name.startsWith("layout/")) {
            // A suffix that is not a number throws NumberFormatException here, while the library
            // checks that the suffix is numeric and otherwise leaves the root out of the slots.
            slot = Integer.parseInt(name.substring(name.lastIndexOf('_') + 1));
        } else if (name != null && name.startsWith("binding_")) {
            slot = Integer.parseInt(name.substring("binding_".length()));
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            slot = viewsWithIds.get(view.getId(), -1);
            if (slot >= 0 && bindings[slot] == null) {
                bindings[slot] = view;
            }
            // A view bound by id holds no includes.
            slot = -1;
        }
        if (slot >= 0 && bindings[slot] == null) {
            bindings[slot] = view;
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (includes != null && slot >= 0 && slot < includes.layouts.length
                    && includes.layouts[slot] != null && bindInclude(bindingComponent, child,
                    bindings, includes.layouts[slot], includes.indexes[slot],
                    includes.layoutIds[slot])) {
                continue;
            }
            map(bindingComponent, child, bindings, includes, viewsWithIds, false);
        }
    }

    /** Binds child when its root tag names one of the layouts included at its parent's slot. */
    private static boolean bindInclude(e bindingComponent, View child, Object[] bindings,
            String[] layouts, int[] indexes, int[] layoutIds) {
        Object tag = child.getTag();
        if (!(tag instanceof String) || !((String) tag).startsWith("layout/")) {
            return false;
        }
        String name = (String) tag;
        // Any suffix is accepted and only one child is bound, while the library needs the "_0"
        // root tag and binds all the root views of a merge include together.
        name = name.substring("layout/".length(), name.lastIndexOf('_'));
        for (int k = 0; k < layouts.length; k++) {
            if (layouts[k].equals(name) && bindings[indexes[k]] == null) {
                bindings[indexes[k]] = DataBindingUtil.bind(bindingComponent, child, layoutIds[k]);
                return true;
            }
        }
        return false;
    }

    /**
     * IncludedLayouts: per slot of a bound layout, the layouts that are included directly inside
     * that view, the slots their bindings take and their layout ids.
     */
    public static class b_2 {
        final String[][] layouts;
        final int[][] indexes;
        final int[][] layoutIds;

        public b_2(int numBindings) {
            layouts = new String[numBindings][];
            indexes = new int[numBindings][];
            layoutIds = new int[numBindings][];
        }

        /** setIncludes. */
        public void a(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }
}
