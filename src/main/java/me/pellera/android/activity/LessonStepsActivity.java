/*
 * Shows one lesson resource as a series of pages in a ViewPager that the user can't swipe, with
 * optional previous/next buttons, a page counter and a title. onCreate reads the resource id and
 * type from the intent, binds the views, shows loading and asks ResourceManager for the resource.
 * The load callback posts its UI work to the main handler, builds the adapter and, for type 0,
 * wires the buttons and a page listener. updatePageControls reads lessonResource and pagerAdapter,
 * and both are set only inside that success callback, so it can't run before the load finishes.
 */
package me.pellera.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;

import app.ui.tabs.ResourcePagerAdapter;
import app.course.Resource;
import app.course.ResourceManager;
import app.log.RequestManager;
import app.util.ListUtils;

import java.util.List;

import me.pellera.android.R;
import me.pellera.android.view.CustomViewPager;

/**
 * 课时活动
 */

public class LessonStepsActivity extends BaseActivity {

    /** 资源 id**/
    private Long resourceId;
    /** 资源 Type**/
    private int resourceType;
    /**加载回调**/
    private ResourceManager.ResourceCallback loadCallback;
    /**自定义viewpager**/
    private CustomViewPager viewPager;
    /**适配器**/
    private ResourcePagerAdapter pagerAdapter;

    private TextView titleText;
    private ImageView previousButton;
    private ImageView nextButton;
    private TextView readyText;
    private View pageNumberView;
    private TextView pageNumberText;
    private TextView totalPagesText;
    private View pageControlsView;

    private Resource lessonResource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extras fall back to 0, so an intent without resource_type gets the paged mode
        // with page controls.
        resourceId = intent.getLongExtra("resource_id", 0);
        intent.getLongExtra("lesson_id", 0);
        resourceType = intent.getIntExtra("resource_type", 0);

        setContentView(R.layout.activity_resources);

        // 标题
        titleText = (TextView)findViewById(R.id.text_title);

        //左右按钮
        previousButton = (ImageView)findViewById(R.id.button_previous);
        nextButton = (ImageView)findViewById(R.id.button_next);

        //准备
        readyText = (TextView)findViewById(R.id.text_ready);

        //页码部分
        pageNumberView = findViewById(R.id.page_num_container);
        pageNumberText = (TextView)findViewById(R.id.text_page_num);
        totalPagesText = (TextView)findViewById(R.id.text_total_pages);
        pageControlsView = findViewById(R.id.page_controls);

        //关闭
        ImageView closeButton = (ImageView) findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });

        //初始化显示resources的view。
        viewPager = (CustomViewPager)findViewById(R.id.resources_pager);
        //禁止手动 触摸viewPager
        viewPager.setPagingEnabled(false);

        //展示loading
        showLoading();
        //从网络获取 资源
        loadCallback = new ResourceManager.ResourceCallback(){

            @Override
            public void onError(VolleyError error) {
                // The error is reported right here, but hiding the loading view is posted to the
                // main handler so that view change runs on the UI thread.
                RequestManager.showNetworkError(error);

                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }

            //加载成功
            @Override
            public void onLoaded(final Resource resource) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        //隐藏loading
                        hideLoading();

                        //加载资源到viewPager中。
                        lessonResource = resource;
                        // Both fields are assigned before any listener or updatePageControls call
                        // can read them.
                        pagerAdapter = new ResourcePagerAdapter(getSupportFragmentManager(), resource);

                        viewPager.setAdapter(pagerAdapter);
                        //设置此ViewPager的屏幕外页面限制
                        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

                        // Type 0 is the paged mode with page controls. Any other type hides the
                        // controls and shows the resource name as the title.
                        if (resourceType == 0) {
                            List<Resource.ResourceItem> items = resource.getResourceItems();
                            // A leading item of type 0 is the 准备 page and isn't counted: 5 items
                            // whose first has type 0 give "/4", and 5 items starting with another
                            // type give "/5". The size check keeps get(0) off an empty list.
                            int numPages = ListUtils.sizeOf(items);
                            if (numPages > 0 && items.get(0).getItemType() == 0) {
                                numPages--;
                            }

                            //总页数
                            totalPagesText.setText("/" + numPages);

                            //"‹"点击，viewPager current位置-1
                            previousButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // ViewPager clamps the index, and updatePageControls hides
                                    // this button on the first page anyway.
                                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                                }
                            });

                            //"›"点击，viewPager current位置+1
                            nextButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                                }
                            });

                            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                }

                                @Override
                                public void onPageSelected(int position) {
                                    // Each page's adapter title replaces the header title as the
                                    // user moves.
                                    CharSequence title = pagerAdapter.getPageTitle(position);
                                    titleText.setText(title);

                                    updatePageControls(position);
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }
                            });

                            pageControlsView.setVisibility(View.VISIBLE);
                            // Adding the listener doesn't fire onPageSelected for the page already
                            // shown, so the controls and title for position 0 are set by hand.
                            updatePageControls(0);
                            titleText.setText(pagerAdapter.getPageTitle(0));
                        } else {
                            // Other types show no page controls, and the title stays the
                            // resource's own name.
                            pageControlsView.setVisibility(View.GONE);
                            titleText.setText(resource.getName());
                        }
                    }
                });
            }
        };

        //按资源id和类型加载资源
        ResourceManager.getInstance().loadResource(resourceId, resourceType, loadCallback);
    }

    /**
     * Needs lessonResource to be set. With no items it returns early and leaves the controls as
     * they are.
     */
    private void updatePageControls(int position) {
        List<Resource.ResourceItem> resourceItems = lessonResource.getResourceItems();
        if (ListUtils.isEmpty(resourceItems)) {
            return;
        }

        // The first page shows the 准备 label instead of a number only when the first item has type
        // 0.
        if (position == 0 && resourceItems.get(0).getItemType() == 0) {
            pageNumberView.setVisibility(View.GONE);
            readyText.setVisibility(View.VISIBLE);
            readyText.setText("准备");
        } else {
            pageNumberView.setVisibility(View.VISIBLE);
            readyText.setVisibility(View.GONE);
            // With a leading type-0 item, position 3 shows 3, matching the count that leaves that
            // item out; without it, position 3 shows 4.
            int pageNumber = resourceItems.get(0).getItemType() == 0 ? position : position+1;
            pageNumberText.setText(Integer.toString(pageNumber));
        }

        if (position == 0) {
            previousButton.setVisibility(View.GONE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }

        // The last index is count - 1, so a single-page resource hides both buttons.
        if (position == pagerAdapter.getCount() - 1) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }
}
