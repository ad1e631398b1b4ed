package ir.cydelor.jahadi.data;

/**
 * Plain holder for one support ticket. Every field starts null until set.
 */
public class Ticket {
    private String Date;
    private String Id;
    private String Status;
    private String Text;
    private String Title;

    public Ticket() {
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

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
