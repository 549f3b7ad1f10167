/*
 * Preallocated frame holder: preview bytes are copied into a fixed buffer, and tracking fills five
 * FaceResult objects made once.
 */
package unnamed;

/**
 * One frame slot: raw preview bytes plus tracking output for up to five faces.
 */
public class CameraFrame
{
    public byte[] data;
    public int trackResult;
    public FaceResult[] results;
    public boolean locked;
    public int sequence;

    public CameraFrame(int dataSize)
    {
        // The size is fixed here; copyFrame never resizes the buffer.
        data = new byte[dataSize];
        // Created up front, so no slot is ever null.
        results = new FaceResult[5];
        for(int i = 0; i < results.length; ++i)
            results[i] = new FaceResult();
    }

    public void copyFrame(byte[] src, int length)
    {
        // src and data must both hold at least length bytes.
        System.arraycopy(src, 0, data, 0, length);
    }

    public void release() {
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }


}
