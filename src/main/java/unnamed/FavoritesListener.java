package unnamed;

/**
 * Callbacks for one effect being added to or removed from the favourites.
 */
public interface FavoritesListener {
    public void onFavoriteAdded(Effect2 item);
    public void onFavoriteRemoved(Effect2 item);
}
