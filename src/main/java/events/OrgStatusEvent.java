package events;

/**
 * The organization feature was switched on or off on the PBX.
 */
public class OrgStatusEvent {
}
