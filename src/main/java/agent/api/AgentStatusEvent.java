package agent.api;

/**
 * The queue agent state of the extension changed.
 */
public class AgentStatusEvent {
}
