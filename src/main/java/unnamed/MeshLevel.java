package unnamed;

/**
 * Seven mesh level constants, with ordinals in declaration order.
 */
public enum MeshLevel {
	  low_normal,
	  index1,
	  index2,
	  index3,
	  index4,
	  high_normal,
	  high_without_mouth,
}
