/*
 * Entry screen with two actions: the login button opens BrLoginActivity's web view screen, and
 * "click here" opens BrInstagramActivity. On API 23 and later the downloader only opens once both
 * storage permissions are held, either at once or after the user grants the request. Request code
 * 101 links the request to its result.
 */
package com.zalratec.video.insta.downloader.bright.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalratec.video.insta.downloader.bright.R;

import java.util.ArrayList;

public class BrLoginActivity extends AppCompatActivity {
    BrLoginActivity context;
    String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    void openLoginWebview(View v) {
        startActivity(new Intent(this.context, BrLoginWebviewActivity.class));
    }

    void openDownloader(View v) {
        // Below API 23 permissions are granted at install, so the downloader starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermissions(101);
            return;
        }
        startActivity(new Intent(this.context, BrInstagramActivity.class));
    }

    /**
     * Returns false when a request was launched and true when both permissions are already held.
     * Only code 101 also starts the downloader: with both held, code 101 starts it and any other
     * code just returns true.
     */
    public boolean requestStoragePermissions(int requestCode) {
        ArrayList<String> storagePermissionList = new ArrayList<>();
        for (String storagePermission : this.storagePermissions) {
            // Only permissions not yet granted are requested.
            if (ContextCompat.checkSelfPermission(this.context, storagePermission) != PackageManager.PERMISSION_GRANTED) {
                storagePermissionList.add(storagePermission);
            }
        }
        if (!storagePermissionList.isEmpty()) {
            // The request is asynchronous, and its answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this.context, storagePermissionList.toArray(new String[storagePermissionList.size()]), requestCode);
            return false;
        } else if (requestCode != 101) {
            return true;
        } else {
            startActivity(new Intent(this.context, BrInstagramActivity.class));
            return true;
        }
    }

    TextView linkText;
    public TextView clickHereText;
    public RelativeLayout loginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.context = this;
        TextView nameText = findViewById(R.id.name);
        this.clickHereText = findViewById(R.id.tvClickHere);
        this.loginButton = findViewById(R.id.tvLogin);
        this.linkText = findViewById(R.id.link);
        this.linkText.setMovementMethod(LinkMovementMethod.getInstance());
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                BrLoginActivity.this.openLoginWebview(v);
            }
        });
        this.clickHereText.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                BrLoginActivity.this.openDownloader(v);
            }
        });
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked. If read is already held and only write was requested,
        // grantResults[0] is the write result.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this.context, BrInstagramActivity.class));
        }
    }

    public void onBackPressed() {
        finish();
        // Closes this activity and the ones below it in the task that share its affinity.
        finishAffinity();
    }
}
