package journeymap.client.texture;

import org.jetbrains.annotations.ApiStatus;

/**
 * Ownership handle for one shared overlay image.
 *
 * <p>Closing this handle releases its image once; further closes do nothing. Equal images share
 * one entry, which is cleaned up after its last lease is closed.</p>
 */
@ApiStatus.Internal
public final class SharedOverlayImageLease implements AutoCloseable
{
    private final SharedOverlayImageManager manager;
    private final SharedOverlayImageManager.Entry entry;
    /**
     * Read and written only while holding this lease's monitor.
     */
    private boolean closed;

    /**
     * Only code in this package creates leases.
     */
    SharedOverlayImageLease(SharedOverlayImageManager manager, SharedOverlayImageManager.Entry entry)
    {
        this.manager = manager;
        this.entry = entry;
    }

    /**
     * Returns the image's texture, creating and registering it on the client thread on first use;
     * a failed materialisation is rethrown on every call.
     */
    public MaterializedOverlayImage materialize()
    {
        // The open check and the pin share the monitor with close, so the lease cannot close
        // between them.
        synchronized (this)
        {
            ensureOpen();
            // The pin keeps the entry from being cleaned even if this lease is closed while the
            // client thread builds the texture.
            this.manager.pin(this.entry);
        }
        // The texture is built outside the monitor, so a close from another thread is not held up
        // by the client thread's work.
        try
        {
            return this.manager.materializePinned(this.entry);
        }
        finally
        {
            // The entry is unpinned on failure too, so a failed materialisation never leaves it
            // pinned.
            this.manager.unpin(this.entry);
        }
    }

    /**
     * Marks the materialised image as served by WebMap, so it outlives its last lease until WebMap
     * stops. A no-op without WebMap.
     */
    public synchronized void publishForWebMap()
    {
        // Publishing through a closed lease throws IllegalStateException.
        ensureOpen();
        this.manager.publishForWebMap(this.entry);
    }

    @Override
    public void close()
    {
        synchronized (this)
        {
            if (this.closed)
            {
                return;
            }
            this.closed = true;
        }
        // Runs outside the monitor, and only for the first close, so the entry is released exactly
        // once however many threads close.
        this.manager.release(this.entry);
    }

    /**
     * Callers hold this lease's monitor, as the closed field requires.
     */
    private void ensureOpen()
    {
        if (this.closed)
        {
            throw new IllegalStateException("Shared overlay image lease is closed");
        }
    }
}
