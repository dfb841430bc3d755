package unnamed;

/**
 * Listener type that RadioGroupFocused.setFocusLostListener takes. Nothing in the app sets one,
 * and the group keeps none, so it declares no call.
 */
public interface FocusLostListener {
}
