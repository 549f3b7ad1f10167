/*
 * A looper handler that maps message codes 1 to 4 onto the prepare, drain, stop and release
 * callbacks of a weakly held owner. A blocking send attaches a fence to the message and returns
 * it, to be signalled after the callback runs; code 4 also quits this thread's looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class EncoderHandler extends Handler {
    protected WeakReference<EncoderCallbacks> owner;

    public EncoderHandler(EncoderCallbacks callbacks) {
        this.owner = new WeakReference<EncoderCallbacks>(callbacks);
    }

    private String messageName(int what) {
        switch (what) {
            case 1:
                return "MSG_START_ENCODER";

            case 2:
                return "MSG_DRAIN_ENCODER";

            case 3:
                return "MSG_STOP_ENCODER";

            case 4:
                return "MSG_RELEASE_ENCODER";

            default:
                return "MSG_UNKNOWN";
        }
    }

    private Message buildMessage(int what, boolean waitForProcessing) {
        Message m;

        BlockingFence response = null;
        if (waitForProcessing) {
            // Only blocking sends get a fence; otherwise obj stays null and send returns null.
            response = new BlockingFence("EncoderHandler: msg=" + messageName(what));
        }

        m = obtainMessage(what);
        m.obj = response;
        return m;
    }

    public Fence send(int what, boolean blocking) {
        Message m = buildMessage(what, blocking);
        Fence result = (Fence)m.obj;
        sendMessage(m);
        return result;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        Object obj = msg.obj;

        EncoderCallbacks encoder = owner.get();
        // If the owner was collected the message is ignored: no callback, no fence signal and no
        // looper quit.
        if (encoder != null) {
            switch (what) {
                case 1:
                    encoder.onPrepare();
                    break;

                case 2:
                    encoder.onDrain();
                    break;

                case 3:
                    encoder.onStop();
                    break;

                case 4:
                    encoder.onRelease();
                    break;


                default:
                    // Unknown codes throw on the looper thread.
                    throw new RuntimeException("Unhandled msg what=" + messageName(what));
            }

            // Signalled only after the callback returns, so a waiter sees its work finished.
            if (obj != null) {
                ((Fence) obj).signal();
            }

            if (what == 4) {
                Looper.myLooper().quit();
            }
        }
    }
}
