/*
 * Lists eleven call states, from Null to ThreeCall, whose trailing comments give ordinal values
 * zero through ten.
 */
package app.call2;

public enum CallState {
    Null,               // = 0
    Ring,               // = 1
    CallWaitingRing,    // = 2
    Calling,            // = 3
    SingleCall,         // = 4
    CallWaiting,        // = 5
    CallTransfer,       // = 6
    MultiPartyRing,     // = 7
    MultiPartyCall,     // = 8
    CallFlip,           // = 9
    ThreeCall  // = 10
}
