/*
 * Plain holder for a city's id, name and state id, all kept as strings; the empty constructor and
 * getter/setter pairs let code create it first and fill the fields afterwards.
 */
package ir.cydelor.jahadi.data;

public class City {
    private String City_id;
    private String City_name;
    private String State_id;

    public City() {
    }


    public String getCity_id() {
        return City_id;
    }

    public void setCity_id(String city_id) {
        City_id = city_id;
    }

    public String getCity_name() {
        return City_name;
    }

    public void setCity_name(String city_name) {
        City_name = city_name;
    }

    public String getState_id() {
        return State_id;
    }

    public void setState_id(String state_id) {
        State_id = state_id;
    }
}
