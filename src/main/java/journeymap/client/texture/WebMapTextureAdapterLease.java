package journeymap.client.texture;

import java.util.Objects;

import net.minecraft.util.ResourceLocation;

import org.jetbrains.annotations.ApiStatus;

/**
 * Ownership handle for an adapted overlay texture shared with WebMap.
 *
 * <p>Closing this handle releases its cache entry once; further closes do nothing.</p>
 */
@ApiStatus.Internal
public final class WebMapTextureAdapterLease implements AutoCloseable {
    private final WebMapTextureAdapterCache manager;
    private final WebMapTextureAdapterCache.Entry entry;
    private final ResourceLocation location;
    /**
     * Read and written only while holding this lease's monitor.
     */
    private boolean closed;

    /**
     * Only location is null-checked; manager and entry are stored as given.
     */
    WebMapTextureAdapterLease(WebMapTextureAdapterCache manager, WebMapTextureAdapterCache.Entry entry, ResourceLocation location) {
        this.manager = manager;
        this.entry = entry;
        this.location = Objects.requireNonNull(location, "location");
    }

    /**
     * Returns the underlying Minecraft texture location for the watched cache entry.
     */
    public synchronized ResourceLocation location() {
        ensureOpen();
        return this.location;
    }

    /**
     * Publishes the watched cache entry for WebMap and returns its texture location.
     */
    public synchronized ResourceLocation publishForWebMap() {
        ensureOpen();
        this.manager.publishForWebMap(this.entry);
        return this.location;
    }

    @Override
    public void close() {
        synchronized (this) {
            if (this.closed) {
                return;
            }
            this.closed = true;
        }
        // Runs outside the monitor, and only for the first close, so the entry is released exactly
        // once however many threads close.
        this.manager.release(this.entry);
    }

    /**
     * Callers hold this monitor, so closed cannot change between this check and their use of the
     * entry.
     */
    private void ensureOpen() {
        if (this.closed) {
            throw new IllegalStateException("Webmap texture adapter lease is closed");
        }
    }
}
