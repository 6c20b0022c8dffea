/*
 * Declares callbacks reporting call changes in terms of InCallModel objects: list-based methods
 * pass a LinkedList of models for grouped events such as connected, dialing, ringing, waiting,
 * held, updated or loaded calls, while single-call events pass one model.
 */
package app.call2;

import com.jaltalin.linkus.model.InCallModel;

import java.util.LinkedList;

public interface InCallListener {

    void onCallsConnected(LinkedList<InCallModel> linkedList);

    void onCallsDialing(LinkedList<InCallModel> linkedList);

    void onCallsRinging(LinkedList<InCallModel> linkedList);

    void onCallsWaiting(LinkedList<InCallModel> linkedList);

    void onIncomingCall(InCallModel inCallModel);

    void onCallsHeld(LinkedList<InCallModel> linkedList);

    /**
     * Takes no argument, the only callback here without one.
     */
    void onCallsCleared();

    void onCallEnded(InCallModel inCallModel);

    void onCallRemoved(InCallModel inCallModel);

    void onCallUpdated(InCallModel inCallModel);

    void onCallsUpdated(LinkedList<InCallModel> linkedList);

    void onCallAnswered(InCallModel inCallModel);

    void onCallVideo(InCallModel inCallModel);

    void onCallMissed(InCallModel inCallModel);

    void onCallsLoaded(LinkedList<InCallModel> linkedList);
}
