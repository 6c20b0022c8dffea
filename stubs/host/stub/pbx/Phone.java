package stub.pbx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A simulated phone on the stand-in PBX: an extension that no app is registered as, an outside
 * number reached through a route, or the voicemail of a box. Tries drive it by hand:
 * {@code Pbx.get().phone("1002").answer()}, {@code .hangup()}, {@code .call("1001")}; what happens
 * to it is kept in {@link #events()}. An extension whose data says "answer": "auto" answers by
 * itself after "answer_after_ms".
 */
public final class Phone extends Endpoint {
    private final Pbx pbx;
    private final List<PbxCall> calls = new ArrayList<>();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    Phone(Pbx pbx, String number) {
        super(number);
        this.pbx = pbx;
    }

    /** Places a call from this phone, e.g. to the extension the app is logged in as. */
    public PbxCall call(String to) {
        return pbx.dial(this, to);
    }

    /** Answers the call ringing here; false when none rings. */
    public boolean answer() {
        PbxCall call = find(PbxCall.RINGING, true);
        return call != null && pbx.answer(call, this);
    }

    /** Turns down the call ringing here as busy (486); false when none rings. */
    public boolean reject() {
        PbxCall call = find(PbxCall.RINGING, true);
        return call != null && pbx.hangup(call, this, 486);
    }

    /** Ends this phone's current call (talking, or its own call still ringing); false when idle. */
    public boolean hangup() {
        PbxCall call = current();
        return call != null && pbx.hangup(call, this, 200);
    }

    public boolean hold() {
        PbxCall call = find(PbxCall.TALKING, false);
        return call != null && pbx.hold(call, this, true);
    }

    public boolean unhold() {
        PbxCall call = find(PbxCall.TALKING, false);
        return call != null && pbx.hold(call, this, false);
    }

    /** Blind-transfers the other party of the current call to a number. */
    public boolean transfer(String to) {
        PbxCall call = find(PbxCall.TALKING, false);
        return call != null && pbx.blindTransfer(call, this, to);
    }

    /** "idle", "ringing" (a call rings here), "calling" (its own call rings elsewhere), "talking" or "held". */
    public synchronized String state() {
        PbxCall call = current();
        if (call == null) {
            return "idle";
        }
        if (call.state == PbxCall.RINGING) {
            return call.callee == this ? "ringing" : "calling";
        }
        return call.isHeld() ? "held" : "talking";
    }

    /** The live calls of this phone, oldest first. */
    public synchronized List<PbxCall> calls() {
        return new ArrayList<>(calls);
    }

    /** What happened to this phone, in order: "ringing from 1001", "talking with 1001", "held by 1001", "ended 200", ... */
    public List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Waits up to timeoutMs for {@link #state()} to become the given state. */
    public boolean awaitState(String state, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!state.equals(state())) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    synchronized PbxCall current() {
        for (int i = calls.size() - 1; i >= 0; i--) {
            PbxCall call = calls.get(i);
            if (call.state == PbxCall.TALKING) {
                return call;
            }
        }
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    private synchronized PbxCall find(int state, boolean incoming) {
        for (PbxCall call : calls) {
            if (call.state == state && (!incoming || call.callee == this)) {
                return call;
            }
        }
        return null;
    }

    @Override
    public void offered(PbxCall call) {
        synchronized (this) {
            calls.add(call);
        }
        events.add("ringing from " + call.callerId);
        long delay = pbx.autoAnswerDelay(number());
        if (delay >= 0) {
            pbx.schedule(() -> {
                if (call.state == PbxCall.RINGING && call.callee == this) {
                    pbx.answer(call, this);
                }
            }, delay);
        }
    }

    @Override
    public void changed(PbxCall call, int state, int code) {
        String other = call.otherNumber(this);
        if (state == PbxCall.RINGING) {
            synchronized (this) {
                if (!calls.contains(call)) {
                    calls.add(call);
                }
            }
            events.add("calling " + other);
        } else if (state == PbxCall.TALKING) {
            synchronized (this) {
                if (!calls.contains(call)) {
                    calls.add(call);
                }
            }
            events.add("talking with " + other);
        } else if (state == PbxCall.ENDED) {
            synchronized (this) {
                calls.remove(call);
            }
            events.add("ended " + code);
        }
    }

    @Override
    public void held(PbxCall call, boolean hold) {
        events.add((hold ? "held by " : "resumed by ") + call.otherNumber(this));
    }

    /** A call flipped here: it takes the place of the leg that rang here. */
    void moved(PbxCall leg, PbxCall call) {
        synchronized (this) {
            calls.remove(leg);
            calls.add(call);
        }
        events.add("talking with " + call.otherNumber(this));
    }

    /** DTMF digits the other side of a call sent. */
    public void dtmfReceived(String digits) {
        events.add("dtmf " + digits);
    }

    @Override
    public String toString() {
        return "Phone{" + number() + " " + state() + "}";
    }
}
