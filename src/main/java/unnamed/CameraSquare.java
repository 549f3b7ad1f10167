package unnamed;

/**
 * The camera quad JSMaskSingleton can hold for the scripts; nothing sets one yet.
 */
public class CameraSquare {
}
