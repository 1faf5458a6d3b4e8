package journeymap.api.v2.server;

/**
 * The server API handed to server plugins.
 */
public interface IServerAPI {
}
