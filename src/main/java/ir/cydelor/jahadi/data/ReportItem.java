package ir.cydelor.jahadi.data;

import java.util.List;

/**
 * Plain holder for one row of the total help and payment reports. Every field starts null until set.
 */
public class ReportItem {
    private String Amount;
    private String Date;
    private String Description;
    private String Icon;
    private String Id;
    private List<ReportPicItem> ImageList;
    private List<ListPeopleItem> Peoples;
    private String Status;
    private String Title;
    private String Type;
    private String UserName;

    public ReportItem() {
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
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

    public List<ReportPicItem> getImageList() {
        return ImageList;
    }

    public void setImageList(List<ReportPicItem> imageList) {
        ImageList = imageList;
    }

    public List<ListPeopleItem> getPeoples() {
        return Peoples;
    }

    public void setPeoples(List<ListPeopleItem> peoples) {
        Peoples = peoples;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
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

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }
}
