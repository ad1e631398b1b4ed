package ir.cydelor.jahadi.data;

/**
 * Plain holder for one option of a vote. Every field starts null until set.
 */
public class OptionsItem {
    private String Id;
    private String Text;

    public OptionsItem() {
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }
}
