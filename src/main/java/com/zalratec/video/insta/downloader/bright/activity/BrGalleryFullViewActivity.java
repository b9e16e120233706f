package com.zalratec.video.insta.downloader.bright.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.zalratec.video.insta.downloader.bright.R;
import com.zalratec.video.insta.downloader.bright.adapter.GalleryPagerAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through the saved files given in the "ImageDataFile" extra, starting at "Position".
 */
public class BrGalleryFullViewActivity extends AppCompatActivity {

    ArrayList<File> files;
    GalleryPagerAdapter adapter;
    ViewPager viewPager;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_full_view);

        files = (ArrayList<File>) getIntent().getSerializableExtra("ImageDataFile");
        viewPager = findViewById(R.id.vp_gallery);
        adapter = new GalleryPagerAdapter(this, files, this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(getIntent().getIntExtra("Position", 0));

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Called by the adapter after the file at pos was deleted: its page goes, and the screen
     * closes when no file is left.
     */
    public void onItemDeleted(int pos) {
        files.remove(pos);
        adapter.notifyDataSetChanged();
        if (files.isEmpty()) {
            finish();
        }
    }
}
