/*
 * Builds fixed sample lists for four row types: dashboard, reminder, invited-user and report
 * items. Each method runs a loop from 1 and derives the date, amount and, where present, id text
 * from the loop index. It then uses a switch on the index to set the per-row text and icon. Every
 * call returns a new ArrayList, and each row's position in the list is its loop index minus one.
 * In every method that sets an icon, a given title string is paired with the same icon escape.
 */
package ir.cydelor.jahadi.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Generate dummy data provided from this class to help in testing UI designs
 */
public class DataGenerator {

    /**
     * Returns nine DashboardItems. Only indices 1, 2 and 6 have a description, so
     * DashboardItemAdapter shows both its placeholder text and real descriptions.
     */
    public List<DashboardItem> dashboardItem() {
        List<DashboardItem> items = new ArrayList<>();

        // Starting at 1 rather than 0 keeps the division 100 / i below from dividing by zero.
        for (int i = 1; i <= 9; i++) {
            DashboardItem model = new DashboardItem();
            // The index is appended to a fixed prefix, so the values run from one ending in 11 for
            // i = 1 to one ending in 19 for i = 9.
            model.setDate("1400/5/1" + i);
            // The two products are summed as ints before the currency word is concatenated,
            // because + groups left to right: for i = 2 this gives 200 + 2000 = 2200 followed by
            // the word.
            model.setAmount(100 * i + 1000 * i + "تومان");
            // Integer division drops the fraction, so i = 3 gives 33 + 3000 = 3033 and i = 7 gives
            // 14 + 7000 = 7014; all nine ids are distinct.
            model.setId(String.valueOf(100 / i + i * 1000));

            // Every index from 1 to 9 has a case, so no item is left without a title, status,
            // type, description or icon. Indices 3, 5, 7 and 9 repeat the title and icon of index
            // 1.
            switch (i) {
                case 1:
                    model.setTitle("کمک به خرید منزل");
                    model.setStatus("پرداخت شده");
                    model.setType("نقدی");
                    model.setDescription("این کمک در روز دوشنبه ثبت گردیده است");
                    model.setIcon("\uf015");
                    break;
                case 2:
                    model.setTitle("کمک به کودکان بی سرپرست");
                    model.setStatus("پرداخت شده");
                    model.setType("غیر نقدی");
                    model.setIcon("\uf1ae");
                    model.setDescription("این کمک به حساب خیریه واریز شده است و پس از طی مراحل مورد نیاز در اختیار کودکان قرار خواهد گرفت");

                    break;
                case 3:
                    model.setTitle("کمک به خرید منزل");
                    model.setStatus("پرداخت نشده");
                    model.setType("نقدی");
                    // An empty description here makes the dashboard row show its placeholder text
                    // instead.
                    model.setDescription("");
                    model.setIcon("\uf015");
                    break;
                case 4:
                    model.setTitle("کمک به خرید کتاب");
                    model.setStatus("پرداخت شده");
                    model.setType(" غیر نقدی");
                    model.setDescription("");
                    model.setIcon("\uf5db");
                    break;
                case 5:
                    model.setTitle("کمک به خرید منزل");
                    model.setStatus("پرداخت شده");
                    model.setType("نقدی");
                    model.setDescription("");
                    model.setIcon("\uf015");
                    break;
                case 6:
                    model.setTitle("کمک به کودکان بی سرپرست");
                    model.setStatus("پرداخت شده");
                    model.setType("غیر نقدی");
                    model.setIcon("\uf1ae");
                    model.setDescription("این کمک به حساب خیریه واریز شده است و پس از طی مراحل مورد نیاز در اختیار کودکان قرار خواهد گرفت");
                    break;
                case 7:
                    model.setTitle("کمک به خرید منزل");
                    model.setStatus("پرداخت نشده");
                    model.setType("نقدی");
                    model.setDescription("");
                    model.setIcon("\uf015");
                    break;
                case 8:
                    model.setTitle("کمک به خرید کتاب");
                    model.setStatus("پرداخت شده");
                    model.setType(" غیر نقدی");
                    model.setDescription("");
                    model.setIcon("\uf5db");
                    break;
                case 9:
                    model.setTitle("کمک به خرید منزل");
                    model.setStatus("پرداخت شده");
                    model.setType("نقدی");
                    model.setDescription("");
                    model.setIcon("\uf015");
                    break;
            }


            items.add(model);
        }
        return items;

    }


    /**
     * Returns nine ReminderItems that use the same date and amount derivation as dashboardItem,
     * with only a category and icon chosen per index. The categories and icons follow the same
     * sequence as the dashboard titles.
     */
    public List<ReminderItem> reminderItem() {
        List<ReminderItem> items = new ArrayList<>();

        for (int i = 1; i <= 9; i++) {
            ReminderItem model = new ReminderItem();
            model.setDate("1400/5/1" + i);
            model.setAmount(100 * i + 1000 * i + "تومان");

            switch (i) {
                case 1:
                    model.setCategory("کمک به خرید منزل");
                    model.setIcon("\uf015");
                    break;
                case 2:
                    model.setCategory("کمک به کودکان بی سرپرست");
                    model.setIcon("\uf1ae");
                    break;
                case 3:
                    model.setCategory("کمک به خرید منزل");
                    model.setIcon("\uf015");
                    break;
                case 4:
                    model.setCategory("کمک به خرید کتاب");
                    model.setIcon("\uf5db");
                    break;
                case 5:
                    model.setCategory("کمک به خرید منزل");
                    model.setIcon("\uf015");
                    break;
                case 6:
                    model.setCategory("کمک به کودکان بی سرپرست");
                    model.setIcon("\uf1ae");
                    break;
                case 7:
                    model.setCategory("کمک به خرید منزل");
                    model.setIcon("\uf015");
                    break;
                case 8:
                    model.setCategory("کمک به خرید کتاب");
                    model.setIcon("\uf5db");
                    break;
                case 9:
                    model.setCategory("کمک به خرید منزل");
                    model.setIcon("\uf015");
                    break;
            }

            items.add(model);
        }
        return items;

    }

    /**
     * Returns five InvitedItems. The user level is the index itself as a string, so levels run
     * from 1 to 5 in list order. Total amounts follow the same formula as the other lists, from
     * 1100 for i = 1 to 5500 for i = 5.
     */
    public List<InvitedItem> invitedItems() {
        List<InvitedItem> items = new ArrayList<>();

        for (int i = 1; i <= 5; i++) {
            InvitedItem model = new InvitedItem();

            model.setDate("1400/5/1" + i);
            model.setTotalAmount(100 * i + 1000 * i + "تومان");
            model.setUserLevel(String.valueOf(i));

            // Each of the five indices has its own sample name, so no item is left without one.
            switch (i) {
                case 1:
                    model.setUserName("محمد محمدی");
                    break;
                case 2:
                    model.setUserName("محمد علوی");
                    break;
                case 3:
                    model.setUserName("علی علوی");
                    break;
                case 4:
                    model.setUserName("علی محمدی");
                    break;
                case 5:
                    model.setUserName("رضا رضایی");
                    break;
            }

            items.add(model);
        }
        return items;
    }

    /**
     * Returns seven ReportItems. The id formula matches dashboardItem, giving 1100 for i = 1
     * through 7014 for i = 7, and each case sets a user name as well as the dashboard-style
     * fields.
     */
    public List<ReportItem> reportItems() {
        List<ReportItem> items = new ArrayList<>();

        for (int i = 1; i <= 7; i++) {
            ReportItem model = new ReportItem();
            model.setDate("1400/5/1" + i);
            model.setAmount(100 * i + 1000 * i + "تومان");
            model.setId(String.valueOf(100 / i + i * 1000));

            switch (i) {
                case 1:
                    model.setUserName("محمد محمدی");
                    model.setTitle("کمک به خرید منزل");
                    model.setStatus("پرداخت شده");
                    model.setType("نقدی");
                    model.setDescription("این کمک به حساب خیریه واریز شده است و پس از طی مراحل مورد نیاز در اختیار فرد مورد نظر قرار خواهد گرفت.");
                    model.setIcon("\uf015");
                    break;
                case 2:
                    // The same anonymous-donor name string is reused in cases 2 and 5.
                    model.setUserName("ناشناس");
                    model.setTitle("کمک به خرید کتاب");
                    model.setStatus("پرداخت شده");
                    model.setType("نقدی");
                    model.setIcon("\uf5db");
                    model.setDescription("در روز دوشنبه ثبت گردید.");
                    break;
                case 3:
                    model.setUserName("رضا رضایی");
                    model.setTitle("کمک به خرید جهیزیه");
                    model.setStatus("پرداخت شده");
                    model.setType("نقدی");
                    model.setDescription("");
                    // This title appears only in the report list and has its own icon escape.
                    model.setIcon("\uf4b8");
                    break;
                case 4:
                    model.setUserName("علی علوی");
                    model.setTitle("کمک به خرید منزل");
                    model.setStatus("پرداخت شده");
                    model.setType("نقدی");
                    model.setDescription("");
                    model.setIcon("\uf015");
                    break;
                case 5:
                    model.setUserName("ناشناس");
                    model.setTitle("کمک به خرید منزل");
                    model.setStatus("پرداخت نشده");
                    model.setType("غیر نقدی");
                    model.setDescription("");
                    model.setIcon("\uf015");
                    break;
                case 6:
                    model.setUserName("علی محمدی");
                    model.setTitle("کمک به خرید کتاب");
                    model.setStatus("پرداخت شده");
                    model.setType(" غیر نقدی");
                    model.setDescription("");
                    model.setIcon("\uf5db");
                    break;
                case 7:
                    model.setUserName("محمد علوی");
                    model.setTitle("کمک به کودکان بی سرپرست");
                    model.setStatus("پرداخت شده");
                    model.setType("غیر نقدی");
                    model.setDescription("");
                    model.setIcon("\uf1ae");
                    break;
            }

            items.add(model);
        }
        return items;

    }

}
