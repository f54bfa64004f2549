/*
 * Base for fragments that render HTML in a WebView. onCreateView uses the superclass view or, when
 * that is null, the subclass's createContentView result, finds R.id.web_view in it, and installs a
 * WebViewRouteClient so in-page links can open native screens. It then calls loadContent to render
 * the "content" argument.
 */
package me.pellera.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import me.pellera.android.R;
import me.pellera.android.app.AppContext;
import me.pellera.android.app.WebViewRouteClient;

public abstract class BaseWebFragment extends BaseFragment {
    protected WebView webView;

    public BaseWebFragment() {
        super();
    }

    protected void loadContent() {
        // getArguments() must be non-null here; a missing "content" key leaves the WebView empty.
        String html = getArguments().getString("content", null);
        if (html != null) {
            AppContext.loadHtml(html, this.webView);
        }
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = createContentView(inflater, container);
        }
        // The layout from createContentView must contain R.id.web_view, or the next line throws
        // NullPointerException.
        this.webView = (WebView) rootView.findViewById(R.id.web_view);
        this.webView.setWebViewClient(new WebViewRouteClient(getActivity()));

        loadContent();

        return rootView;
    }
}
