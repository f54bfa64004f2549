/*
 * Shows the HTML of one course resource in a WebView. The "resource" and "pos" arguments choose
 * the HTML: for resource type 0 it is the content of the item at that position, otherwise it is
 * the resource's own content. The page is loaded through AppContext with two lesson stylesheets,
 * with JavaScript enabled and links handled by WebViewRouteClient.
 */
package me.pellera.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.course.Resource;

import me.pellera.android.R;
import me.pellera.android.app.AppContext;
import me.pellera.android.app.WebViewRouteClient;

public class WebViewFragment extends BaseFragment {

	private WebView webView;
	private Resource resource;
	private int position;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_webview, container, false);
		}
		webView = (WebView) rootView.findViewById(R.id.webview);

		Bundle args = getArguments();
		this.resource = (Resource) args.getSerializable("resource");
		this.position = args.getInt("pos");
		String html;
		// "pos" is used only for type 0, where it indexes getResourceItems().
		if (resource.getResourceType() == 0) {
			Resource.ResourceItem item = resource.getResourceItems().get(position);
			html = item.getContent();
		} else {
			html = resource.getContent();
		}
		
		// Link handling goes through WebViewRouteClient, which is given the hosting activity.
		webView.setWebViewClient(new WebViewRouteClient(getActivity()));
		webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // The HTML is loaded together with the two stylesheets named here.
        AppContext.loadHtml(html, new String[]{"style.css", "style-lesson-steps.css"}, webView);
		return rootView;
	}
}
