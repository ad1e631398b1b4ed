package ir.cydelor.jahadi.data;

/**
 * Plain holder for one family (people) row. Every field starts null until set.
 */
public class ListPeopleItem {
    private String Address;
    private String City;
    private String Gender;
    private String Have_disability;
    private String Have_just_woman;
    private String Have_no_parent;
    private String Have_student;
    private String Id;
    private String Mobile;
    private String NationalCode;
    private String Phone;
    private String Postal;
    private String State;
    private String Status;
    private String UserName;

    public ListPeopleItem() {
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getHave_disability() {
        return Have_disability;
    }

    public void setHave_disability(String have_disability) {
        Have_disability = have_disability;
    }

    public String getHave_just_woman() {
        return Have_just_woman;
    }

    public void setHave_just_woman(String have_just_woman) {
        Have_just_woman = have_just_woman;
    }

    public String getHave_no_parent() {
        return Have_no_parent;
    }

    public void setHave_no_parent(String have_no_parent) {
        Have_no_parent = have_no_parent;
    }

    public String getHave_student() {
        return Have_student;
    }

    public void setHave_student(String have_student) {
        Have_student = have_student;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getNationalCode() {
        return NationalCode;
    }

    public void setNationalCode(String nationalCode) {
        NationalCode = nationalCode;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getPostal() {
        return Postal;
    }

    public void setPostal(String postal) {
        Postal = postal;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }
}
