/*
 * Builds one PhotoFragment per Image in the "photos" extra, hands the fragments to a
 * MyPagerAdapter and selects the starting page. The title comes from "title", and the toolbar's up
 * arrow acts as back.
 */
package com.velberex.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.velberex.user.adapter.MyPagerAdapter;
import com.velberex.user.fragment.PhotoFragment;
import com.velberex.user.model.Image;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Pages the photos it is given full screen, starting at "position" (0 when absent).
 */
public class PhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ViewPager pagerPhotos = findViewById(R.id.photos);
        Bundle bundle = getIntent().getExtras();
        List<Fragment> fragmentList = new ArrayList<>();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // With no extras the toolbar still shows, but the pager gets no adapter and stays empty.
        if (bundle == null) return;
        setTitle(bundle.getString("title"));
        ArrayList<Image> imageList = bundle.getParcelableArrayList("photos");
        // A missing "photos" list gives an adapter with zero pages.
        if (imageList != null) {
            for (Image image : imageList) fragmentList.add(PhotoFragment.newInstance(image.getImage()));
        }
        pagerPhotos.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragmentList));
        // Example: with three photos and position 2, the third photo shows first. ViewPager clamps
        // a position past the last page to the last page.
        pagerPhotos.setCurrentItem(bundle.getInt("position"));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so the Calligraphy default font applies to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
