/*
 * Edits the signed-in account's name, relationship and avatar. The avatar button offers either a
 * camera capture (request 2) or a gallery pick (request 1). For a capture, the photo goes to a
 * temp file whose path is kept in cameraImageUri and saved across recreation. Either result is
 * opened as a stream and uploaded; on success the returned URL is stored on the account, saved and
 * shown again. Relationship comes from a two-option dialog, and submit checks name and
 * relationship before updateProfile. A successful save closes the screen with RESULT_OK, and each
 * callback posts its UI work to the main handler.
 */
package me.pellera.android.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.volley.VolleyError;
import com.squareup.picasso.Transformation;

import app.account.Account;
import app.account.AccountManager;
import app.dialog.ActionSheetDialog;
import app.dialog.OptionListDialog;
import app.image.ImageHelper;
import app.log.RequestManager;
import app.upload.UploadFileManager;
import app.util.DisplayUtils;
import app.util.DrawableUtils;
import app.util.LabelTextWatcher;
import app.util.Logger;
import app.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.pellera.android.R;
import me.pellera.android.app.AppContext;
import me.pellera.android.view.OptionsView;

public class ModifyAccountActivity extends BaseActivity {

    private EditText nameInput;
    private EditText relationshipInput;
    /**
     * Null means no relationship is chosen, and submit won't save until it holds one. It starts
     * from the account's stored value and changes only through the dialog.
     */
    private Integer relationship;

    /**
     * Kept in a field so the upload callback can close the stream when the upload succeeds or
     * fails.
     */
    private InputStream imageStream;
    private UploadFileManager.UploadCallback uploadCallback;
    private ImageView avatarView;
    private SaveCallback saveCallback;
    /**
     * The file: URI of the pending camera photo. createImageFile sets it, onSaveInstanceState
     * stores it, and onCreate restores it, so the capture result can still be found if the
     * activity was recreated meanwhile.
     */
    private String cameraImageUri;

    private class SaveCallback implements AccountManager.ProfileCallback {

        @Override
        public void onSuccess(Account account) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        @Override
        public void onError(VolleyError error) {
            RequestManager.showNetworkError(error);
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved URI is only present when the activity is being recreated.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getString("camera_image_uri");
        }

        BaseActivity.ActionBarHolder actionBar = setContentViewWithToolbar(R.layout.activity_account_edit);
        actionBar.setCloseAction(this);
        actionBar.setTitleRes(R.string.my_account);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        avatarView = (ImageView) findViewById(R.id.button_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog dialog = new ActionSheetDialog(ModifyAccountActivity.this);
                dialog.setListener(new ActionSheetDialog.ActionSheetListener() {
                    @Override
                    public void onNegativeClick() {
                        // The negative choice starts a camera capture and the positive one opens
                        // the gallery.
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File image = createImageFile();
                        // If the temp file can't be created, the camera isn't started at all.
                        if (image == null) {
                            return;
                        }
                        // The camera app writes through a FileProvider content URI, while
                        // cameraImageUri keeps the plain file: form that uploadImage later opens.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ModifyAccountActivity.this, AppContext.FILE_PROVIDER_AUTHORITY, image));
                        startActivityForResult(takePictureIntent, 2);
                    }

                    @Override
                    public void onPositiveClick() {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 1);
                    }
                });

                dialog.show();
            }
        });

        nameInput = (EditText) findViewById(R.id.text_name);

        TextView nameLabel = (TextView) findViewById(R.id.text_name_label);
        nameInput.addTextChangedListener(new LabelTextWatcher(nameLabel));

        relationshipInput = (EditText) findViewById(R.id.text_relationship);
        TextView relationshipLabel = (TextView) findViewById(R.id.text_relationship_label);
        relationshipInput.addTextChangedListener(new LabelTextWatcher(relationshipLabel));

        final View submitButton = findViewById(R.id.button_submit);
        // A 25dp radius is converted to pixels for this screen's density before the rounded
        // background is drawn.
        final int buttonRadius = DisplayUtils.dpToPx(this, 25.0F);
        DrawableUtils.setRoundedButtonBackground(submitButton, buttonRadius, getResources().getColor(R.color.bright_blue));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString();
                if (StringUtils.isBlank(name)) {
                    showMessageById(R.string.required_name);
                    return;
                }

                // Blocks saving when the account had no stored relationship and none was picked.
                if (relationship == null) {
                    showMessageById(R.string.required_relationship);
                    return;
                }

                showLoading();
                saveCallback = new SaveCallback();
                AccountManager.getInstance().updateProfile(name, relationship, saveCallback);
            }
        });

        Account account = AccountManager.getInstance().getAccount();
        // Seeding from the account lets an unchanged profile be saved without opening the dialog.
        relationship = account.getRelationship();
        relationshipInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The dialog opens on finger-up and that event is consumed. Other touch actions
                // return false and reach the field as usual.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    final OptionListDialog dialog = new OptionListDialog(ModifyAccountActivity.this);
                    OptionsView view = new OptionsView(ModifyAccountActivity.this);
                    view.setTitle(R.string.title_relationship);
                    List<OptionsView.Option> options = new ArrayList<>();
                    Resources res = getResources();
                    // Options carry the values 0 and 1. populateOptions gets the current
                    // relationship, which may be null.
                    options.add(new OptionsView.Option(res.getString(R.string.relationship_mother), Integer.valueOf(0)));
                    options.add(new OptionsView.Option(res.getString(R.string.relationship_father), Integer.valueOf(1)));
                    view.populateOptions(relationship, options);
                    view.setOnOptionSelectedListener(new OptionsView.OnOptionSelectedListener() {
                        @Override
                        public void onOptionSelected(OptionsView.Option selection) {
                            relationshipInput.setText(selection.label);
                            // The cast holds because every option here was built with an Integer
                            // value.
                            relationship = (Integer)selection.value;
                            dialog.dismiss();
                        }
                    });
                    dialog.addView(view);
                    dialog.addDivider();
                    dialog.addTextResource(R.string.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                    return true;
                }

                return false;
            }
        });

        refreshProfile();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_image_uri", cameraImageUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            Logger.debug("ModifyAccountActivity", "RC_OPEN_GALLERY");
            if (resultCode == RESULT_OK) {
                // A successful pick is expected to carry data with a URI.
                Uri uri = data.getData();
                Logger.debug("ModifyAccountActivity", uri.toString());

                uploadImage(uri);
            }
        } else if (requestCode == 2) {
            Logger.debug("ModifyAccountActivity", "RC_OPEN_CAMERA");
            if (resultCode == RESULT_OK) {
                // Uses the file: URI that createImageFile stored, not the FileProvider URI handed
                // to the camera.
                uploadImage(Uri.parse(cameraImageUri));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void uploadImage(Uri uri) {
        try {
            // If opening fails, the exception is thrown before showLoading, so no loading
            // indicator is left on screen.
            imageStream = getContentResolver().openInputStream(uri);
            UploadFileManager.UploadParams params = new UploadFileManager.UploadParams();
            params.type = "user";
            uploadCallback = new AvatarUploadCallback();
            showLoading();
            UploadFileManager.getInstance().uploadFile(params, imageStream, uploadCallback);
        } catch (FileNotFoundException e) {
            Logger.debug("ModifyAccountActivity", Log.getStackTraceString(e));
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException e1) {
                }
            }
        }
    }

    private File createImageFile() {
        // The name is a timestamp prefix in the form JPEG_yyyyMMdd_HHmmss_, and createTempFile
        // adds a unique suffix and ".jpg".
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,
                    ".jpg",
                    storageDir
            );
        } catch (IOException e) {
            return null;
        }

        // A side effect that the camera result depends on: this path is what the request 2 branch
        // uploads.
        cameraImageUri = "file:" + image.getAbsolutePath();
        return image;
    }

    private void refreshProfile() {
        loadAvatar();

        Account account = AccountManager.getInstance().getAccount();
        nameInput.setText(account.getName());
        // The relationship field is left empty when the account has none, and the string resource
        // comes from the account.
        if (account.getRelationship() != null) {
            relationshipInput.setText(account.getRelationshipStringRes());
        }
    }

    private void loadAvatar() {
        Account account = AccountManager.getInstance().getAccount();

        Transformation transformation = ImageHelper.roundedCorners(50);
        // Clears the old image first, so an account with a blank avatar shows nothing rather than
        // a stale picture.
        avatarView.setImageDrawable(null);
        if (!StringUtils.isBlank(account.getAvatar())) {
            ImageHelper.getInstance().loadImage(avatarView, account.getAvatar(), transformation, true);
        }
    }

    private class AvatarUploadCallback implements UploadFileManager.UploadCallback {

        @Override
        public void onUploaded(Long id, final String url) {
            // The stream is closed before the UI update, and close failures are ignored.
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException e) {
                    // Never mind
                }
            }

            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    // Stores the new URL on the cached account, saves it, then redraws the avatar
                    // from it.
                    AccountManager.getInstance().getAccount().setAvatar(url);
                    AccountManager.getInstance().saveAccount();
                    loadAvatar();
                }
            });
        }

        @Override
        public void onError(VolleyError error) {
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException e) {
                    // Never mind
                }
            }

            RequestManager.showNetworkError(error);
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
        }
    }
}
