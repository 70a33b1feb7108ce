package android.b.b.a;

import android.view.View;

/**
 * Stand-in for the data-binding compiler's generated callback OnClickListener (named in this tree
 * only in obfuscated form): a click listener that hands the click to its binding with the number
 * of the click source.
 */
public final class a_2 implements View.OnClickListener {

    /** The binding side of the callback (Listener): a(sourceId, view) runs the bound click. */
    public interface a_3 {
        void a(int sourceId, View view);
    }

    private final a_3 listener;
    private final int sourceId;

    public a_2(a_3 listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        listener.a(sourceId, view);
    }
}
