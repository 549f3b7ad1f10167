/*
 * Owns a looper thread for one encoder and turns drain, stop and release requests into handler
 * messages 2, 3 and 4 that run the matching callbacks on that thread. The constructor starts the
 * thread and waits under lock until its handler exists; releasing quits the looper, after which
 * the thread clears its state.
 */
package unnamed;

import android.os.Looper;
import android.util.Log;

public class BaseEncoderWrapper implements EncoderCallbacks, Runnable {
    final private Object lock = new Object();
    protected BaseEncoderCore encoder;
    private boolean ready;
    private boolean running;
    protected volatile EncoderHandler handler;

    public BaseEncoderWrapper(BaseEncoderCore encoder) {
        this.encoder = encoder;
        synchronized (this.lock) {
            if (running) {
                Log.w("BaseEncoderWrapper", "BaseEncoderWrapper thread already running");
            } else {
                running = true;
                new Thread(this, "BaseEncoderWrapper").start();
                // Interrupts are swallowed and waiting continues, so the constructor returns only
                // once run has published the handler.
                while (!ready) {
                    try {
                        this.lock.wait();
                    } catch (InterruptedException interruptedException) { }
                }
            }
        }
    }

    protected EncoderHandler createHandler() {
        return new EncoderHandler(this);
    }

    @Override
    public void run() {
        // The looper must exist before the handler is created so the handler binds to this thread.
        Looper.prepare();
        synchronized (this.lock) {
            handler = createHandler();
            ready = true;
            this.lock.notify();
        }

        Looper.loop();
        Log.i("BaseEncoderWrapper", "BaseEncoderWrapper thread exiting");
        synchronized (this.lock) {
            ready = running = false;
            handler = null;
        }
    }

    public Fence stop(boolean blocking) {
        return handler.send(3, blocking);
    }

    public Fence release(boolean blocking) {
        return handler.send(4, blocking);
    }

    public boolean isReady() {
        synchronized (this.lock) {
            return ready;
        }
    }

    public void drain() {
        // Drain requests are dropped unless the looper thread is ready.
        if (isReady()) {
            handler.send(2, false);
        }
    }

    @Override
    public void onPrepare(){}
    @Override
    public void onDrain() {
        encoder.drainEncoder(false);
    }

    @Override
    public void onStop() {
        encoder.signalEndOfStream();
        // End of stream is queued first so the blocking drain sees the codec's final buffer before
        // the codec is stopped.
        encoder.drainEncoder(true);
        encoder.stopEncoder();
    }

    @Override
    public void onRelease() {
        encoder.releaseEncoder();
        encoder = null;
    }
}
