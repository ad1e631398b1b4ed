package ir.cydelor.jahadi.data;

/**
 * Plain holder for one row of the best members list. Every field starts null until set.
 */
public class BestUserItem {
    private String Invite_count;
    private String Level;
    private String Name;
    private String Total_payment;
    private String Date;
    private String Id;

    public BestUserItem() {
    }

    public String getInvite_count() {
        return Invite_count;
    }

    public void setInvite_count(String invite_count) {
        Invite_count = invite_count;
    }

    public String getLevel() {
        return Level;
    }

    public void setLevel(String level) {
        Level = level;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTotal_payment() {
        return Total_payment;
    }

    public void setTotal_payment(String total_payment) {
        Total_payment = total_payment;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }
}
