/*
 * Shows the category that a campaign message points to: the message title goes in the toolbar, and
 * a CategoryFragment is given the message's target id as its category id.
 */
package me.pellera.android.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.message.Message;

import me.pellera.android.R;
import me.pellera.android.fragment.CategoryFragment;

public class CategoryActivity extends BaseActivity {

	private Message campaign;
	private CategoryFragment categoryFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The "campaign" extra is required; if it is missing, campaign is null and getTitle below
		// throws.
		campaign = (Message) intent.getSerializableExtra("campaign");
		BaseActivity.ActionBarHolder mActionBarHolder = setContentViewWithToolbar(R.layout.activity_category);
		mActionBarHolder.setBackAction(this);
		mActionBarHolder.setTitle(campaign.getTitle());

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		categoryFragment = new CategoryFragment();
		Bundle bundle = new Bundle();
		// The target id must be a decimal long, or parseLong throws NumberFormatException.
		bundle.putLong("category_id", Long.parseLong(campaign.getTargetId()));
		categoryFragment.setArguments(bundle);
		transaction.replace(R.id.activity_category_frame_layout,categoryFragment);
		transaction.commit();
	}

}
