package unnamed;

/**
 * Mesh kind constants; high_normal is the only one.
 */
public enum MeshKind {
	  high_normal
}
