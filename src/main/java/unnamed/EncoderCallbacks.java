/*
 * Callbacks EncoderHandler runs on the encoder thread for message codes 1 to 4.
 */
package unnamed;

public interface EncoderCallbacks {
    void onPrepare();

    void onDrain();

    void onStop();

    void onRelease();
}
