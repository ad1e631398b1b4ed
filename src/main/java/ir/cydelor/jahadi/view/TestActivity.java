/*
 * Lists the pictures from SaveData.getPicList() in a vertical RecyclerView through a
 * ReportPicAdapter and logs their count at start.
 */
package ir.cydelor.jahadi.view;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.cydelor.jahadi.R;
import ir.cydelor.jahadi.SaveData;
import ir.cydelor.jahadi.data.ReportPicAdapter;

public class TestActivity extends AppCompatActivity {

    RecyclerView reportImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // The adapter takes the list before the views are looked up; the list is read again below
        // only to log its size.
        ReportPicAdapter adapter = new ReportPicAdapter(SaveData.getPicList(),this);
        Log.d("wdhfowruhg", "onCreate: " + SaveData.getPicList().size());
        reportImages = findViewById(R.id.report_pic_list);
        reportImages.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        reportImages.setAdapter(adapter);
    }
}
