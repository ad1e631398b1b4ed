/*
 * Shows the signed-in user's profile screen with three tabs: an editable info form, a paged
 * history list and a paged list of invited users with counters. Each tab loads its data through an
 * ApiService callback, and one RecyclerView is shared by the history and invited tabs. The active
 * tab's adapter and scroll listener replace the other's, and the page counters and the loading
 * flag track paging. Every failed call sorts its response code the same way: "1"/"0" exits,
 * "0301"/"0103" clears the user id and opens LoginActivity, and "0003"/"0004" refreshes the token
 * through setToken and reruns the call named by a job string. A new photo goes through a
 * permission check, a camera/gallery dialog, compression and base64 encoding before saveUserImg
 * uploads it.
 */
package ir.cydelor.jahadi.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.cydelor.jahadi.ApiService;
import ir.cydelor.jahadi.DataBaseOpenHelper;
import ir.cydelor.jahadi.FileUtil;
import ir.cydelor.jahadi.Functions;
import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.SharedPreferencesManager;
import ir.cydelor.jahadi.data.City;
import ir.cydelor.jahadi.data.DashboardItem;
import ir.cydelor.jahadi.data.DashboardItemAdapter;
import ir.cydelor.jahadi.data.InvitedItem;
import ir.cydelor.jahadi.data.InvitedItemAdapter;
import ir.cydelor.jahadi.data.State;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of all three tabs at once, so a tab switch only changes visibility, button
 * backgrounds and the recycler's adapter; nothing is torn down between tabs.
 */
public class ProfileActivity extends AppCompatActivity {
    // fields
    TextView historyBtn, BackIc, userInfoBtn, invitedBtn, changeImage, editBtn, question_private_ic,question_city_ic,question_state_ic;
    /**
     * Shared by the history and invited tabs; whichever tab loaded last owns its adapter and its
     * single scroll listener.
     */
    RecyclerView profileRecycler;
    NestedScrollView scrollView;
    ImageView userImage;
    EditText userName;
    Spinner userState, userCity;
    CheckBox privateName;
    RadioButton menRb, womanRb;
    /**
     * page and pageHis hold the number of the next page to request for invited and history;
     * totalPage and totalPageHis hold the last page count the server reported, and paging stops
     * once the next page exceeds it.
     */
    int page, pageHis, totalPage, totalPageHis;
    // True while a next page is on its way, so the end of the list asks for it only once.
    boolean loading;
    DataBaseOpenHelper helper;
    /**
     * Ordered like the state spinner minus its placeholder, so spinner position p maps to
     * stateList index p - 1.
     */
    List<State> stateList;
    /**
     * One-element array whose element 0 holds the cities of the currently chosen state, in the
     * same order as the city spinner after its placeholder; setUserInfo reads it to turn a spinner
     * position into a city id.
     */
    List<City>[] cityList;
    /**
     * Sent to the server as is: "1" after the men button is checked, "2" after the woman button,
     * and "0" until either has been checked.
     */
    String gender = "0";

    TextView userPhone, noInfo, all_invite_count_tv,all_invite_help_tv,invite_count_tv;
    ProgressBar progressBar;
    Functions functions;
    SharedPreferencesManager manager;
    /**
     * actualImage1 is the picked or captured image as a file, and compressedImage1 is its
     * compressed copy that is shown and uploaded.
     */
    private File actualImage1, compressedImage1;
    /**
     * Base64 text of the compressed image; saveUserImg sends this field, so it must be set before
     * the call, and a token retry resends the same value.
     */
    String profileImage;
    List<DashboardItem> dashboardItemList; // for history
    List<InvitedItem> invitedItemList;
    DashboardItemAdapter dashboardItemAdapter; // for history
    InvitedItemAdapter invitedItemAdapter;
    LinearLayout invite_statistic_ll,ll_recycler_invite;

    // code for runtime permissions

    final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            // Android 13 and later grant the images permission in place of the storage one.
            Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult to be
     * called before the activity reaches STARTED; the gallery button in selectImage launches it.
     */
    ActivityResultLauncher<Intent> pickResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled pick does nothing, with no toast, so only a non-cancel result
                    // that is not OK or has no data reaches the "no image" toast below.
                    if (result.getResultCode() == RESULT_CANCELED) {
                    } else {
                        try {
                            // result.getData().getData() is the content Uri of the chosen picture;
                            // FileUtil.from turns it into a File that compressImage can read.
                            if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                                // handling select image and show that
                                // change the Uri to file format
                                actualImage1 = FileUtil.from(ProfileActivity.this, result.getData().getData());

                                // maniplating image 1
                                compressedImage1 = Functions.compressImage(actualImage1, ProfileActivity.this);
                                // A null result from compressImage leaves the old picture in place
                                // and sends nothing, with no message on this path.
                                if (compressedImage1 != null) {
                                    userImage.
                                            setImageBitmap(BitmapFactory.decodeFile(compressedImage1.getAbsolutePath()));
                                    //converting image to base64 and calling HTTP request to save image
                                    profileImage = Functions.imageToBase64(compressedImage1);
                                    // Upload runs only after profileImage has been set on the line
                                    // above, because saveUserImg reads that field.
                                    saveUserImg();
                                }
                            } else {
                                Toast.makeText(ProfileActivity.this, "تصویری انتخاب نشده است", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // Any exception from copying, compressing or encoding ends here with a
                            // single generic toast, and nothing is uploaded.
                            Toast.makeText(ProfileActivity.this, "مشکلی در انتخاب تصویر پیش آمده است", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

    /**
     * Handles the camera intent from selectImage, which is launched without EXTRA_OUTPUT, so the
     * camera app returns only a small Bitmap in the "data" extra instead of writing a full-size
     * file.
     */
    ActivityResultLauncher<Intent> takePhotoResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_CANCELED) {
                    } else {
                        if (result.getResultCode() == RESULT_OK) {
                            if (result.getData() != null) {
                                // handling select image and show that
                                try {
                                    // The returned Bitmap is first written to a temp file, then
                                    // wrapped as a file Uri so the same FileUtil.from and
                                    // compressImage path as the gallery can be reused.
                                    File tempPath = Functions.saveImageTemp(ProfileActivity.this, (Bitmap) result.getData().getExtras().get("data"));
                                    actualImage1 = FileUtil.from(ProfileActivity.this, Uri.fromFile(tempPath));

                                    // maniplating image 1
                                    compressedImage1 = Functions.compressImage(actualImage1, ProfileActivity.this);
                                    if (compressedImage1 != null) {
                                        userImage.
                                                setImageBitmap(BitmapFactory.decodeFile(compressedImage1.getAbsolutePath()));
                                        //converting image to base64 and calling HTTP request to save image
                                        profileImage = Functions.imageToBase64(compressedImage1);
                                        saveUserImg();
                                    } else {
                                        // Unlike the gallery path, a failed compression here shows
                                        // a toast.
                                        Toast.makeText(ProfileActivity.this, "مشکلی در انتخاب تصویر پیش آمده است", Toast.LENGTH_LONG).show();
                                    }
                                } catch (IOException e) {
                                    // An IOException from saving or copying the photo is only
                                    // printed; the user sees no message and the old picture stays.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });

    /**
     * The result map holds one grant flag per requested permission, so one refusal among camera
     * and media/storage is enough to send the user to the settings prompt instead of the picker.
     */
    private final ActivityResultLauncher<String[]> requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> {
                if (result.containsValue(false)) {
                    showSetting();
                } else {
                    // Reached only when every requested permission was granted in this request.
                    selectImage(this);
                }
            });


    /**
     * Sets up views and listeners and opens the tab asked for by the "page" extra, defaulting to
     * the info tab when the extra is absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById below, or every lookup returns
        // null.
        setContentView(R.layout.activity_profile);
        helper = new DataBaseOpenHelper(this);

        // findViewById
        profileRecycler = findViewById(R.id.profile_recycler_view);
        userInfoBtn = findViewById(R.id.user_info_btn);
        historyBtn = findViewById(R.id.history_btn);
        invitedBtn = findViewById(R.id.invited_btn);
        changeImage = findViewById(R.id.change_img);
        editBtn = findViewById(R.id.edit_btn);
        userImage = findViewById(R.id.user_img_profile);
        scrollView = findViewById(R.id.ll_user_info);
        BackIc = findViewById(R.id.back_ic);
        privateName = findViewById(R.id.private_name);
        progressBar = findViewById(R.id.progress_bar);
        userName = findViewById(R.id.user_name_et);
        userState = findViewById(R.id.user_state);
        userCity = findViewById(R.id.user_city);
        userPhone = findViewById(R.id.user_phone);
        menRb = findViewById(R.id.man_rb);
        noInfo = findViewById(R.id.no_info);
        all_invite_count_tv = findViewById(R.id.all_invite_count);
        all_invite_help_tv = findViewById(R.id.all_invite_help);
        invite_count_tv = findViewById(R.id.invite_count);
        invite_statistic_ll = findViewById(R.id.invite_statistic);
        ll_recycler_invite = findViewById(R.id.ll_recycler_invite);
        question_private_ic = findViewById(R.id.question_private_ic);
        question_state_ic = findViewById(R.id.question_state_ic);
        question_city_ic = findViewById(R.id.question_city_ic);
        womanRb = findViewById(R.id.woman_rb);
        functions = new Functions();

        // getting data from sharedPref
        manager = new SharedPreferencesManager(this);

        // recycler view
        profileRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // start mode
        progressBar.setVisibility(View.GONE);
        // The invite counters stay hidden until an invited-list call succeeds with items.
        invite_statistic_ll.setVisibility(View.GONE);

        // setting profile image
        Functions.setImage(manager.getUserImage(), manager.getUserExt(), this, userImage);

        // going to history or invited page by clicking a button on dashboard
        Intent intent = getIntent();
        // The extra selects the first tab: "h" history, "i" invited, any other non-empty text the
        // info tab; an empty string loads no tab at all and leaves every button with its current
        // background.
        if (intent.hasExtra("page")) {
            String page = intent.getStringExtra("page");
            if (!page.equalsIgnoreCase("")) {
                if (page.equalsIgnoreCase("h")) {
                    // Every tab switch follows the same order: reset all three button backgrounds,
                    // highlight the chosen one, hide the other tabs' views, then start the network
                    // load.
                    clearBtnBackground();
                    historyBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.light_green_rec, null));
                    scrollView.setVisibility(View.GONE);
                    noInfo.setVisibility(View.GONE);
                    invite_statistic_ll.setVisibility(View.GONE);
                    userHistory();
                } else if (page.equalsIgnoreCase("i")) {
                    clearBtnBackground();
                    noInfo.setVisibility(View.GONE);
                    invitedBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.light_green_rec, null));
                    scrollView.setVisibility(View.GONE);
                    userInvited();
                } else {
                    clearBtnBackground();
                    noInfo.setVisibility(View.GONE);
                    userInfoBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.light_green_rec, null));
                    ll_recycler_invite.setVisibility(View.GONE);
                    getUserInfo();
                }
            }
        } else {
            clearBtnBackground();
            userInfoBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.light_green_rec, null));
            ll_recycler_invite.setVisibility(View.GONE);
            getUserInfo();
        }

        //handling the click of question mark
        question_private_ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ProfileActivity.this);
                View dialogView = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.question_dialog, null);
                dialogBuilder.setView(dialogView);

                // The dialog is created before the close listener is set so the listener can
                // capture alert and dismiss it.
                AlertDialog alert = dialogBuilder.create();
                TextView questionText = dialogView.findViewById(R.id.question_text);
                TextView closeIc = dialogView.findViewById(R.id.ic_close);
                questionText.setText(manager.getChangeAnonymous().toString());
                closeIc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                });
                alert.show();
            }
        });
        // The city and state icons below both show getChangeAddress text.
        question_city_ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ProfileActivity.this);
                View dialogView = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.question_dialog, null);
                dialogBuilder.setView(dialogView);

                AlertDialog alert = dialogBuilder.create();
                TextView questionText = dialogView.findViewById(R.id.question_text);
                TextView closeIc = dialogView.findViewById(R.id.ic_close);
                questionText.setText(manager.getChangeAddress().toString());
                closeIc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                });
                alert.show();
            }
        });
        question_state_ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ProfileActivity.this);
                View dialogView = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.question_dialog, null);
                dialogBuilder.setView(dialogView);

                AlertDialog alert = dialogBuilder.create();
                TextView questionText = dialogView.findViewById(R.id.question_text);
                TextView closeIc = dialogView.findViewById(R.id.ic_close);
                questionText.setText(manager.getChangeAddress().toString());
                closeIc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                });
                alert.show();
            }
        });

        // Only a check sets gender; unchecking does not reset it, which relies on the two radio
        // buttons being exclusive, so the last checked one wins.
        menRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    gender = "1";
                }
            }
        });
        womanRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    gender = "2";
                }
            }
        });

        // Saving runs the checks in setUserInfo first and sends nothing when the name, state or
        // city is missing.
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sending user profile and info to server
                setUserInfo();
            }
        });


        BackIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Both the change-image text and the picture itself start the same permission check, which
        // ends in the picker dialog when access is granted.
        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyPermissions();
            }
        });
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyPermissions();
            }
        });

        // Switching back to info clears noInfo, which a history or invited tab may have left
        // showing, and reloads the profile from the server each time.
        userInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearBtnBackground();
                noInfo.setVisibility(View.GONE);
                userInfoBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.light_green_rec, null));
                ll_recycler_invite.setVisibility(View.GONE);
                getUserInfo();
            }
        });

        // Unlike the history button, this tab does not hide the counters first, so counters from
        // an earlier load remain until userInvited's reply arrives.
        invitedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearBtnBackground();
                invitedBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.light_green_rec, null));
                scrollView.setVisibility(View.GONE);
                userInvited();
            }
        });

        historyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearBtnBackground();
                historyBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.light_green_rec, null));
                scrollView.setVisibility(View.GONE);
                invite_statistic_ll.setVisibility(View.GONE);
                //getting user history
                userHistory();
            }
        });

    }

    /**
     * Fetches a fresh token, stores it, then reruns the call named by job. Each job string maps to
     * exactly one loader: "get_info", "send_info", "save_img", "inv", "inv_more", "history",
     * "history_more"; an unknown job stores the token and does nothing else.
     */
    private void setToken(final String job) {
        ApiService.getToken(this, new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean status, String message, String tokenRespond, String token) {
                // On success the token is saved first, so the rerun call below can read it from
                // preferences.
                if (status) {
                    //saving token to SP
                    manager.setToken(token);
                    if (job.equalsIgnoreCase("get_info")) {
                        getUserInfo();
                    } else if (job.equalsIgnoreCase("send_info")) {
                        setUserInfo();
                    } else if (job.equalsIgnoreCase("save_img")) {
                        saveUserImg();
                    } else if (job.equalsIgnoreCase("inv")) {
                        userInvited();
                    } else if (job.equalsIgnoreCase("inv_more")) {
                        userInvitedMore();
                    } else if (job.equalsIgnoreCase("history")) {
                        userHistory();
                    } else if (job.equalsIgnoreCase("history_more")) {
                        userHistoryMore();
                    }

                } else {
                    // A token response of "1" or "0" shows the message and closes the app after
                    // 4000 ms. The token codes retry setToken with the same job, and any
                    // other failure shows the message.
                    if (tokenRespond.equalsIgnoreCase("1") || tokenRespond.equalsIgnoreCase("0")) {
                        Functions.showToast(ProfileActivity.this, message);
                        Functions.exitApplication(ProfileActivity.this, 4000);
                    } else if (tokenRespond.equalsIgnoreCase("0003") || tokenRespond.equalsIgnoreCase("0004")) {
                        // A token error while fetching a token calls setToken again with the same
                        // job, and it keeps doing so for as long as these two codes come back.
                        setToken(job);
                    } else {
                        Functions.showToast(ProfileActivity.this, message);
                    }
                }
            }
        });
    }

    /**
     * Appends the next history page. The guard compares the next page with the last total; with
     * totalPageHis 3, pages 2 and 3 load and pageHis then becomes 4, so 3 < 4 stops further
     * requests.
     */
    private void userHistoryMore() {
        invite_statistic_ll.setVisibility(View.GONE);
        if (totalPageHis < pageHis) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Set before the request so the scroll listener ignores more end-of-list events until this
        // reply arrives.
        loading = true;
        // Page size is fixed at 10, the same as the first-page call in userHistory, so the paging
        // counters stay consistent.
        ApiService.getUserHelpList(this, manager.getUserId(), "0", String.valueOf(pageHis), "10", new ApiService.OnUserHelpList() {
            @Override
            public void onReceived(boolean status, String message, String getHelpResponse, int totalPage, int page, List<DashboardItem> userHelpList) {
                progressBar.setVisibility(View.GONE);
                loading = false;
                if (status) {
                    // dashboardItemList is the same list object the adapter was built with, so
                    // appending to it and notifying is enough for the new rows to appear.
                    dashboardItemList.addAll(userHelpList);
                    dashboardItemAdapter.notifyDataSetChanged();
                    // pageHis advances only on success, so a failed page is requested again on the
                    // next scroll to the end.
                    pageHis++;
                    // The total is refreshed from each reply, so the stop condition follows the
                    // server's latest page count; the page argument of the callback is not used.
                    totalPageHis = totalPage;
                } else {
                    if (getHelpResponse.equalsIgnoreCase("1") || getHelpResponse.equalsIgnoreCase("0")) {
                        Functions.showToast(ProfileActivity.this, message);
                        Functions.exitApplication(ProfileActivity.this, 4000);
                    } else if (getHelpResponse.equalsIgnoreCase("0003") || getHelpResponse.equalsIgnoreCase("0004")) {
                        setToken("history_more");
                    } else {
                        Functions.showToast(ProfileActivity.this, message);
                    }
                }
            }
        });
    }

    /**
     * Loads history page 1 and rebuilds the list from scratch; userHistoryMore then adds later
     * pages through the scroll listener set up here.
     */
    private void userHistory() {
        invite_statistic_ll.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        ll_recycler_invite.setVisibility(View.GONE);
        // Reset before the request so a tab switch always starts from the first page, whatever
        // earlier scrolling had reached.
        pageHis = 1;
        ApiService.getUserHelpList(this, manager.getUserId(), "0", String.valueOf(pageHis), "10", new ApiService.OnUserHelpList() {
            @Override
            public void onReceived(boolean status, String message, String getHelpResponse, int totalPage, int page, List<DashboardItem> userHelpList) {
                progressBar.setVisibility(View.GONE);
                // The list container is shown as soon as any reply arrives; the empty branch below
                // hides it again.
                ll_recycler_invite.setVisibility(View.VISIBLE);
                if (status) {
                    if (userHelpList.size() > 0) {
                        noInfo.setVisibility(View.GONE);
                        dashboardItemList = new ArrayList<>();
                        // The list returned by ApiService becomes the adapter's backing list, so
                        // later pages are appended to that same object.
                        dashboardItemList = userHelpList;
                        dashboardItemAdapter = new DashboardItemAdapter(dashboardItemList, ProfileActivity.this);
                        profileRecycler.setAdapter(dashboardItemAdapter);

                        // infinity scroll
                        profileRecycler.clearOnScrollListeners();
                        profileRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                int visibleItemCount = layoutManager.getChildCount();
                                int totalItemCount = layoutManager.getItemCount();
                                // Fires when scrolling settles near the end. Example: first fully
                                // visible row 5, 6 attached rows and 10 items gives 5 + 6 = 11 >=
                                // 10, so the next page is requested; the loading flag stops a
                                // second request while one is pending.
                                if (!loading && layoutManager.findFirstCompletelyVisibleItemPosition() + visibleItemCount >= totalItemCount) {
                                    // loading more data
                                    userHistoryMore();
                                }
                            }
                        });

                        // Page 1 is already shown, so the next request made by userHistoryMore is
                        // page 2.
                        pageHis = 2;
                        totalPageHis = totalPage;
                    } else {
                        // no info
                        noInfo.setVisibility(View.VISIBLE);
                        ll_recycler_invite.setVisibility(View.GONE);
                    }
                } else {
                    if (getHelpResponse.equalsIgnoreCase("1") || getHelpResponse.equalsIgnoreCase("0")) {
                        Functions.showToast(ProfileActivity.this, message);
                        Functions.exitApplication(ProfileActivity.this, 4000);
                    } else if (getHelpResponse.equalsIgnoreCase("0003") || getHelpResponse.equalsIgnoreCase("0004")) {
                        setToken("history");
                    } else if (getHelpResponse.equalsIgnoreCase("0301") || getHelpResponse.equalsIgnoreCase("0103")) {
                        Functions.showToast(ProfileActivity.this, message);
                        // Clearing the stored user id before opening LoginActivity means the next
                        // screen starts as logged out; finish removes this screen from the back
                        // stack.
                        manager.setUserId("");
                        startActivity(new Intent(ProfileActivity.this, LoginActivity.class));
                        finish();
                    } else {
                        Functions.showToast(ProfileActivity.this, message);
                    }
                }
            }
        });
    }

    /**
     * Appends the next invited page and refreshes the three counters from that reply. The same
     * guard applies: with totalPage 2, only page 2 loads after the first page, then page becomes 3
     * and requests stop.
     */
    private void userInvitedMore() {
        if (totalPage < page) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        loading = true;
        ApiService.getUserInviteList(this, manager.getUserId(), String.valueOf(page), "10", new ApiService.OnUserInviteList() {
            @Override
            public void onReceived(boolean status, String message, String userInviteResponse, String invite_count, String all_invite_help, String all_invite_count, int totalPage, int page, List<InvitedItem> pageItems) {
                progressBar.setVisibility(View.GONE);
                loading = false;
                if (status) {
                    invite_count_tv.setText(invite_count);
                    all_invite_help_tv.setText(all_invite_help);
                    all_invite_count_tv.setText(all_invite_count);
                    invite_statistic_ll.setVisibility(View.VISIBLE);
                    invitedItemList.addAll(pageItems);
                    invitedItemAdapter.notifyDataSetChanged();
                    // The qualified name is needed because the callback's own page and totalPage
                    // parameters shadow the fields.
                    ProfileActivity.this.page++;
                    ProfileActivity.this.totalPage = totalPage;
                } else {
                    if (userInviteResponse.equalsIgnoreCase("1") || userInviteResponse.equalsIgnoreCase("0")) {
                        Functions.showToast(ProfileActivity.this, message);
                        Functions.exitApplication(ProfileActivity.this, 4000);
                    } else if (userInviteResponse.equalsIgnoreCase("0301") || userInviteResponse.equalsIgnoreCase("0103")) {
                        Functions.showToast(ProfileActivity.this, message);
                        manager.setUserId("");
                        ProfileActivity.this.startActivity(new Intent(ProfileActivity.this, LoginActivity.class));
                        finish();
                    } else if (userInviteResponse.equalsIgnoreCase("0003") || userInviteResponse.equalsIgnoreCase("0004")) {
                        setToken("inv_more");
                    } else {
                        Functions.showToast(ProfileActivity.this, message);
                    }
                }
            }
        });
    }

    /**
     * Loads invited page 1, fills the counters and installs the invited adapter with its own
     * end-of-list pager, replacing any history adapter on the shared recycler.
     */
    private void userInvited() {
        progressBar.setVisibility(View.VISIBLE);
        ll_recycler_invite.setVisibility(View.GONE);
        // Reset so every visit to the tab starts at the first page.
        page = 1;
        ApiService.getUserInviteList(this, manager.getUserId(), String.valueOf(page), "10", new ApiService.OnUserInviteList() {

            @Override
            public void onReceived(boolean status, String message, String userInviteResponse, String invite_count, String all_invite_help, String all_invite_count, int totalPage, int page, List<InvitedItem> pageItems) {
                progressBar.setVisibility(View.GONE);
                ll_recycler_invite.setVisibility(View.VISIBLE);
                if (status) {
                    if (pageItems.size() > 0) {
                        noInfo.setVisibility(View.GONE);
                        invite_count_tv.setText(invite_count);
                        all_invite_help_tv.setText(all_invite_help);
                        all_invite_count_tv.setText(all_invite_count);
                        // The counter row is shown only when the first page has items; an empty
                        // first page leaves it in whatever state it had.
                        invite_statistic_ll.setVisibility(View.VISIBLE);
                        invitedItemList = new ArrayList<>();
                        // The list from the reply becomes the adapter's backing list, which
                        // userInvitedMore later appends to.
                        invitedItemList = pageItems;
                        invitedItemAdapter = new InvitedItemAdapter(invitedItemList, ProfileActivity.this);
                        profileRecycler.setAdapter(invitedItemAdapter);

                        // infinity scroll
                        profileRecycler.clearOnScrollListeners();
                        profileRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                int visibleItemCount = layoutManager.getChildCount();
                                int totalItemCount = layoutManager.getItemCount();
                                // Same end-of-list check as the history tab, but it calls
                                // userInvitedMore and uses the shared loading flag.
                                if (!loading && layoutManager.findFirstCompletelyVisibleItemPosition() + visibleItemCount >= totalItemCount) {
                                    // loading more data
                                    userInvitedMore();
                                }
                            }
                        });

                        // Qualified because the callback's page and totalPage parameters shadow
                        // these fields; the next request made by userInvitedMore is page 2.
                        ProfileActivity.this.page = 2;
                        ProfileActivity.this.totalPage = totalPage;
                    } else {
                        // no info
                        noInfo.setVisibility(View.VISIBLE);
                        ll_recycler_invite.setVisibility(View.GONE);
                    }
                }
                else {
                    if (userInviteResponse.equalsIgnoreCase("1") || userInviteResponse.equalsIgnoreCase("0")) {
                        Functions.showToast(ProfileActivity.this, message);
                        Functions.exitApplication(ProfileActivity.this, 4000);
                    } else if (userInviteResponse.equalsIgnoreCase("0301") || userInviteResponse.equalsIgnoreCase("0103")) {
                        Functions.showToast(ProfileActivity.this, message);
                        manager.setUserId("");
                        startActivity(new Intent(ProfileActivity.this, LoginActivity.class));
                        finish();
                    } else if (userInviteResponse.equalsIgnoreCase("0003") || userInviteResponse.equalsIgnoreCase("0004")) {
                        setToken("inv");
                    } else {
                        Functions.showToast(ProfileActivity.this, message);
                    }
                }
            }
        });
    }

    /**
     * Uploads profileImage for the stored user id. On success the server's photo name and
     * extension go to preferences, and the view is redrawn from those stored values rather than
     * from the local file.
     */
    private void saveUserImg() {
        progressBar.setVisibility(View.VISIBLE);
        ApiService.getSaveUserImage(this, manager.getUserId(), profileImage, new ApiService.OnSaveUserImageReceived() {
            @Override
            public void onReceived(boolean status, String message, String responseCode, String profilePhoto, String profileExt) {
                progressBar.setVisibility(View.GONE);
                if (status) {
                    manager.setUserImage(profilePhoto);
                    manager.setUserExt(profileExt);
                    // setting profile image
                    Functions.setImage(manager.getUserImage(), manager.getUserExt(), ProfileActivity.this, userImage);
                } else {
                    if (responseCode.equalsIgnoreCase("1") || responseCode.equalsIgnoreCase("0")) {
                        Functions.showToast(ProfileActivity.this, message);
                        Functions.exitApplication(ProfileActivity.this, 4000);
                    } else if (responseCode.equalsIgnoreCase("0301") || responseCode.equalsIgnoreCase("0103")) {
                        Functions.showToast(ProfileActivity.this, message);
                        manager.setUserId("");
                        startActivity(new Intent(ProfileActivity.this, LoginActivity.class));
                        finish();
                    } else if (responseCode.equalsIgnoreCase("0003") || responseCode.equalsIgnoreCase("0004")) {
                        // The retry resends the same profileImage, since the field is not cleared
                        // after a failure.
                        setToken("save_img");
                    } else {
                        Functions.showToast(ProfileActivity.this, message);
                    }
                }
            }
        });
    }

    /**
     * Checks the form and then posts name, gender, state id, city id and the private flag. A token
     * retry reruns this whole method, which reads the form again, so edits made in the meantime
     * are what gets sent.
     */
    private void setUserInfo() {
        // A name of only spaces counts as empty because of the trim.
        if (userName.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(this, "لطفا نام کاربری خود را وارد کنید.", Toast.LENGTH_LONG).show();
            return;
        }
        // Position 0 of both spinners is the placeholder added in getUserInfo, so 0 means nothing
        // has been chosen yet.
        if (userState.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "لطفا استان خود را انتخاب کنید", Toast.LENGTH_LONG).show();
            return;
        }
        if (userCity.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "لطفا شهر خود را انتخاب کنید", Toast.LENGTH_LONG).show();
            return;
        }
        // The button is disabled and relabelled until the reply arrives, so a second tap cannot
        // send a duplicate request.
        editBtn.setClickable(false);
        editBtn.setText("لطفا صبر کنید...");
        progressBar.setVisibility(View.VISIBLE);
        // Spinner positions are shifted by one because of the placeholder; with state position 3,
        // stateList.get(2) gives the id, and the city id comes from cityList[0], which holds the
        // cities of the state chosen last.
        ApiService.getSaveUserInfo(this, manager.getUserId(), userName.getText().toString(), gender,
                stateList.get(userState.getSelectedItemPosition() - 1).getState_id(),
                cityList[0].get(userCity.getSelectedItemPosition() - 1).getCity_id(),
                privateName.isChecked() ? "1" : "0", new ApiService.OnSaveUserInfoReceived() {
                    @Override
                    public void onReceived(boolean status, String message, String responseCode) {
                        progressBar.setVisibility(View.GONE);
                        editBtn.setClickable(true);
                        editBtn.setText("ذخیره");
                        if (status) {
                            Toast.makeText(ProfileActivity.this, "تغییرات با موفقیت ذخیره شد", Toast.LENGTH_LONG).show();
                            // After a successful save the profile is reloaded, so the form shows
                            // what the server actually stored.
                            getUserInfo();
                        } else {
                            if (responseCode.equalsIgnoreCase("1") || responseCode.equalsIgnoreCase("0")) {
                                Functions.showToast(ProfileActivity.this, message);
                                Functions.exitApplication(ProfileActivity.this, 4000);
                            } else if (responseCode.equalsIgnoreCase("0301") || responseCode.equalsIgnoreCase("0103")) {
                                Functions.showToast(ProfileActivity.this, message);
                                manager.setUserId("");
                                startActivity(new Intent(ProfileActivity.this, LoginActivity.class));
                                finish();
                            } else if (responseCode.equalsIgnoreCase("0003") || responseCode.equalsIgnoreCase("0004")) {
                                setToken("send_info");
                            } else {
                                Functions.showToast(ProfileActivity.this, message);
                            }
                        }
                    }
                });

    }

    /**
     * Fetches the profile, stores id, name, type and picture in preferences, fills the form, and
     * rebuilds both spinners from the local state and city tables with the user's saved values
     * selected. The spinner listeners are set up again on every successful load.
     */
    private void getUserInfo() {
        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        ApiService.getUserInfo(this, manager.getUserId(), new ApiService.OnUserInfoReceived() {
            @Override
            public void onReceived(boolean status, String message, String userInfoResponse, String user_id, String user_name,
                                   String user_phone, String mail, String national_code, String user_gender,
                                   String user_state, String user_city, String address, String postal, String private_flag,
                                   String img, String img_ext, String user_type, String monthly_status, String monthly_cost, String monthly_full, String visit) {
                progressBar.setVisibility(View.GONE);
                // The form is shown on failure as well, with whatever values it held before.
                scrollView.setVisibility(View.VISIBLE);
                if (status) {
                    manager.setUserId(user_id);
                    manager.setUserName(user_name);
                    manager.setType(user_type);
                    userName.setText(user_name);
                    userPhone.setText(user_phone);
                    // manage gender
                    if (user_gender.equalsIgnoreCase("1")) {
                        menRb.setChecked(true);
                    } else if (user_gender.equalsIgnoreCase("2")) {
                        womanRb.setChecked(true);
                    } else {
                        // Any other gender code clears both buttons; the gender field keeps its
                        // previous value because only a check changes it.
                        menRb.setChecked(false);
                        womanRb.setChecked(false);
                    }


                    manager.setUserImage(img);
                    manager.setUserExt(img_ext);

                    // setting profile image
                    Functions.setImage(manager.getUserImage(), manager.getUserExt(), ProfileActivity.this, userImage);

                    // private or unprivate name (checkbox)
                    if (private_flag.equalsIgnoreCase("1")) {
                        privateName.setChecked(true);
                    } else if (private_flag.equalsIgnoreCase("0")) {
                        privateName.setChecked(false);
                    }

                    //region manage state and city picker
                    //getting state list from local data base
                    stateList = helper.getStateTable();

                    // city list holder, filled when a state is selected
                    cityList = new List[]{new ArrayList<City>()};

                    // arranging state array
                    String[] stateArray = new String[stateList.size() + 1];
                    // A one-element array lets the spinner listener below replace the city labels,
                    // since a local captured by an anonymous class must be effectively final; its
                    // first element is only replaced once a state is matched.
                    String[][] cityArray = new String[1][1];
                    // The placeholder takes index 0, which is why every state name is stored at i
                    // + 1.
                    stateArray[0] = "انتخاب استان";
                    for (int i = 0; i < stateList.size(); i++) {
                        stateArray[i + 1] = stateList.get(i).getState_name();
                    }
                    functions.spinFont(stateArray, userState, ProfileActivity.this);
                    //selecting user state in spinner
                    for (int i = 0; i < stateList.size(); i++) {
                        // When no state matches, the city spinner is not filled here and
                        // cityList[0] stays empty until a state is chosen.
                        if (stateList.get(i).getState_id().equalsIgnoreCase(user_state)) {
                            // The spinner index is i + 1 because of the placeholder at position 0.
                            userState.setSelection(i + 1, true);
                            // user state found, the city spinner will rearrange
                            cityList[0] = helper.getCityTableByStateId(stateList.get(i).getState_id());

                            cityArray[0] = new String[cityList[0].size() + 1];
                            cityArray[0][0] = "انتخاب شهر";
                            for (int j = 0; j < cityList[0].size(); j++) {
                                cityArray[0][j + 1] = cityList[0].get(j).getCity_name();
                            }
                            functions.spinFont(cityArray[0], userCity, ProfileActivity.this);

                            // selecting user city in depend on user state in spinner
                            for (int h = 0; h < cityList[0].size(); h++) {
                                if (cityList[0].get(h).getCity_id().equalsIgnoreCase(user_city)) {
                                    // The city index is likewise shifted by one for the
                                    // placeholder; no match leaves the city spinner on the
                                    // placeholder.
                                    userCity.setSelection(h + 1, true);
                                }
                            }
                        }
                    }
                    // Each state change rebuilds the city spinner from the local table for that
                    // state, so cityList[0] always lists the cities of the state shown. It then
                    // reselects the city from this load's reply when that city belongs to the new
                    // state; otherwise the city spinner falls back to the placeholder.
                    userState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // user has a state
                            if (i != 0) {
                                // getting user city depend on his state
                                cityList[0] = helper.getCityTableByStateId(stateList.get(i - 1).getState_id());

                                cityArray[0] = new String[cityList[0].size() + 1];
                                cityArray[0][0] = "انتخاب شهر";
                                for (int j = 0; j < cityList[0].size(); j++) {
                                    cityArray[0][j + 1] = cityList[0].get(j).getCity_name();
                                }
                                functions.spinFont(cityArray[0], userCity, ProfileActivity.this);

                                // selecting user city
                                for (int h = 0; h < cityList[0].size(); h++) {
                                    if (cityList[0].get(h).getCity_id().equalsIgnoreCase(user_city)) {
                                        userCity.setSelection(h + 1, true);
                                    }
                                }
                            } else { // user hasn't a state
                                // no state, so there is no city to choose
                                cityList[0] = new ArrayList<>();

                                cityArray[0] = new String[cityList[0].size() + 1];
                                cityArray[0][0] = "انتخاب شهر";
                                for (int j = 0; j < cityList[0].size(); j++) {
                                    cityArray[0][j + 1] = cityList[0].get(j).getCity_name();
                                }
                                functions.spinFont(cityArray[0], userCity, ProfileActivity.this);

                                // selecting user city
                                for (int h = 0; h < cityList[0].size(); h++) {
                                    if (cityList[0].get(h).getCity_id().equalsIgnoreCase(user_city)) {
                                        userCity.setSelection(h + 1, true);
                                    }
                                }
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                    userCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Reapplies the position the user just chose.
                            userCity.setSelection(i, true);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    // endregion
                } else {
                    if (userInfoResponse.equalsIgnoreCase("1") || userInfoResponse.equalsIgnoreCase("0")) {
                        Functions.showToast(ProfileActivity.this, message);
                        Functions.exitApplication(ProfileActivity.this, 4000);
                    } else if (userInfoResponse.equalsIgnoreCase("0301") || userInfoResponse.equalsIgnoreCase("0103")) {
                        Functions.showToast(ProfileActivity.this, message);
                        manager.setUserId("");
                        startActivity(new Intent(ProfileActivity.this, LoginActivity.class));
                        finish();
                    } else if (userInfoResponse.equalsIgnoreCase("0003") || userInfoResponse.equalsIgnoreCase("0004")) {
                        // The retry job "get_info" reruns this method in full after the token is
                        // refreshed.
                        setToken("get_info");
                    } else {
                        Functions.showToast(ProfileActivity.this, message);
                    }
                }

            }
        });
    }

    /**
     * Puts the plain border on all three tab buttons; every caller then gives one of them the
     * highlighted background.
     */
    private void clearBtnBackground() {
        userInfoBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.light_green_border, null));
        invitedBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.light_green_border, null));
        historyBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.light_green_border, null));
    }

    /**
     * Shows the camera/gallery/close dialog; each choice dismisses it, and the chosen launcher's
     * callback does the rest of the image handling.
     */
    private void selectImage(Context context) {

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.pick_photo_dialog, null);
        builder.setView(dialogView);
        final androidx.appcompat.app.AlertDialog alert = builder.create();
        LinearLayout camera = dialogView.findViewById(R.id.camera);
        LinearLayout gallery = dialogView.findViewById(R.id.gallery);
        LinearLayout close = dialogView.findViewById(R.id.close);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_IMAGE_CAPTURE with no output Uri, which is why takePhotoResultLauncher
                // reads a Bitmap from the extras.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePhotoResultLauncher.launch(intent);
                alert.dismiss();

            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_PICK on the external images table returns a content Uri, which
                // pickResultLauncher converts to a File.
                Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickResultLauncher.launch(pickPhoto);
                alert.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Opens the picker only when both the camera and the version-dependent media/storage
     * permission are held; otherwise it shows the rationale dialog or asks for the permissions.
     */
    private void verifyPermissions() {
        // Check if we have camera and storage read permission
        int camera_per = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // PERMISSIONS[1] is the images permission on API 33 and later and the storage read
        // permission below that, so the check follows the running version.
        int gallery_per = ContextCompat.checkSelfPermission(this, PERMISSIONS[1]);

        if (camera_per == PackageManager.PERMISSION_GRANTED && gallery_per == PackageManager.PERMISSION_GRANTED) {
            selectImage(this);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // The rationale dialog comes first when the system reports that either permission
                // was refused earlier; its positive button then makes the same request.
                if (shouldShowRequestPermissionRationale(PERMISSIONS[0]) || shouldShowRequestPermissionRationale(PERMISSIONS[1])) {
                    showDialog();
                } else {
                    requestPermissionLauncher.launch(PERMISSIONS);
                }

            } else {
                requestPermissionLauncher.launch(PERMISSIONS);
            }


        }
    }

    /**
     * Explains why access is needed; only the positive button launches the permission request, and
     * its result decides between the picker and showSetting.
     */
    private void showDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.rational_dialog, null);
        builder.setView(view);
        androidx.appcompat.app.AlertDialog alert = null;

        TextView positive = view.findViewById(R.id.positive);
        TextView negative = view.findViewById(R.id.negative);

        alert = builder.create();

        // alert is assigned after its declaration, so it is not effectively final; this copy is
        // what the click listeners capture.
        androidx.appcompat.app.AlertDialog finalAlert = alert;
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissionLauncher.launch(PERMISSIONS);
                finalAlert.dismiss();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalAlert.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Reuses the reminder_delete_dialog layout with new texts to send the user to the system
     * settings, since a refused permission leads here instead of to the picker.
     */
    private void showSetting() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ProfileActivity.this);
        final View view = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.reminder_delete_dialog, null);
        builder.setView(view);

        TextView positive = view.findViewById(R.id.positive);
        positive.setText("تنظیمات");
        TextView deleteText = view.findViewById(R.id.delete_text);
        deleteText.setText("دسترسی داده نشده است. برای دادن دسترسی به قسمت تنظیمات مراجعه کنید");
        TextView negative = view.findViewById(R.id.negative);

        androidx.appcompat.app.AlertDialog alert = builder.create();

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" scheme Uri naming this app makes the details-settings action open
                // this app's own settings page.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                alert.dismiss();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

        alert.show();
    }
}
