package unnamed;

/**
 * Callbacks for one effect being added to or removed from the favourites.
 */
public interface FavoritesListener {
    public void onFavoriteAdded(FaceEffect item);
    public void onFavoriteRemoved(FaceEffect item);
}
