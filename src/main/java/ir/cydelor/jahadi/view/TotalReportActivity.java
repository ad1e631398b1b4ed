/*
 * Shows the total report layout and nothing more; it makes no server calls.
 */
package ir.cydelor.jahadi.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ir.cydelor.jahadi.R;

public class TotalReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_report);
    }
}
