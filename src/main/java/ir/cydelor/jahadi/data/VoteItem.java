package ir.cydelor.jahadi.data;

import java.util.List;

/**
 * Plain holder for one open vote and its options. Every field starts null until set.
 */
public class VoteItem {
    private String Date;
    private String Id;
    private List<OptionsItem> Option;
    private String Text;
    private String Title;

    public VoteItem() {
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

    public List<OptionsItem> getOption() {
        return Option;
    }

    public void setOption(List<OptionsItem> option) {
        Option = option;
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
