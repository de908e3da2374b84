/*
 * Callbacks handed to Core: persisting settings, reporting state changes together with whether a
 * new authentication result exists, label detection, network busy changes and the usability id.
 */
package com.torroren.core;

public interface IDelegate {
    enum State {
        /**
         * Codes start at 0 here, unlike Core's enums, so fromInteger(0) yields Initializing and
         * anything outside 0 to 6 yields null.
         */
        Initializing(0),
        FindingLabel(1),
        Authenticating(2),
        AuthenticationCompleted(3),
        NetworkError(4),
        UpdateRequired(5),
        Error(6);

        private int intVal;

        private State(int intVal) {
            this.intVal = intVal;
        }

        public int getIntegerValue() {
            return this.intVal;
        }

        public static State fromInteger(int n) {
            State[] authenticationStates = values();
            for (State state : authenticationStates) {
                if (state.getIntegerValue() == n) {
                    return state;
                }
            }

            return null;
        }
    }

    void writeSettings(String settings);

    void stateChanged(IDelegate.State newState, boolean newAuthenticationResult);

    void labelDetected();

    void networkBusyStateChanged(boolean isBusy);

    void setUsabilityId(long id);
}
