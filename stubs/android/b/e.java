package android.b;

/**
 * Stand-in for the data-binding runtime's DataBindingComponent (android.databinding, which this
 * tree names only in obfuscated form): the component that the bindings hand to each other. It
 * carries no adapters here, since no binding asks one of it.
 */
public interface e {
}
