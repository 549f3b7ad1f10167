package unnamed;

/**
 * The camera quad JSMaskSingleton can hold for the scripts; nothing sets one.
 */
public class CameraSquare {
}
