package br.com.jalmevex.SportsMatch;

import adapters.StudiesPagerAdapter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import fragments.StudiesPageFragment;

import utils.CustomAppCompatActivity;

import views.TopBarStyle4;

/**
 * The "Why?" screen: pages through the four studies behind the comparisons (StudiesPagerAdapter),
 * with a dot per page. Opened with no extras on top of the result screens (Back returns to them)
 * or in place of the about screen.
 */
public class StudiesActivity extends CustomAppCompatActivity implements ViewPager.OnPageChangeListener,
        StudiesPageFragment.IFragmentCreation {

    TopBarStyle4 topBar;
    ViewPager pager;
    StudiesPagerAdapter adapter;
    ImageView[] circleIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studies);

        topBar = (TopBarStyle4) findViewById(R.id.topBar);
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(this);
        adapter = new StudiesPagerAdapter(getSupportFragmentManager(), getApplicationContext(), this);
        pager.setAdapter(adapter);

        circleIndicator = new ImageView[] {
                (ImageView) findViewById(R.id.imgCircleIndicator0),
                (ImageView) findViewById(R.id.imgCircleIndicator1),
                (ImageView) findViewById(R.id.imgCircleIndicator2),
                (ImageView) findViewById(R.id.imgCircleIndicator3)
        };
        SetCircleIndicator(0);
    }

    /**
     * The current page's dot is opaque, the others faded.
     */
    void SetCircleIndicator(int selectedIndex) {
        for (int i = 0; i < circleIndicator.length; i++) {
            circleIndicator[i].setAlpha(i == selectedIndex ? 1.0f : 0.35f);
        }
    }

    @Override
    public void OnFragmentCreated(View view, int page) {
        // The study pages hold only text: nothing to wire.
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        SetCircleIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
