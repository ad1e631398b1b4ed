package ir.cydelor.jahadi.data;

/**
 * Plain holder for one message of a support ticket. Every field starts null until set.
 */
public class SupportTable {
    private String Date;
    private String Message;
    private String Seen;
    private String Sender;

    public SupportTable() {
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getSeen() {
        return Seen;
    }

    public void setSeen(String seen) {
        Seen = seen;
    }

    public String getSender() {
        return Sender;
    }

    public void setSender(String sender) {
        Sender = sender;
    }
}
