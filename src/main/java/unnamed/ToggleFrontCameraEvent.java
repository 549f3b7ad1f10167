package unnamed;

/**
 * Posted when the camera switch button is pressed.
 */
public class ToggleFrontCameraEvent {
}
