package journeymap.api.v2.client.event;

import journeymap.api.v2.common.event.impl.CommonEvent;

/**
 * Fired on the client when mapping of a dimension starts or stops.
 */
public class MappingEvent extends CommonEvent {
    public enum Stage {
        MAPPING_STARTED,
        MAPPING_STOPPED
    }

    private final Stage stage;
    /**
     * The dimension whose mapping started or stopped.
     */
    private final int dimension;

    public MappingEvent(Stage stage, int dimension) {
        // Passes false, so this event cannot be cancelled.
        super(false);
        this.stage = stage;
        this.dimension = dimension;
    }

    public Stage getStage() {
        return stage;
    }

    public int getDimension() {
        return dimension;
    }
}
