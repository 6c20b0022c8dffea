package app.call.event;

/**
 * Handles one kind of call event model (an invite, a SIP state change, a push, a missed call, a
 * conference invite). CallManager.consume hands each model to its handler.
 *
 * @param <T> the model the handler reads
 */
public interface CallStateHandler<T> {

    void handle(T data);
}
