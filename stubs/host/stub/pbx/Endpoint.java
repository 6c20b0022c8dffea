package stub.pbx;

/**
 * Stand-in for a SIP endpoint registered to the stand-in PBX: the app's own SDK client, or a
 * simulated phone (see {@link Phone}). The PBX tells it what happens to the calls it is part of;
 * this one lets it all be (the end of a number nobody has: it never rings).
 */
public class Endpoint {
    private final String number;

    public Endpoint(String number) {
        this.number = number;
    }

    /** The number this endpoint answers for: an extension number or an outside number. */
    public String number() {
        return number;
    }

    /** A new call is offered to this endpoint: it rings. */
    public void offered(PbxCall call) {
    }

    /**
     * The call changed state, seen from this endpoint.
     *
     * @param state {@link PbxCall#RINGING}, {@link PbxCall#TALKING} or {@link PbxCall#ENDED}
     * @param code  the SIP status code that came with the change (180, 200, 486, ...)
     */
    public void changed(PbxCall call, int state, int code) {
    }

    /** The other party put the call on hold (true) or took it off hold (false). */
    public void held(PbxCall call, boolean hold) {
    }
}
