/*
 * Stand-in for Cling's org.fourthline.cling.model.state.StateVariableValue (Cling isn't served):
 * the value of one evented state variable.
 */
package org.fourthline.cling.model.state;

public class StateVariableValue {
    private final String name;
    private final String value;

    public StateVariableValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
