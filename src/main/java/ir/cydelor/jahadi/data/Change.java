package ir.cydelor.jahadi.data;

/**
 * Plain holder for one change row: a type and the date it last changed on the server. Every field starts null until set.
 */
public class Change {
    private String Date;
    private String Type;

    public Change() {
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }
}
