package me.pellera.android.school;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.pellera.android.R;
import me.pellera.android.fragment.BaseWebFragment;
import me.pellera.android.view.StoppableWebView;

public class SchoolFragment extends BaseWebFragment {

  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container) {
    View result = inflater.inflate(R.layout.fragment_school, container, false);
    StoppableWebView webView = (StoppableWebView) result.findViewById(R.id.web_view);
    // Overscrolling the web view past its top makes the hosting activity stop scrolling. Casting
    // getActivity()'s result to SchoolActivity throws ClassCastException under any other host.
    webView.setOnOverScrollTopListener(new StoppableWebView.OverScrollTopListener() {
      @Override
      public void onOverScrollTop() {
        ((SchoolActivity) getActivity()).stopScrolling();
      }
    });
    return result;
  }
}
