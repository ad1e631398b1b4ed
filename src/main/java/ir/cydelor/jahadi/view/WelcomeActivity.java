package ir.cydelor.jahadi.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.cydelor.jahadi.R;

/**
 * First screen when no user is stored: a title and a button that opens the login screen.
 */
public class WelcomeActivity extends AppCompatActivity {

    TextView startBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        startBtn = findViewById(R.id.start_btn);
        startBtn.setOnClickListener(view -> {
            startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
            finish();
        });
    }
}
