package journeymap.client.model.block;

/**
 * Flags set on a {@link BlockMD}.
 */
public enum BlockFlag {
    /** Deriving the block's colour failed; it is shown in its material's colour. */
    Error
}
