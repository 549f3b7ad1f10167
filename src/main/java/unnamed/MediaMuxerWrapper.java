/*
 * Buffers encoded samples per track in memory and writes them to an MP4 MediaMuxer only when every
 * track has stopped. Encoders register tracks with addTrack, start the muxer through startIfReady
 * once the expected count is reached, then append samples to their ChunkList; each finish call
 * counts a stopped track, and the last one replays all chunks into the muxer, stops it if anything
 * was written, and releases it. One fence per expected track, grouped in taskGroup, is signalled
 * when that track first receives data.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MediaMuxerWrapper {
    /**
     * Counts addTrack calls and picks the next fence from trackTasks, so fences follow
     * registration order, not muxer track index.
     */
    private int addedTracks;
    private MediaMuxer muxer;
    private volatile boolean started;
    /**
     * Also counts addTrack calls; the muxer starts when it reaches trackCount.
     */
    private int startedTracks;
    private int stoppedTracks;
    private int trackCount;
    private List<Fence> trackTasks;
    private Map<Integer, ChunkList> trackMap;
    private FenceGroup taskGroup;

    public static class ChunkList {
        /**
         * 1 MiB per chunk; a sample that cannot fit even in a fresh chunk together with its header
         * makes Chunk.write throw.
         */
        int maxChunkSize;
        private List<Chunk> chunks;
        private Fence hasDataFence;
        private boolean hasData;

        public ChunkList(Fence hasDataFence) {
            maxChunkSize = 1048576;
            chunks = new ArrayList<Chunk>();

            this.hasDataFence = hasDataFence;
            hasData = false;
        }

        public synchronized void writeSample(ByteBuffer sample, MediaCodec.BufferInfo info) {
            if (chunks.isEmpty()) {
                chunks.add(new Chunk(maxChunkSize));
            }

            Chunk writableChunk = chunks.get(chunks.size() - 1);
            // A full chunk is sealed with an end marker and a new one started, so earlier chunks
            // are never written again.
            if (!writableChunk.hasRoom(info)) {
                writableChunk.markEnd();
                chunks.add(new Chunk(maxChunkSize));
                writableChunk = chunks.get(chunks.size() - 1);
            }

            if (writableChunk.write(sample, info) != 0) {
                // The track's fence is signalled once, on its first non-empty sample.
                if (hasDataFence != null && !hasData) {
                    hasData = true;
                    hasDataFence.signal();
                }
            }
        }
    }

    static class Chunk {
        private ByteBuffer buffer;

        public Chunk(int size) {
            // Headers are written and read back in the same native byte order.
            buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
            buffer.position(0);
        }

        /**
         * pts takes 8 bytes and flags and size 4 each, matching the reads in finish.
         */
        public int write(ByteBuffer sample, MediaCodec.BufferInfo info) {
            buffer.putLong(info.presentationTimeUs);
            buffer.putInt(info.flags);
            buffer.putInt(info.size);
            int written = info.size;

            try {
                sample.position(info.offset);
                sample.limit(info.offset + info.size);
                buffer.put(sample);
            } catch (BufferOverflowException overflow) {
                throw new RuntimeException("chunk buffer overflow, srcRemaining: " + sample.remaining() + ", dstRemaining: " + buffer.remaining());
            }

            return written;
        }

        /**
         * Keeps room for this sample's 16-byte header and a 16-byte end marker: with 1000 bytes
         * left, a 968-byte sample does not fit, since 1000 > 1000 is false.
         */
        public boolean hasRoom(MediaCodec.BufferInfo info) {
            return buffer.remaining() > info.size + 32;
        }

        /**
         * The newest chunk is never sealed; its unwritten bytes are still zero from allocation and
         * read back as the end marker.
         */
        public void markEnd() {
            buffer.putLong(0);
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.position(0);
        }

        public ByteBuffer getBuffer() {
            return buffer;
        }
    }

    public MediaMuxerWrapper(File file, int tracks) {
        int ii;
        trackTasks = new ArrayList<Fence>();
        taskGroup = new FenceGroup();
        trackMap = new HashMap<Integer, ChunkList>();
        try {
            started = false;
            muxer = new MediaMuxer(file.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            trackCount = tracks;
            addedTracks = 0;
            for (ii = 0; ii < trackCount; ii++) {
                Fence task = new BlockingFence("TrackHaveData: id= " + ii);
                trackTasks.add(task);
                taskGroup.addFence(task);
            }
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    public synchronized int addTrack(MediaFormat format) {
        startedTracks++;

        Integer index = muxer.addTrack(format);

        // Each track gets its own ChunkList tied to the next unused fence.
        trackMap.put(index, new ChunkList(trackTasks.get(addedTracks)));
        addedTracks++;

        return index;
    }

    public synchronized void startIfReady(int trackIndex) {
        // Starts the muxer when the last expected track registers; MediaMuxer accepts no new
        // tracks after start.
        if (startedTracks == trackCount) {
            muxer.start();
            started = true;
        }
    }

    public ChunkList getTrackBuffer(int index) {
        return trackMap.get(index);
    }

    public synchronized void finish() {
        // Until every track was added the muxer has not started and takes no sample; a last stop
        // then only releases it.
        if (!started) {
            if (++stoppedTracks == trackCount) {
                releaseMuxer();
            }
            return;
        }

        // finish is reached once per encoder stop; only the call that completes the count writes
        // everything out.
        stoppedTracks++;
        if (stoppedTracks == trackCount && muxer != null) {
            // Tracks are replayed one after another, each in chunk order.
            Object[] indexes = trackMap.keySet().toArray();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean written = false;

            int length = indexes.length;
            for (int i = 0; i < length; i++) {
                Integer trackNumber = (Integer) indexes[i];
                ChunkList chunks = trackMap.get(trackNumber);
                Iterator<Chunk> iterator = chunks.chunks.iterator();

                while (iterator.hasNext()) {
                    Chunk chunk = iterator.next();
                    int limit;
                    ByteBuffer chunkBuffer = chunk.getBuffer();
                    int offset = 0;

                    // Each sample is stored as a 16-byte header (pts, flags, size) followed by its data;
                    // an all-zero header marks the end of the chunk.
                    while (true) {
                        chunkBuffer.position(offset);
                        limit = offset + 16;
                        chunkBuffer.limit(limit);
                        info.presentationTimeUs = chunkBuffer.getLong();
                        info.flags = chunkBuffer.getInt();
                        info.size = chunkBuffer.getInt();
                        if (info.presentationTimeUs == 0 && info.flags == 0 && info.size == 0) {
                            break;
                        }

                        offset = limit;
                        info.offset = offset;
                        chunkBuffer.position(info.offset);
                        chunkBuffer.limit(info.offset + info.size);
                        muxer.writeSampleData(trackNumber, chunkBuffer, info);
                        // Advances past header and data: a 100-byte sample whose header starts at
                        // 0 has data from 16 to 116, and the next header starts at 116.
                        offset = limit + info.size;
                        written = true;
                    }
                }
            }

            // stop is called only if at least one sample went in.
            if (written) {
                muxer.stop();
            }

            releaseMuxer();
        }
    }

    /**
     * Sets muxer to null, so repeated calls and a later finish write nothing.
     */
    public void releaseMuxer() {
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
    }

    public Fence getDoneTask() {
        return taskGroup;
    }
}
