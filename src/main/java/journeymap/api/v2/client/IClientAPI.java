package journeymap.api.v2.client;

/**
 * The client API handed to client plugins.
 */
public interface IClientAPI {
}
