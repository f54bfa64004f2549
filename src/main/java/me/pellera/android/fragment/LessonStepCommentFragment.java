/*
 * Lets the user rate a lesson with five stars and post a comment made of text and uploaded images.
 * onCreateView builds the star row, loads the lesson from the arguments or from LessonManager, and
 * wires the star clicks, the image grid adapter and the submit button. A star click sends a rating
 * after login. Picked or captured images come back through onActivityResult, go to uploadImage,
 * and their server ids are collected in the adapter. Submit posts the text with those ids and then
 * finishes the activity. Network callbacks post their view changes through getUiHandler, and
 * cameraPhotoUri is kept in the saved state.
 */
package me.pellera.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.gridlayout.widget.GridLayout;

import com.android.volley.VolleyError;

import app.account.AccountManager;
import app.comment.CommentImageAdapter;
import app.course.lesson.Lesson;
import app.course.lesson.LessonManager;
import app.course.lesson.RateManager;
import app.dialog.ActionSheetDialog;
import app.discussion.DiscussionManager;
import app.log.RequestManager;
import app.upload.UploadFileManager;
import app.util.DisplayUtils;
import app.util.ListUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.pellera.android.R;
import me.pellera.android.activity.ImageGalleryActivity;
import me.pellera.android.app.AppContext;
import me.pellera.android.view.CommentDescriptionView;

public class LessonStepCommentFragment extends BaseFragment {
	/**
	 * Path of the pending camera photo. createImageFile sets it, the RC_OPEN_CAMERA result reads
	 * it, and it is saved and restored under "camera_photo_uri".
	 */
	private String cameraPhotoUri;

	private EditText commentInput;

	/**
	 * Stream opened by uploadImage and closed by ImageUploadCallback on either outcome, so only
	 * the latest upload's stream is held here.
	 */
	private InputStream inputStream;

	private CommentImageAdapter imageAdapter;
	private GridLayout imageGrid;

	private Long lessonId;

	/**
	 * Kept while a rating request runs and set back to null by both callback methods.
	 */
	private RateManager.RateCallback rateCallback;

	/**
	 * Current rating from 0 to 5, where 0 means no star is filled; it starts from the lesson and
	 * is replaced by each star click.
	 */
	private int rateValue = 0;

	private TextView ratingCountText;

	private TextView ratingText;

	private CommentDescriptionView commentDescView;

	private UploadFileManager.UploadCallback uploadCallback;

	private View progressView;

	/**
	 * URI of the image last given to uploadImage; onUploaded pairs it with the returned id for the
	 * adapter.
	 */
	private Uri selectedUri;

	private Button submitButton;

	private DiscussionManager.PostCallback submitCallback;

	private LinearLayout starContainer;

	/**
	 * The rating work is wrapped in a Runnable and handed to runAfterLogin rather than run directly
	 * from the click.
	 */
	private View.OnClickListener starClickListener = new View.OnClickListener() {
		// Replaced on every click, so it always holds the work for the most recent star tapped.
		Runnable runnable;

		@Override
		public void onClick(View view) {
			runnable = new Runnable() {
				@Override
				public void run() {
					// index of the clicked star; falls through to the child count when not found
					int index;
					for (index = 0; index < starContainer.getChildCount() && view != starContainer.getChildAt(index); index++) {
					}
					// Example: tapping the third star gives index 2, so rateValue is 3 and stars 0
					// to 2 get the filled drawable.
					rateValue = index + 1;
					for (int i = 0; i < 5; i++) {
						ImageView star = (ImageView) starContainer.getChildAt(i);
						if (i < rateValue) {
							star.setImageResource(R.drawable.ic_star2);
						} else {
							star.setImageResource(R.drawable.ic_star);
						}
					}

					// Labels are indexed from zero, so rating 3 shows levelLabels[2].
					ratingText.setText(CommentDescriptionView.levelLabels[rateValue - 1]);
					showProgressView(true);

					showProgress();
					rateCallback = new RateManager.RateCallback() {
						@Override
						public void onError(VolleyError e) {
							RequestManager.showNetworkError(e);
							// hideProgress is posted to getUiHandler instead of being called inside
							// the callback, so the view change runs on that handler's thread.
							getUiHandler().post(new Runnable() {
								@Override
								public void run() {
									hideProgress();
								}
							});
							rateCallback = null;
						}

						@Override
						public void onRated() {
							getUiHandler().post(new Runnable() {
								@Override
								public void run() {
									hideProgress();
								}
							});
							rateCallback = null;
						}
					};
					// The rating is sent for type "Lesson" with the current lessonId; either
					// callback later hides the progress.
					RateManager.getInstance().submitRate("Lesson", lessonId, rateValue, rateCallback);
				}
			};

			// The Runnable runs through AccountManager so the rating is only sent once a login is
			// in place.
			AccountManager.getInstance().runAfterLogin(view.getContext(), runnable);
		}
	};

	/**
	 * Builds a file named "JPEG_" plus a yyyyMMdd_HHmmss timestamp and "_", and createTempFile
	 * adds a unique part and ".jpg". It also stores the file as a "file:" URI in cameraPhotoUri,
	 * which the RC_OPEN_CAMERA result reads back, also after the fragment is recreated. It returns
	 * null when the file cannot be created.
	 */
	private File createImageFile() {
		String prefix = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
		// Photos go to the app's own external pictures folder.
		File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

		File imageFile = null;
		try {
			imageFile = File.createTempFile(prefix, ".jpg", storageDir);
		} catch (IOException ex) {
			return null;
		}
		cameraPhotoUri = "file:" + imageFile.getAbsolutePath();
		return imageFile;
	}

	/**
	 * true swaps the count text and description for the progress view; false shows the description
	 * again and hides the progress view, without changing the count text.
	 */
	private void showProgressView(boolean progress) {
		if (progress) {
			ratingCountText.setVisibility(View.GONE);
			commentDescView.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
		} else {
			commentDescView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
		}
	}

	/**
	 * The stream is opened before showProgress, so when the URI cannot be opened the error is only
	 * logged and no progress indicator is left showing.
	 */
	private void uploadImage(Uri uri) {
		try {
			selectedUri = uri;
			inputStream = getContext().getContentResolver().openInputStream(uri);
			UploadFileManager.UploadParams params = new UploadFileManager.UploadParams();
			// Uploads from this screen are sent with type "discussion".
			params.type = "discussion";
			uploadCallback = new ImageUploadCallback();
			showProgress();
			UploadFileManager.getInstance().uploadFile(params, inputStream, uploadCallback);
		} catch (FileNotFoundException ex) {
			Logger.debug("LessonStepCommentFragment", Log.getStackTraceString(ex));
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Callbacks from the image grid adapter: one for the add tile, one for tapping an image
	 * already attached.
	 */
	private class ImagePickerListener implements CommentImageAdapter.ImageListener {

		public ImagePickerListener(LessonStepCommentFragment lessonStepCommentFragment) {
			new WeakReference<LessonStepCommentFragment>(lessonStepCommentFragment);
		}

		@Override
		public void onAddClicked() {
			// In the action sheet the negative choice opens the camera and the positive choice
			// opens the gallery picker.
			ActionSheetDialog dialog = new ActionSheetDialog(getContext());
			dialog.setListener(new ActionSheetDialog.ActionSheetListener() {
				@Override
				public void onNegativeClick() {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File imagePath = createImageFile();
					// Without a target file the camera is not launched at all.
					if (imagePath == null) {
						return;
					}
					// The camera app writes to the file through a content URI from FileProvider
					// with the app's authority, while the same file is stored as a "file:" URI in
					// cameraPhotoUri.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), AppContext.FILE_PROVIDER_AUTHORITY, imagePath));
					startActivityForResult(intent, RC_OPEN_CAMERA);
				}

				@Override
				public void onPositiveClick() {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, RC_OPEN_GALLERY);
				}
			});
			dialog.show();
		}

		@Override
		public void onImageClicked(ArrayList<ImageGalleryActivity.GalleryImage> images, int position) {
			Intent intent = new Intent(getContext(), ImageGalleryActivity.class);
			Bundle args = new Bundle();
			// The gallery opens in editable mode; the list it returns arrives at
			// RC_OPEN_IMAGE_GALLERY.
			args.putBoolean("editable", true);
			args.putSerializable("images", images);
			args.putInt("initial_position", position);
			intent.putExtras(args);
			startActivityForResult(intent, LessonStepCommentFragment.RC_OPEN_IMAGE_GALLERY);
		}
	}

	/**
	 * Request codes tell onActivityResult which of the three started activities is answering.
	 */
	private static final int RC_OPEN_CAMERA = 0x02;
	private static final int RC_OPEN_GALLERY = 0x01;
	private static final int RC_OPEN_IMAGE_GALLERY = 0x03;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_OPEN_GALLERY) {
			Logger.debug(LessonStepCommentFragment.class.getSimpleName(), "RC_OPEN_GALLERY");
			if (resultCode == Activity.RESULT_OK) {
				// The picker returns the chosen image's content URI in the result intent's data.
				Uri uri = data.getData();
				Logger.debug(LessonStepCommentFragment.class.getSimpleName(), uri.toString());
				uploadImage(uri);
			}
		} else if (requestCode == RC_OPEN_CAMERA) {
			Logger.debug(LessonStepCommentFragment.class.getSimpleName(), "RC_OPEN_CAMERA");
			if (resultCode == Activity.RESULT_OK) {
				// The camera returns no URI here, so the path saved before launch is used.
				uploadImage(Uri.parse(cameraPhotoUri));
			}
		} else if (requestCode == RC_OPEN_IMAGE_GALLERY) {
			ArrayList<ImageGalleryActivity.GalleryImage> images = (ArrayList<ImageGalleryActivity.GalleryImage>) data.getSerializableExtra("images");
			// The gallery returns the images still wanted in the "images" extra, and the adapter
			// keeps only those.
			imageAdapter.retainImages(images);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring the path lets a camera result that arrives after the fragment was recreated
		// still find the photo.
		if (savedInstanceState != null) {
			cameraPhotoUri = savedInstanceState.getString("camera_photo_uri");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camera_photo_uri", cameraPhotoUri);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout comment_lesson is inflated only when BaseFragment supplies no view.
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.comment_lesson, container, false);
		}

		this.ratingText = (TextView) rootView.findViewById(R.id.ratingText);
		this.starContainer = (LinearLayout) rootView.findViewById(R.id.starContainer);
		// The container is cleared and refilled with exactly five ImageViews, so indices 0 to 4
		// match the rating loops that cast getChildAt(i).
		this.starContainer.removeAllViews();
		int margin = DisplayUtils.dpToPx(getContext(), 5.0F);
		for (int i = 0; i < 5; i++) {
			ImageView view = new ImageView(getContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.rightMargin = margin;
			this.starContainer.addView(view, layoutParams);
		}

		this.ratingCountText = (TextView) rootView.findViewById(R.id.ratingCountText);
		this.progressView = rootView.findViewById(R.id.progressView);
		this.imageGrid = (GridLayout) rootView.findViewById(R.id.imageGrid);
		this.commentDescView = (CommentDescriptionView) rootView.findViewById(R.id.commentDescView);
		this.submitButton = (Button) rootView.findViewById(R.id.submitButton);
		this.commentInput = (EditText) rootView.findViewById(R.id.commentInput);

		Bundle args = getArguments();

		// The "lesson_id" argument is the fallback; a serialized "lesson" argument, when present,
		// replaces it with its own id.
		lessonId = args.getLong("lesson_id");

		Lesson lesson = (Lesson) args.getSerializable("lesson");
		if (lesson == null) {
			lesson = LessonManager.getInstance().getLesson(lessonId);
		} else {
			lessonId = lesson.getId();
		}

		rateValue = lesson.getRateValue();
		for (int i = 0; i < 5; i++) {
			ImageView star = (ImageView) this.starContainer.getChildAt(i);
			star.setOnClickListener(this.starClickListener);
			if (i < rateValue) {
				star.setImageResource(R.drawable.ic_star2);
			} else {
				star.setImageResource(R.drawable.ic_star);
			}
		}
		// With an existing rating the progress view is shown in place of the count and
		// description.
		showProgressView(rateValue > 0);
		String ratingCountFormat = getString(R.string.rating_count);
		this.ratingCountText.setText(String.format(ratingCountFormat, lesson.getRatesCount()));
		// Three images per row, after 35 dp is taken off each side. Example: a 1080 px screen at 3
		// px per dp gives (1080 - 210) / 3 = 290 px.
		int imageWidth = (ScreenUtils.getScreenWidth(getContext()) - DisplayUtils.dpToPx(getContext(), 35.0F) * 2) / 3;
		this.imageAdapter = new CommentImageAdapter(getContext(), this.imageGrid, imageWidth, new ImagePickerListener(this));
		this.submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String content = commentInput.getText().toString();
				List<Long> imageIds = imageAdapter.getImageIds();
				// With blank text and no images nothing is posted; the activity still finishes
				// with RESULT_OK.
				if (StringUtils.isBlank(content) && ListUtils.isEmpty(imageIds)) {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
					return;
				}
				showProgress();
				// On error the screen stays open so the user can retry; on success the activity
				// finishes with RESULT_OK.
				submitCallback = new DiscussionManager.PostCallback() {
					@Override
					public void onError(VolleyError e) {
						RequestManager.showNetworkError(e);
						getUiHandler().post(new Runnable() {
							@Override
							public void run() {
								hideProgress();
							}
						});
					}

					@Override
					public void onPosted() {
						getUiHandler().post(new Runnable() {
							@Override
							public void run() {
								hideProgress();
								getActivity().setResult(Activity.RESULT_OK);
								getActivity().finish();
							}
						});
					}
				};
				DiscussionManager.getInstance().postDiscussion(lessonId, content, imageIds, submitCallback);
			}
		});
		return rootView;
	}

	/**
	 * Closes the upload stream on both outcomes before touching the UI through getUiHandler.
	 */
	private class ImageUploadCallback implements UploadFileManager.UploadCallback {

		@Override
		public void onError(final VolleyError e) {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e1) {
				}
			}
			RequestManager.showNetworkError(e);
			getUiHandler().post(new Runnable() {
				@Override
				public void run() {
					hideProgress();
				}
			});
		}

		@Override
		public void onUploaded(final Long id, String ignored) {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
			getUiHandler().post(new Runnable() {
				@Override
				public void run() {
					hideProgress();
					imageAdapter.addImage(selectedUri, id);
				}
			});
		}
	}
}
