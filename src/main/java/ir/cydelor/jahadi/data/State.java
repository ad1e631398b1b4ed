package ir.cydelor.jahadi.data;

/**
 * Plain holder for one state (province) row. Every field starts null until set.
 */
public class State {
    private String State_id;
    private String State_name;

    public State() {
    }

    public String getState_id() {
        return State_id;
    }

    public void setState_id(String state_id) {
        State_id = state_id;
    }

    public String getState_name() {
        return State_name;
    }

    public void setState_name(String state_name) {
        State_name = state_name;
    }
}
