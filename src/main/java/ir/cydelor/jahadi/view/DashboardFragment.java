/*
 * Shows the signed-in user's dashboard: a header with profile numbers, two totals, a list of
 * recent help entries and a side drawer of navigation entries. setView looks up the views, sets
 * default visibility, starts reloadDashboard and setStatistic and wires every click; it runs from
 * onCreateView and again on each resume. reloadDashboard caches the profile answer through
 * SharedPreferencesManager, fills the header and picks drawer entries by user type, then starts
 * setDashboard and checkAccess, whose stored flags decide what the visit and add-people entries
 * do. Each of the four data requests handles failure the same way: codes "1" or "0" exit the app,
 * "0301" or "0103" clear the stored user id and open LoginActivity, and "0003" or "0004" go
 * through setToken, which reruns the named request.
 */
package ir.cydelor.jahadi.view;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.cydelor.jahadi.ApiService;
import ir.cydelor.jahadi.Functions;
import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.SharedPreferencesManager;
import ir.cydelor.jahadi.data.DashboardItem;
import ir.cydelor.jahadi.data.DashboardItemAdapter;

import java.util.List;

public class DashboardFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; every lookup in setView goes through it, so setView can
     * only run once onCreateView has set it.
     */
    View view;
    /**
     * Built anew on each setView; supplies the user id sent with every request and holds the
     * profile values cached by reloadDashboard.
     */
    SharedPreferencesManager manager;

    /**
     * The two totals filled only by setStatistic.
     */
    TextView help_total_tv, payment_total_tv;

    RecyclerView dashboardRecycler;
    DashboardItemAdapter dashboardItemAdapter;

    ImageView userImg;
    TextView copyIcon, shareIcon, userCode, totalInvitedTv, totalHelpTv, userName, userLevel, menuBtn, voteBtn, ticketBtn;
    TextView noInfo, editBtn, new_forward;
    ProgressBar progressBar;
    LinearLayout totalInvited, totalHelp, bottomMenu,institute_info, profile, contactUs, aboutUs, news, shareApp, exitApp;
    LinearLayout visit_family,req_forward,reqChange, report_view, searchPeople,addPeople,listPeople;
    DrawerLayout drawerLayout;
    ScrollView leftRL;

    /**
     * These five are filled only by a successful checkAccess answer. A visit_var or add_people_var
     * of "1" opens the matching screen, "0" shows the paired message in a dialog, and any other
     * value makes the click do nothing.
     */
    String visit_status_var;
    String visit_var;
    String visit_message_var;
    String add_people_var;
    String add_people_message_var;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.dashboard_fragment, container, false);
        setView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // setView runs on every resume, the first one included, so returning from another screen
        // looks the views up again, replaces each listener and repeats both server requests, which
        // shows fresh numbers.
        setView();
    }

    private void setView() {
        dashboardRecycler = view.findViewById(R.id.recent_recycler);

        help_total_tv = view.findViewById(R.id.help_total);
        payment_total_tv = view.findViewById(R.id.payment_total);

        drawerLayout= view.findViewById(R.id.drawer_layout);

        copyIcon = view.findViewById(R.id.copy_ic);
        userImg = view.findViewById(R.id.user_img);
        totalHelpTv = view.findViewById(R.id.total_help_tv);
        noInfo = view.findViewById(R.id.no_info);
        totalInvitedTv = view.findViewById(R.id.invited_tv);
        progressBar = view.findViewById(R.id.progress_bar);
        menuBtn = view.findViewById(R.id.menu_btn);
        voteBtn = view.findViewById(R.id.vote_btn);
        ticketBtn = view.findViewById(R.id.ticket_btn);
        userLevel = view.findViewById(R.id.user_level);
        shareIcon = view.findViewById(R.id.share_ic);
        userName = view.findViewById(R.id.user_name);
        userCode = view.findViewById(R.id.user_code);
        editBtn = view.findViewById(R.id.edit_profile_btn);
        totalHelp = view.findViewById(R.id.total_amount_dashboard);
        bottomMenu = view.findViewById(R.id.bottom_menu);
        totalInvited = view.findViewById(R.id.total_invited);

        leftRL = view.findViewById(R.id.whatYouWantInLeftDrawer);
        institute_info = view.findViewById(R.id.institute_info);
        profile = view.findViewById(R.id.profile);
        contactUs = view.findViewById(R.id.contact_us);
        aboutUs = view.findViewById(R.id.about_us);
        shareApp = view.findViewById(R.id.share_app);
        exitApp = view.findViewById(R.id.exit_app);

        visit_family = view.findViewById(R.id.visit_family);

        req_forward = view.findViewById(R.id.req_forward);

        report_view = view.findViewById(R.id.report_view);
        reqChange = view.findViewById(R.id.req_change);
        searchPeople = view.findViewById(R.id.search_person);

        addPeople  = view.findViewById(R.id.add_people);
        listPeople = view.findViewById(R.id.list_people);
        news = view.findViewById(R.id.news);

        // The progress bar starts hidden; each request shows it while it waits and its answer
        // hides it again.
        manager = new SharedPreferencesManager(getActivity());

        progressBar.setVisibility(View.GONE);
        // Vertical, not reversed, so the first item of the returned list is drawn at the top.
        dashboardRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Type-dependent drawer entries start hidden until reloadDashboard learns the user type
        // and shows the right set; listPeople is shown for every type.
        institute_info.setVisibility(View.GONE);
        req_forward.setVisibility(View.GONE);
        reqChange.setVisibility(View.GONE);
        searchPeople.setVisibility(View.GONE);

        listPeople.setVisibility(View.VISIBLE);

        // Both calls go out at once and are independent. Each one calls getDashboardStatistic, but
        // setStatistic uses only the two totals from the answer, while reloadDashboard uses the
        // rest and then chains setDashboard and checkAccess.
        reloadDashboard();
        setStatistic();

        voteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), VoteActivity.class));
                // Unlike the ticket button, this finishes the host activity, so going back from
                // VoteActivity does not return to the dashboard.
                getActivity().finish();
            }
        });

        ticketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TicketActivity.class));
            }
        });
        // Sets the vote button from the cached count before the server answers; reloadDashboard
        // sets it again from the fresh value. Before any count has been saved the count reads "0".
        if (Integer.parseInt(manager.getVoteCount()) > 0) {
            voteBtn.setVisibility(View.VISIBLE);
        } else {
            voteBtn.setVisibility(View.GONE);
        }


        institute_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), InstituteProfileActivity.class));
            }
        });

        addPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // access flags stay null until checkAccess has answered
                if ("1".equalsIgnoreCase(add_people_var)) {
                    Intent intent = new Intent(getActivity(), AddPeopleActivity.class);
                    // Passes the fixed id "0" as an extra to AddPeopleActivity.
                    intent.putExtra("id", "0");
                    startActivity(intent);

                    drawerLayout.closeDrawer(leftRL);
                } else if("0".equalsIgnoreCase(add_people_var)){
                    // Builds a dialog from question_dialog holding the server's message; the close
                    // icon's listener is the code's own way to dismiss it.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.question_dialog, null);
                    builder.setView(dialogView);

                    final AlertDialog alert = builder.create();
                    TextView questionText = dialogView.findViewById(R.id.question_text);
                    TextView closeIcon = dialogView.findViewById(R.id.ic_close);

                    // With the flag at "0" this shows the message text checkAccess stored
                    // alongside the flag.
                    questionText.setText(add_people_message_var.toString());

                    closeIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                        }
                    });

                    alert.show();
                }

            }
        });

        visit_family.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The drawer is closed after this click whatever the flag holds, including when
                // checkAccess has not yet answered and nothing else happens.
                if ("1".equalsIgnoreCase(visit_var)) {
                    Intent intent = new Intent(getActivity(), VisitFamilyActivity.class);
                    // Hands the visit status from checkAccess to VisitFamilyActivity under the
                    // "status" extra.
                    intent.putExtra("status", visit_status_var.toString());
                    startActivity(intent);

                    drawerLayout.closeDrawer(leftRL);
                } else if("0".equalsIgnoreCase(visit_var)){
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.question_dialog, null);
                    builder.setView(dialogView);

                    final AlertDialog alert = builder.create();
                    TextView questionText = dialogView.findViewById(R.id.question_text);
                    TextView closeIcon = dialogView.findViewById(R.id.ic_close);

                    questionText.setText(visit_message_var.toString());

                    closeIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                        }
                    });

                    alert.show();
                }
                drawerLayout.closeDrawer(leftRL);
            }
        });

        listPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always reachable, since setView shows this entry and reloadDashboard never hides
                // it.
                Intent intent = new Intent(getActivity(), ListPeopleActivity.class);
                startActivity(intent);

                drawerLayout.closeDrawer(leftRL);
            }
        });

        report_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report entry starts its screen without closing the drawer, unlike most other
                // drawer entries.
                startActivity(new Intent(getActivity(), ReportForUserActivity.class));
            }
        });

        searchPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable for users whose type is not "1", because reloadDashboard shows
                // this entry only then.
                startActivity(new Intent(getActivity(), SearchPeopleActivity.class));
                drawerLayout.closeDrawer(leftRL);
            }
        });

        reqChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable for users of type "1", the one case where reloadDashboard shows
                // this entry.
                Intent intent = new Intent(getActivity(), ReqChangeActivity.class);
                startActivity(intent);

                drawerLayout.closeDrawer(leftRL);
            }
        });

        req_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown by reloadDashboard only for users whose type is not "1", together with
                // institute_info and searchPeople.
                Intent intent = new Intent(getActivity(), ForwardActivity.class);
                startActivity(intent);

                drawerLayout.closeDrawer(leftRL);
            }
        });

        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                // ProfileActivity receives a "page" extra: "m" here and from the edit button, the
                // name and the image, "i" from the invited total and "h" from the help total.
                intent.putExtra("page", "m");
                startActivity(intent);

                drawerLayout.closeDrawer(leftRL);
            }
        });

        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer content is the ScrollView leftRL; the drawer entries close that same
                // view after starting their screens.
                drawerLayout.openDrawer(leftRL);
            }
        });

        news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
                // news, contactUs and aboutUs all open WebViewActivity and differ only in the page
                // key passed to Functions.getSiteUrl to build the "url" extra.
                webIntent.putExtra("url", Functions.getSiteUrl("appblog"));
                startActivity(webIntent);

                drawerLayout.closeDrawer(leftRL);
            }
        });

        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
                webIntent.putExtra("url", Functions.getSiteUrl("contact"));
                startActivity(webIntent);

                drawerLayout.closeDrawer(leftRL);
            }
        });

        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
                webIntent.putExtra("url", Functions.getSiteUrl("about"));
                startActivity(webIntent);

                drawerLayout.closeDrawer(leftRL);
            }
        });

        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The shared text joins a fixed message, the stored user id as the invite code and
                // the app's download link.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "سلام، نرم افزار خیریه را از این لینک دانلود کنید: \n" +
                        "کد دعوت من: " + manager.getUserId()+"\n" +
                        "https://charity-app.example");
                shareIntent.setType("text/plain");
                // A null title leaves the chooser with the system's default heading.
                startActivity(Intent.createChooser(shareIntent, null));
            }
        });

        exitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts WelcomeActivity, then sets the stored user id to the empty string, then
                // finishes the host activity so back does not return to the dashboard.
                Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                startActivity(intent);
                manager.setUserId("");
                getActivity().finish();
            }
        });

        totalInvited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invited total opens the profile on page "i".
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("page", "i");
                startActivity(intent);
            }
        });

        totalHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help total opens the profile on page "h".
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("page", "h");
                startActivity(intent);
            }
        });

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("page", "m");
                startActivity(intent);
            }
        });

        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("page", "m");
                startActivity(intent);
            }
        });

        userImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("page", "m");
                startActivity(intent);
            }
        });

        copyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)
                        getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever userCode shows; reloadDashboard sets it to the user id, and
                // until that answer arrives it holds the layout's own text.
                ClipData clip = ClipData.newPlainText("label", userCode.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), "کد کاربری کپی شد", Toast.LENGTH_SHORT).show();
            }
        });

        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Unlike shareApp, this text starts with the invite message from
                // manager.getChangeInvite, followed by the user id as the invite code.
                shareIntent.putExtra(Intent.EXTRA_TEXT, manager.getChangeInvite() + "\n" +
                        "کد دعوت من: " + manager.getUserId());
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, null));
            }
        });
    }

    /**
     * Fetches a fresh token and then reruns the request named by job ("dashboard", "reload",
     * "check" or "statistic"); any other job only stores the token. On failure with code "1" or
     * "0" the app shows the message and exits after 4000 ms; "0003" and "0004" call setToken
     * again with the same job, and any other failure shows the message.
     */
    private void setToken(final String job){
        ApiService.getToken(getActivity(), new ApiService.OnTokenReceived() {
            @Override
            public void onReceived(boolean status, String message, String code, String token) {
                // Stops here when the fragment has left its activity, since the jobs below touch
                // views and getActivity().
                if (!isAdded())
                    return;
                if(status){
                    // The new token is saved before the job reruns, so the rerun request is sent
                    // after the token has been stored.
                    manager.setToken(token);
                    if(job.equalsIgnoreCase("dashboard")){
                        setDashboard();
                    } else if(job.equalsIgnoreCase("reload")){
                        reloadDashboard();
                    } else if(job.equalsIgnoreCase("check")){
                        checkAccess();
                    }else if(job.equalsIgnoreCase("statistic")){
                        setStatistic();
                    }

                } else {
                    if(code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")){
                        Functions.showToast(getActivity(), message);
                        Functions.exitApplication(getActivity(), 4000L);
                    } else if(code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")){
                        setToken(job);
                    } else {
                        Functions.showToast(getActivity(), message);
                    }
                }
            }
        });
    }

    /**
     * Reads the same statistic answer as reloadDashboard but writes only help_total and
     * payment_total to their views and caches nothing. Its own failure branch for "0003" or "0004"
     * reruns it through setToken("statistic").
     */
    private void setStatistic() {

        ApiService.getDashboardStatistic(getContext(), manager.getUserId(), new ApiService.OnDashboardStatisticReceived() {
            @Override
            public void onReceived(boolean status, String message, String code, String payment_total, String help_total, String user_id, String name, String mobile, String level, String total_payment, String invite_count, String vote_count, String file_name, String file_type, String type, String visit, String ticket_status, String monthly_status, String monthly_cost, String monthly_full) {
                // Stops here when the fragment has left its activity, since the code below sets
                // views and may use getActivity().
                if (!isAdded())
                    return;

                if (status) {
                    help_total_tv.setText(help_total);
                    payment_total_tv.setText(payment_total);

                } else {
                    if(code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")){
                        Functions.showToast(getActivity(), message);
                        Functions.exitApplication(getActivity(), 4000L);
                    } else if(code.equalsIgnoreCase("0301") || code.equalsIgnoreCase("0103")){
                        Functions.showToast(getActivity(), message);
                        // On "0301" or "0103" the stored user id is cleared before LoginActivity
                        // opens, so the user has to sign in again.
                        manager.setUserId("");
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    } else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                        setToken("statistic");
                    } else {
                        Functions.showToast(getActivity(), message);
                    }
                }
            }
        });
    }

    /**
     * Loads the profile and refreshes the whole header. On success it writes every field to
     * preferences, reads them back into the views, and only then starts setDashboard and
     * checkAccess.
     */
    private void reloadDashboard() {
        progressBar.setVisibility(View.VISIBLE);
        ApiService.getDashboardStatistic(getContext(), manager.getUserId(), new ApiService.OnDashboardStatisticReceived() {
            @Override
            public void onReceived(boolean status, String message, String code, String payment_total, String help_total, String user_id, String name, String mobile, String level, String total_payment, String invite_count, String vote_count, String file_name, String file_type, String type, String visit, String ticket_status, String monthly_status, String monthly_cost, String monthly_full) {

                // Hidden before the isAdded check, so the spinner stops even when the rest of the
                // answer is dropped.
                progressBar.setVisibility(View.GONE);
                // The screen may have been left before the answer came; it needs no update then.
                // The fragment's other answers check the same.
                if (!isAdded())
                    return;
                if (status) {

                    // Everything is saved before any view is set, so the header shows the values
                    // just stored, and the follow-up requests send the user id from this answer.
                    manager.setUserId(user_id);
                    manager.setUserName(name);
                    manager.setUserPhone(mobile);
                    manager.setUserLevel(level);
                    manager.setTotalPayment(total_payment);
                    manager.setInviteCount(invite_count);
                    manager.setVoteCount(vote_count);

                    manager.setUserImage(file_name);
                    manager.setUserExt(file_type);

                    manager.setMonthlyStatus(monthly_status);
                    manager.setMonthlyCost(monthly_cost);
                    manager.setMonthlyFull(monthly_full);

                    manager.setType(type);
                    manager.setVisit(visit);

                    userCode.setText(manager.getUserId());
                    totalInvitedTv.setText(manager.getInviteCount());
                    // The total payment is shown through Functions.getCurrency, while the invite
                    // count and the level are shown as stored.
                    totalHelpTv.setText(Functions.getCurrency(manager.getTotalPayment()));
                    userLevel.setText(String.valueOf(manager.getUserLevel()));
                    userName.setText(manager.getUserName());

                    // Type "1" shows only reqChange. Any other type, including an empty one, shows
                    // institute_info, req_forward and searchPeople and hides reqChange.
                    if(type.equalsIgnoreCase("1")){
                        institute_info.setVisibility(View.GONE);
                        req_forward.setVisibility(View.GONE);
                        reqChange.setVisibility(View.VISIBLE);
                        searchPeople.setVisibility(View.GONE);
                    } else {
                        institute_info.setVisibility(View.VISIBLE);
                        req_forward.setVisibility(View.VISIBLE);
                        reqChange.setVisibility(View.GONE);
                        searchPeople.setVisibility(View.VISIBLE);
                    }
                    // Ticket status "1" colours the ticket button dark red, and every other value
                    // dark green.
                    if (ticket_status.equalsIgnoreCase("1")) {
                        ticketBtn.setTextColor(ResourcesCompat.getColor(getResources(), R.color.dark_red, null));
                    } else {
                        ticketBtn.setTextColor(ResourcesCompat.getColor(getResources(), R.color.dark_green, null));
                    }

                    // Same rule as in setView, now applied to the vote count from this answer: the
                    // button shows only for a count above zero.
                    if (Integer.parseInt(manager.getVoteCount()) > 0) {
                        voteBtn.setVisibility(View.VISIBLE);
                    } else {
                        voteBtn.setVisibility(View.GONE);
                    }

                    // setting user image
                    Functions.setImage(manager.getUserImage(), manager.getUserExt(), getContext(), userImg);

                    // Both requests start together and share progressBar; each one shows it, and
                    // each answer hides it, so it can disappear while the other request is still
                    // waiting.
                    setDashboard();
                    checkAccess();

                } else {
                    // A failure leaves the header with whatever it showed before, and neither
                    // setDashboard nor checkAccess is started.
                    if(code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")){
                        Functions.showToast(getActivity(), message);
                        Functions.exitApplication(getActivity(), 4000L);
                    } else if(code.equalsIgnoreCase("0301") || code.equalsIgnoreCase("0103")){
                        Functions.showToast(getActivity(), message);
                        manager.setUserId("");
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    } else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                        // Through setToken("reload") the whole chain, including setDashboard and
                        // checkAccess, runs again once a token arrives.
                        setToken("reload");
                    } else {
                        Functions.showToast(getActivity(), message);
                    }

                }
            }
        });
    }

    /**
     * Asks the server which drawer actions the user may take and keeps the answer in the five
     * access fields that the visit and add-people clicks read.
     */
    private void checkAccess() {
        progressBar.setVisibility(View.VISIBLE);
        ApiService.getCheckAccessMenu(getContext(), manager.getUserId(), new ApiService.OnCheckAccessMenuReceived() {
            @Override
            public void onReceived(boolean status, String message, String code, String visit_status_var, String visit_var, String visit_message_var, String add_people_var, String add_people_message_var) {
                if (!isAdded())
                    return;

                // Unlike reloadDashboard, the spinner is hidden only after the isAdded check.
                progressBar.setVisibility(View.GONE);
                if (status) {

                    // The callback's parameters share their names with the fields, so the fields
                    // must be reached through DashboardFragment.this; a bare assignment would only
                    // overwrite the parameter.
                    DashboardFragment.this.visit_status_var = visit_status_var;
                    DashboardFragment.this.visit_var = visit_var;
                    DashboardFragment.this.visit_message_var = visit_message_var;
                    DashboardFragment.this.add_people_var = add_people_var;
                    DashboardFragment.this.add_people_message_var = add_people_message_var;

                } else {
                    // When this fails, the access fields keep their previous values, which stay
                    // null if no earlier check succeeded.
                    if(code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")){
                        Functions.showToast(getActivity(), message);
                        Functions.exitApplication(getActivity(), 4000L);
                    } else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                        setToken("check");
                    } else if(code.equalsIgnoreCase("0301") || code.equalsIgnoreCase("0103")){
                        Functions.showToast(getActivity(), message);
                        manager.setUserId("");
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    } else {
                        Functions.showToast(getActivity(), message);
                    }
                }
            }
        });
    }

    /**
     * Loads the recent help list into dashboardRecycler, requesting it with the fixed arguments
     * "0", "1" and "10". The list stays hidden while the request runs.
     */
    private void setDashboard() {
        progressBar.setVisibility(View.VISIBLE);
        dashboardRecycler.setVisibility(View.GONE);
        ApiService.getUserHelpList(getContext(), manager.getUserId(), "0", "1", "10", new ApiService.OnUserHelpList() {
            @Override
            public void onReceived(boolean status, String message, String code, int totalPage, int count, List<DashboardItem> list) {
                if (!isAdded())
                    return;

                progressBar.setVisibility(View.GONE);
                // The recycler is shown again before the status is checked, so on failure it keeps
                // any adapter set by an earlier success.
                dashboardRecycler.setVisibility(View.VISIBLE);
                if (status) {
                    // A non-empty list gets a new adapter each time, which replaces the old one.
                    // An empty list hides the recycler and shows noInfo instead.
                    if (list.size() > 0) {
                        dashboardItemAdapter = new DashboardItemAdapter(list, getContext());
                        dashboardRecycler.setAdapter(dashboardItemAdapter);
                        noInfo.setVisibility(View.GONE);
                    } else {
                        dashboardRecycler.setVisibility(View.GONE);
                        noInfo.setVisibility(View.VISIBLE);
                    }

                } else {
                    if(code.equalsIgnoreCase("1") || code.equalsIgnoreCase("0")){
                        Functions.showToast(getActivity(), message);
                        Functions.exitApplication(getActivity(), 4000L);
                    } else if (code.equalsIgnoreCase("0003") || code.equalsIgnoreCase("0004")) {
                        // setToken("dashboard") reruns only this list request, not the profile
                        // reload.
                        setToken("dashboard");
                    } else if(code.equalsIgnoreCase("0301") || code.equalsIgnoreCase("0103")){
                        Functions.showToast(getActivity(), message);
                        manager.setUserId("");
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    } else {
                        Functions.showToast(getActivity(), message);
                    }
                }
            }
        });
    }
}
