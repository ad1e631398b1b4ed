/*
 * Runs a three-step form in which a user offers help and then sends it to the server through
 * ApiService. Step 1 picks one of three kinds, stored in chosenType. Step 2 picks categories
 * loaded from the local database and, for kind "2", a delivery method, a date and possibly a
 * state, city and address. Step 3 shows the amount and description fields, and the next tap calls
 * addHelp. The step counter is the state that nextStep's listener advances and rolls back after a
 * failed check, and addHelp and setToken call each other so that a token error fetches a new token
 * and sends again.
 */
package ir.cydelor.jahadi.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;
import ir.cydelor.jahadi.ApiService;
import ir.cydelor.jahadi.DataBaseOpenHelper;
import ir.cydelor.jahadi.Functions;
import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.SharedPreferencesManager;
import ir.cydelor.jahadi.data.Category;
import ir.cydelor.jahadi.data.City;
import ir.cydelor.jahadi.data.State;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends AppCompatActivity {


    /**
     * Views shared by all listeners; time_picked shows the chosen delivery date, and show_currency
     * echoes the amount as formatted currency while it is typed.
     */
    TextView cashBtn,nonCashBtn,service_btn,nextStep,level1Ans,level2Ans,level2Description,time_picker_btn,level1Title,level2Title,time_picked,icBack,show_currency;
    /**
     * "0" means no kind has been picked yet; the three kind buttons set "1", "2" or "3", and the
     * value is copied into type when step 2 opens.
     */
    String chosenType="0";
    ProgressBar progressBar;
    RadioButton by_me,by_charity;
    EditText description,amount;
    Functions functions;
    /**
     * 1 = choose kind, 2 = category and delivery, 3 = amount and description. Each nextStep tap
     * increments it, a failed step-2 check puts it back to 2, and a submit attempt leaves it at 3
     * so the next tap submits again.
     */
    int step=1;
    LinearLayout step1,step2,step3,answer,delivery_type,user_state_ll,user_address_ll,user_city_ll;
    Spinner categorySpinParent,categorySpin,userState,userCity;
    EditText userAddress;
    List<Category> categoryList;
    /**
     * A one-element array whose slot 0 holds the sub-categories of the currently selected parent;
     * it is replaced on every parent selection and read by addHelp to turn a sub-spinner position
     * into an id.
     */
    List<Category> subCategoryList[];
    DataBaseOpenHelper helper;
    List<State> stateList;
    /**
     * Slot 0 holds the cities of the currently selected state, in the same order as the city
     * spinner minus its prompt entry.
     */
    List<City> cityList[];
    SharedPreferencesManager manager;
    String[] days;
    /**
     * send_time stays "0" until a date is picked, then holds the year, month and day digits joined
     * with no separators; type is set only when step 2 opens.
     */
    String type,send_time="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or those calls find
        // nothing.
        setContentView(R.layout.activity_help);
        // manager class
        manager=new SharedPreferencesManager(this);
        helper =new DataBaseOpenHelper(this);
        functions=new Functions();
        // views
        show_currency=findViewById(R.id.show_currency);
        progressBar=findViewById(R.id.progress_bar);
        icBack=findViewById(R.id.back_ic);
        time_picked=findViewById(R.id.time_picked);
        cashBtn=findViewById(R.id.cash_btn);
        nonCashBtn=findViewById(R.id.non_cash_btn);
        service_btn=findViewById(R.id.service_btn);
        nextStep=findViewById(R.id.next_step_btn);
        level1Ans=findViewById(R.id.level1_ans);
        level2Ans=findViewById(R.id.level2_ans);
        level2Description=findViewById(R.id.level2_ans_description);
        level1Title=findViewById(R.id.tv1);
        level2Title=findViewById(R.id.tv2);
        time_picker_btn=findViewById(R.id.time_picker_btn);
        categorySpinParent=findViewById(R.id.cat_spin);
        categorySpin=findViewById(R.id.sub_cat_spin);
        userState=findViewById(R.id.user_state);
        userCity=findViewById(R.id.user_city);
        userAddress=findViewById(R.id.user_address);
        amount=findViewById(R.id.amount);
        description=findViewById(R.id.description);
        step1=findViewById(R.id.level1);
        step2=findViewById(R.id.level2);
        step3=findViewById(R.id.level3);
        answer=findViewById(R.id.answer);
        delivery_type=findViewById(R.id.delivery_type);
        user_state_ll=findViewById(R.id.user_state_ll);
        user_city_ll=findViewById(R.id.user_city_ll);
        user_address_ll=findViewById(R.id.ll_user_address);
        by_me=findViewById(R.id.by_me);
        by_charity=findViewById(R.id.by_charity);
        // Starting layout: only step 1 is visible, every delivery and date control is hidden, and
        // the gray background marks nextStep as not yet usable.
        step1.setVisibility(View.VISIBLE);
        step2.setVisibility(View.GONE);
        step3.setVisibility(View.GONE);
        answer.setVisibility(View.GONE);
        delivery_type.setVisibility(View.GONE);
        categorySpin.setVisibility(View.GONE);
        user_address_ll.setVisibility(View.GONE);
        user_city_ll.setVisibility(View.GONE);
        user_state_ll.setVisibility(View.GONE);
        time_picker_btn.setVisibility(View.GONE);
        time_picked.setVisibility(View.GONE);
        nextStep.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.gray_rec,null));
        // onClicks
        // back button => dashboard
        icBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dashboard without calling finish, unlike the back key handler at the
                // end of the class, which also closes this screen.
                startActivity(new Intent(HelpActivity.this,DashboardActivity.class));
            }
        });
        // how to help ?
        cashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.dark_green_rec_btn,null));
                nextStep.setClickable(true);
                service_btn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.light_green_border,null));
                nonCashBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.light_green_border,null));
                cashBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.light_green_rec,null));
                chosenType="1";
            }
        });
        // non cash kind of help
        nonCashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.dark_green_rec_btn,null));
                nextStep.setClickable(true);
                service_btn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.light_green_border,null));
                cashBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.light_green_border,null));
                nonCashBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.light_green_rec,null));
                chosenType="2";
            }
        });
        service_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.dark_green_rec_btn,null));
                nextStep.setClickable(true);
                cashBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.light_green_border,null));
                nonCashBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.light_green_border,null));
                service_btn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.light_green_rec,null));
                chosenType="3";
            }
        });
        // Delivering it yourself needs only a date, so the address, city and state rows are
        // hidden. The date label is hidden as well, but send_time keeps any date picked earlier.
        by_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user_address_ll.setVisibility(View.GONE);
                user_city_ll.setVisibility(View.GONE);
                user_state_ll.setVisibility(View.GONE);
                time_picked.setVisibility(View.GONE);
                time_picker_btn.setVisibility(View.VISIBLE);
            }
        });

        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit re-reads the whole field; a valid number is shown through getCurrency
                // followed by the currency word, and anything else clears the echo.
                if(Functions.isValidNumber(amount.getText().toString()))
                    show_currency.setText(Functions.getCurrency(amount.getText().toString())+" تومان ");
                else
                    show_currency.setText("");
            }
        });

        by_charity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // States are reloaded from the database on every tap of this radio button, and
                // both spinners and their listeners are rebuilt from scratch.
                stateList=helper.getStateTable();
                // One extra slot so that index 0 holds the prompt and state k of the list sits at
                // spinner position k + 1.
                String[] stateName=new String[stateList.size()+1];
                // cityList and cityName are one-element holders so the listener below can swap in
                // a new city list and name array for each state.
                cityList = new List[]{new ArrayList<City>()};
                final String[][] cityName= new String[1][1];
                stateName[0]="انتخاب استان";
                for(int i=0;i<stateList.size();i++)
                {
                    stateName[i+1]=stateList.get(i).getState_name();
                }
                functions.spinFont(stateName,userState,HelpActivity.this);
                // Before any state is chosen, the city spinner is filled with the cities of the
                // first state in the list.
                cityList[0] =helper.getCityTableByStateId(stateList.get(0).getState_id());
                cityName[0]=new String[cityList[0].size()+1];
                cityName[0][0]="انتخاب شهر";
                for(int i=0;i<cityList[0].size();i++)
                {
                    cityName[0][i+1]=cityList[0].get(i).getCity_name();
                }
                functions.spinFont(cityName[0],userCity,HelpActivity.this);
                userState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Spinner position i maps to stateList.get(i - 1). Choosing position 3,
                        // for example, loads the cities of stateList.get(2). Position 0, the
                        // prompt, falls back to the first state's cities, just as the initial fill
                        // does.
                        if(i!=0) {
                            cityList[0] =helper.getCityTableByStateId(stateList.get(i - 1).getState_id());
                            cityName[0]=new String[cityList[0].size()+1];
                            cityName[0][0]="انتخاب شهر";
                            for(int c=0;c<cityList[0].size();c++)
                            {
                                cityName[0][c+1]=cityList[0].get(c).getCity_name();
                            }
                        }
                        else {
                            cityList[0] =helper.getCityTableByStateId(stateList.get(i).getState_id());
                            cityName[0]=new String[cityList[0].size()+1];
                            cityName[0][0]="انتخاب شهر";
                            for(int c=0;c<cityList[0].size();c++)
                            {
                                cityName[0][c+1]=cityList[0].get(c).getCity_name();
                            }
                        }
                        // The city spinner gets the new names after every state selection, so its
                        // entries always belong to the state shown.
                        functions.spinFont(cityName[0],userCity,HelpActivity.this);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                userCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Re-applies the chosen position with animation; the selected index is
                        // what step 3's check and addHelp read.
                        userCity.setSelection(i,true);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // The address rows and the date button become visible only after the spinners
                // above are filled.
                user_address_ll.setVisibility(View.VISIBLE);
                user_city_ll.setVisibility(View.VISIBLE);
                user_state_ll.setVisibility(View.VISIBLE);
                time_picker_btn.setVisibility(View.VISIBLE);
            }
        });

        // opening persian picker
        time_picker_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a Persian calendar picker shown as a bottom sheet, with its year range
                // limited by setMinYear and setMaxYear; the result comes back through the listener
                // below.
                PersianDatePickerDialog datePicker = new PersianDatePickerDialog(HelpActivity.this)
                        .setPositiveButtonString("تایید")
                        .setNegativeButton("لغو")
                        .setTodayButton("امروز")
                        .setTodayButtonVisible(true)
                        .setMinYear(1401)
                        .setMaxYear(1499)
                        .setMaxMonth(12)
                        .setMaxDay(31)
                        .setInitDate(-1, -2, -3)
                        .setTypeFace(Typeface.DEFAULT)
                        .setPickerBackgroundColor(getResources().getColor(R.color.dark_green))
                        .setActionTextColor(getResources().getColor(R.color.dark_green))
                        .setActionTextColorResource(R.color.dark_green)
                        .setTitleType(2)
                        .setShowInBottomSheet(true)
                        .setListener(new PersianPickerListener() {
                            @Override
                            public void onDateSelected(PersianPickerDate persianPickerDate) {
                                String day,month,year;
                                // Day and month are padded to two digits so send_time always has a
                                // fixed width. For example, day 7 of month 11 gives "11" and "07",
                                // and send_time becomes the year followed by "1107".
                                if(persianPickerDate.getPersianDay()<10)
                                    day="0"+String.valueOf(persianPickerDate.getPersianDay());
                                else
                                    day=String.valueOf(persianPickerDate.getPersianDay());
                                if(persianPickerDate.getPersianMonth()<10)
                                    month="0"+String.valueOf(persianPickerDate.getPersianMonth());
                                else
                                    month=String.valueOf(persianPickerDate.getPersianMonth());
                                year=String.valueOf(persianPickerDate.getPersianYear());
                                time_picked.setText("زمان تحویل:"+year+"/"+month+"/"+day);
                                time_picked.setVisibility(View.VISIBLE);
                                send_time=year+month+day;
                            }

                            @Override
                            public void onDismissed() {
                                // Closing the picker hides the date label but does not reset
                                // send_time, so a date picked earlier still counts toward step 3's
                                // check.
                                time_picked.setVisibility(View.GONE);
                            }
                        });

                datePicker.show();
            }
        });
        // next step (or send help)
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter is raised first, and the branches below act on the new value: 2
                // shows category choice, 3 checks it and shows the final fields, and anything
                // higher submits.
                step++;
                if(step==2) {
                    // level 1
                    step1.setVisibility(View.GONE);
                    step3.setVisibility(View.GONE);
                    answer.setVisibility(View.VISIBLE);
                    // nextStep only becomes clickable through the three kind buttons, so
                    // chosenType is "1", "2" or "3" on the first tap. Only kind "2" shows the
                    // delivery-type row and the date button.
                    if (chosenType.equalsIgnoreCase("1")) {
                        level1Ans.setText("نوع کمک : نقدی");
                        type = "1";
                        // setSpinner refills the category spinners for the chosen kind and
                        // installs their selection listeners.
                        setSpinner(type);
                        delivery_type.setVisibility(View.GONE);
                    } else if (chosenType.equalsIgnoreCase("2")) {
                        level1Ans.setText("نوع کمک :غیرنقدی");
                        type = "2";
                        setSpinner(type);
                        time_picker_btn.setVisibility(View.VISIBLE);
                        delivery_type.setVisibility(View.VISIBLE);
                    } else if (chosenType.equalsIgnoreCase("3")) {
                        level1Ans.setText("نوع کمک :انجام خدمات");
                        type = "3";
                        setSpinner(type);
                        delivery_type.setVisibility(View.GONE);
                    }
                    step2.setVisibility(View.VISIBLE);
                }else if(step==3){
                    // Checks run in order, and the first failure shows a toast, sets step back to
                    // 2 and returns, so the next tap repeats these checks. The order is:
                    // sub-category when its spinner is shown for kind 2, then parent category,
                    // then the date for kind 2, then state and city when kind 2 is delivered by
                    // charity.
                    if(type.equalsIgnoreCase("2")&&categorySpin.getVisibility()==View.VISIBLE&&categorySpin.getSelectedItemPosition()==0)
                    {
                        Toast.makeText(HelpActivity.this,"دسته بندی انتخاب نشده است!",Toast.LENGTH_SHORT).show();
                        step=2;
                        return;
                    }
                    else if(categorySpinParent.getSelectedItemPosition()==0)
                    {
                        Toast.makeText(HelpActivity.this,"دسته بندی انتخاب نشده است!",Toast.LENGTH_SHORT).show();
                        step=2;
                        return;
                    }
                    else if(type.equalsIgnoreCase("2")&&send_time=="0")
                    {
                        Toast.makeText(HelpActivity.this,"زمان تحویل انتخاب نشده است!",Toast.LENGTH_SHORT).show();
                        step=2;
                        return;
                    }
                    else if(type.equalsIgnoreCase("2")&&by_charity.isChecked()&&userState.getSelectedItemPosition()<1)
                    {
                        Toast.makeText(HelpActivity.this,"لطفا استان خود را انتخاب کنید",Toast.LENGTH_SHORT).show();
                        step=2;
                        return;
                    }
                    else if(type.equalsIgnoreCase("2")&&by_charity.isChecked()&&userCity.getSelectedItemPosition()<1)
                    {
                        Toast.makeText(HelpActivity.this,"لطفا شهر خود را انتخاب کنید",Toast.LENGTH_SHORT).show();
                        step=2;
                        return;
                    }
                    // All checks passed, so step 2 is replaced by step 3 while the summary stays
                    // on screen.
                    step1.setVisibility(View.GONE);
                    step2.setVisibility(View.GONE);
                    answer.setVisibility(View.VISIBLE);
                    step3.setVisibility(View.VISIBLE);
                    // The button label depends on the kind; kind "1" gets a payment label because
                    // its successful submit opens a payment URL. The description field is made
                    // visible for kinds "1" and "2".
                    if(type.equalsIgnoreCase("2")) {
                        description.setVisibility(View.VISIBLE);
                        nextStep.setText("ثبت");
                    }else if(type.equalsIgnoreCase("1")) {
                        description.setVisibility(View.VISIBLE);
                        nextStep.setText("پرداخت");
                    }else if(type.equalsIgnoreCase("3")) {
                        nextStep.setText("ثبت");
                    }
                    level2Description.setVisibility(View.VISIBLE);
                    level2Ans.setVisibility(View.VISIBLE);
                    // The summary shows the parent category title; the spinner position is shifted
                    // by one to skip the prompt entry.
                    if(categorySpinParent.getSelectedItemPosition()>0)
                        level2Ans.setText("دسته بندی :"+categoryList.get(categorySpinParent.getSelectedItemPosition()-1).getTitle());
                    level2Title.setVisibility(View.VISIBLE);
                }else {
                    // Any tap past step 3 submits. step is held at 3 so that a tap after a
                    // rejected amount calls addHelp again instead of counting further.
                    addHelp();
                    step=3;
                }
            }
        });
        // After setOnClickListener, which makes the view clickable again.
        nextStep.setClickable(false);
    }
    /**
     * Loads the top-level categories of the given kind, fills the parent spinner with a prompt at
     * index 0, hides the sub-category spinner, and installs listeners that load sub-categories
     * whenever a parent is chosen. It runs each time step 2 opens, and categoryList and
     * subCategoryList stay in use by step 3 and addHelp.
     */
    void setSpinner(String type)
    {
        // getting all parent categories in this type
        categoryList=helper.getCategoryByType(type);
        String[] catName=new String[categoryList.size()+1];
        // The sub-category holder starts empty for the new kind, and slot 0 is replaced on each
        // parent selection.
        subCategoryList=new List[]{new ArrayList<Category>()};
        final String[][] subCatName= new String[1][1];
        catName[0]="انتخاب دسته بندی اصلی";
        // If the kind has no categories, the spinner holds only the prompt, so step 3's parent
        // check can never pass.
        if(categoryList.size()>0) {
            for (int i = 0; i < categoryList.size(); i++) {
                // adding all parent categories to show in spinner
                catName[i + 1] = categoryList.get(i).getTitle();
            }
        }
        functions.spinFont(catName,categorySpinParent,HelpActivity.this);
        categorySpin.setVisibility(View.GONE);
        // selection listeners
        categorySpinParent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The sub spinner is hidden first and shown again only if the new parent turns out
                // to have children.
                categorySpin.setVisibility(View.GONE);
                categorySpinParent.setSelection(i, true);
                // A real parent at position i maps to categoryList.get(i - 1). Its description is
                // shown, and its children are fetched by parent id. When there are none, the sub
                // spinner stays hidden and addHelp sends the parent's id.
                if(i!=0) {
                    level2Description.setVisibility(View.VISIBLE);
                    level2Description.setText("توضیحات دسته بندی :"+categoryList.get(categorySpinParent.getSelectedItemPosition()-1).getText());
                    // getting sub categories from each parent
                    subCategoryList[0]=helper.getCategoryByParent(categoryList.get(i-1).getId());
                    if(subCategoryList[0].size()>0) {
                        subCatName[0] = new String[subCategoryList[0].size() + 1];
                        subCatName[0][0] = "انتخاب دسته بندی";
                        for (int s = 0; s < subCategoryList[0].size(); s++) {
                            subCatName[0][s + 1] = subCategoryList[0].get(s).getTitle();
                        }
                        categorySpin.setVisibility(View.VISIBLE);
                        functions.spinFont(subCatName[0],categorySpin,HelpActivity.this);
                    }else {
                        categorySpin.setVisibility(View.GONE);
                    }
                }else {
                    level2Description.setVisibility(View.GONE);
                    categorySpin.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        categorySpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A real sub-category shows its own description. The prompt falls back to the
                // parent's description, or hides the text when no parent is chosen either.
                categorySpin.setSelection(i, true);
                if(i!=0) {
                    level2Description.setVisibility(View.VISIBLE);
                    level2Description.setText("توضیحات دسته بندی :"+subCategoryList[0].get(categorySpin.getSelectedItemPosition()-1).getText());
                }else {
                    if(categorySpinParent.getSelectedItemPosition()>0) {
                        level2Description.setVisibility(View.VISIBLE);
                        level2Description.setText("توضیحات دسته بندی :" + categoryList.get(categorySpinParent.getSelectedItemPosition() - 1).getText());
                    }else
                        level2Description.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    // Getting token from API
    private void setToken(String job){
        // Requests a new token. On success it is saved through the manager, and if job is "add"
        // addHelp runs again, so a submit that failed on an expired token is repeated. Token error
        // codes call setToken again with the same job, which repeats until another result comes
        // back.
        ApiService.getToken(this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean success, String message, String errorCode, String token) {
                if(success)
                {// saving token to preference
                    manager.setToken(token);
                    if(job.equalsIgnoreCase("add"))
                        addHelp();
                }
                else
                {
                    // Codes "1" and "0" end the app. The token codes request a token again, and
                    // any other failure shows the message.
                    if(errorCode.equalsIgnoreCase("1")||errorCode.equalsIgnoreCase("0"))
                    {
                        Functions.showToast(HelpActivity.this,message);
                        Functions.exitApplication(HelpActivity.this,4000);
                    }
                    else if(errorCode.equalsIgnoreCase("0003")||errorCode.equalsIgnoreCase("0004")) { //there is any error with token : just re generate it
                        setToken(job);
                    }
                    else {
                        Functions.showToast(HelpActivity.this,message);
                    }
                }
            }
        });
    }
    // Sending data to add Help
    private void addHelp()
    {
        // The amount is checked in order: empty, then not a valid number, then outside 1000 to
        // 50,000,000 inclusive. For example, "999" and "50000001" are rejected and "1000" is
        // accepted. A rejection returns before the progress bar is shown, so nextStep stays
        // clickable for another try.
        if(amount.getText().toString().equalsIgnoreCase(""))
        {
            Toast.makeText(HelpActivity.this,"لطفا مبلغ را وارد کنید!",Toast.LENGTH_SHORT).show();
            return;
        }
        else if(!Functions.isValidNumber(amount.getText().toString().trim()))
        {
            Toast.makeText(HelpActivity.this,"مبلغ وارد شده نادرست است!",Toast.LENGTH_SHORT).show();
            return;
        }else if(Integer.parseInt(amount.getText().toString().trim())<1000||Integer.parseInt(amount.getText().toString().trim())>50000000)
        {
            Toast.makeText(HelpActivity.this,"مبلغ وارد شده نادرست است!",Toast.LENGTH_SHORT).show();
            return;
        }
        // progress bar show
        progressBar.setVisibility(View.VISIBLE);
        // No second tap sends the help again while this one is on its way.
        nextStep.setClickable(false);
        // These defaults are what the server receives for state, city and address unless the help
        // is kind "2" delivered by charity.
        String delivery,state_id="0",city_id="0",address="";
        // 1 = deliver by myself , 2 = deliver by charity
        if(type.equalsIgnoreCase("2")) {
            if (by_me.isChecked())
                delivery = "1";
            else {
                // Both positions are shifted by one to skip the placeholders. Step 3 has checked
                // that a real state and city are selected.
                state_id = stateList.get(userState.getSelectedItemPosition()-1).getState_id();
                city_id = cityList[0].get(userCity.getSelectedItemPosition()-1).getCity_id();
                address = userAddress.getText().toString();
                delivery = "2";
            }
        }else {
            delivery="0";
        }
        // Step 3 only opens with a real parent selected, so the position minus one is a valid
        // index into categoryList.
        String parentCatId=categoryList.get(categorySpinParent.getSelectedItemPosition()-1).getId();
        String catId;
        // The sub-category id is used only when its spinner is shown and a real entry is chosen;
        // otherwise the parent id is sent. For example, sub position 1 sends
        // subCategoryList[0].get(0).getId().
        if(categorySpin.getVisibility()==View.VISIBLE&&categorySpin.getSelectedItemPosition()>0)
           catId=subCategoryList[0].get(categorySpin.getSelectedItemPosition()-1).getId();
        else
            catId=parentCatId;
        // The user id comes from the preferences manager, and the amount and description are sent
        // as typed. The callback hides the progress bar and makes nextStep clickable again before
        // it branches on the result.
        ApiService.getUserAddHelp(this, manager.getUserId(), amount.getText().toString(), type, catId, description.getText().toString(), "0", "0", delivery, send_time,state_id,city_id,address, new ApiService.OnUserAddHelpReceived() {
            @Override
            public void onReceived(boolean success, String message, String errorCode, String problem_id,String payment_url) {
                progressBar.setVisibility(View.GONE);
                nextStep.setClickable(true);
                if(success)
                {
                        // Kind "1" opens the returned payment URL in an external viewer and, after
                        // a 20000 ms delay on this thread's Handler, opens the dashboard and
                        // closes this screen. The other kinds confirm with a toast and go straight
                        // to the dashboard.
                        if (type == "1") {
                            // it's an online help , so we navigate to online help handler
                            try {
                                // start a activity based on payment URL
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payment_url));
                                startActivity(intent);
                                // after 20 seconds , we open Dashboard activity
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(new Intent(HelpActivity.this, DashboardActivity.class));
                                        finish();
                                    }
                                }, 20000);
                            }catch (ActivityNotFoundException e)
                            {
                                // No installed app can open the payment URL; the user stays on
                                // this screen with nextStep clickable again.
                                Toast.makeText(HelpActivity.this,"مرورگری برای اجرای این درخواست یافت نشد",Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(HelpActivity.this, "کمک شما با موفقیت ثبت شد", Toast.LENGTH_LONG).show();
                            // it's an offline help , so we just navigate to Dashboard
                            startActivity(new Intent(HelpActivity.this, DashboardActivity.class));
                            finish();
                        }

                }
                else
                {
                    // step stays at 3 so the next tap resubmits. Codes "1" and "0" show the
                    // message and close the app after 4000 ms. "0301" and "0103" clear the stored
                    // user id and open the login screen. "0003" and "0004" fetch a new token,
                    // which sends the help again. Any other code shows only the message.
                    step=3;
                    if(errorCode.equalsIgnoreCase("1")||errorCode.equalsIgnoreCase("0"))
                    {
                        Functions.showToast(HelpActivity.this,message);
                        Functions.exitApplication(HelpActivity.this,4000);
                    }
                    else if(errorCode.equalsIgnoreCase("0301")||errorCode.equalsIgnoreCase("0103"))
                    {
                        Functions.showToast(HelpActivity.this,message);
                        manager.setUserId("");
                        startActivity(new Intent(HelpActivity.this,LoginActivity.class));
                        finish();
                    }
                    else if(errorCode.equalsIgnoreCase("0003")||errorCode.equalsIgnoreCase("0004"))// token expired
                    {
                        // setToken with "add" calls addHelp once the new token is saved, which
                        // checks the form again and sends it again.
                        setToken("add");
                    }
                    else
                    {
                        Functions.showToast(HelpActivity.this,message);
                    }
                }
            }
        });
    }
    // onBackPressed event
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses open the dashboard and close this screen, and returning true stops the
        // default back handling; other keys go to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    startActivity(new Intent(HelpActivity.this,DashboardActivity.class));
                    finish();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
