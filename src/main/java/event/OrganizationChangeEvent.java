package event;

/**
 * The organization tree changed.
 */
public class OrganizationChangeEvent {
}
