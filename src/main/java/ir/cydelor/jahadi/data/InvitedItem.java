package ir.cydelor.jahadi.data;

/**
 * Plain holder for one invited member. Every field starts null until set.
 */
public class InvitedItem {
    private String Date;
    private String Id;
    private String Image_ext;
    private String Image_name;
    private String Invite_count;
    private String TotalAmount;
    private String UserLevel;
    private String UserName;

    public InvitedItem() {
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

    public String getImage_ext() {
        return Image_ext;
    }

    public void setImage_ext(String image_ext) {
        Image_ext = image_ext;
    }

    public String getImage_name() {
        return Image_name;
    }

    public void setImage_name(String image_name) {
        Image_name = image_name;
    }

    public String getInvite_count() {
        return Invite_count;
    }

    public void setInvite_count(String invite_count) {
        Invite_count = invite_count;
    }

    public String getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        TotalAmount = totalAmount;
    }

    public String getUserLevel() {
        return UserLevel;
    }

    public void setUserLevel(String userLevel) {
        UserLevel = userLevel;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }
}
