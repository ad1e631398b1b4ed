package ir.cydelor.jahadi.data;

/**
 * Plain holder for one help category; parent is "0" for a top-level one. Every field starts null until set.
 */
public class Category {
    private String Icon;
    private String Id;
    private String Parent;
    private String Text;
    private String Title;
    private String Type;

    public Category() {
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getParent() {
        return Parent;
    }

    public void setParent(String parent) {
        Parent = parent;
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

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }
}
