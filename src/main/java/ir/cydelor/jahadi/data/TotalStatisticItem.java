package ir.cydelor.jahadi.data;

/**
 * Plain holder for one row of the total statistics. Every field starts null until set.
 */
public class TotalStatisticItem {
    private String Help_total;
    private String Icon;
    private String Payment_total;
    private String Title;

    public TotalStatisticItem() {
    }

    public String getHelp_total() {
        return Help_total;
    }

    public void setHelp_total(String help_total) {
        Help_total = help_total;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public String getPayment_total() {
        return Payment_total;
    }

    public void setPayment_total(String payment_total) {
        Payment_total = payment_total;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
