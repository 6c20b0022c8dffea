package event;

/**
 * The route button of a list row was tapped: the row position and the route type of
 * the list.
 */
public class RouteEvent {
    private final int position;
    private final int type;

    public RouteEvent(int position, int type) {
        this.position = position;
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }
}
