package unnamed;

/**
 * Callbacks for one effect becoming selected or deselected.
 */
public interface SelectionListener {
    public void onEffectSelected(Effect2 item);
    public void onEffectDeselected(Effect2 item);
}
