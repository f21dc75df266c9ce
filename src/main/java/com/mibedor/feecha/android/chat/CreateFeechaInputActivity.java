/*
 * Screen where the user types a description and can attach an image from the library; both go back
 * to the caller as extras on the launching intent. A text watcher enables submit only while the
 * box holds text. Picking an image starts ImageChooserManager. The result comes back through
 * onActivityResult, which rebuilds the manager if this instance has none, and then through
 * onImageChosen, which hops to the UI thread to show the thumbnail and record the original file
 * path. The cross button slides the preview away and drops the path. Submit finishes with
 * RESULT_OK, and any other option hides the keyboard and cancels.
 */
package com.mibedor.feecha.android.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.mibedor.feecha.android.BaseActivity;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.FloatingOptionsView;
import com.mibedor.feecha.android.ui.OptionHeaderView;
import com.mibedor.feecha.android.ui.UIUtil;
import com.mibedor.feecha.android.util.AnimationUtil;
import com.mibedor.feecha.android.util.ColorUtil;
import com.mibedor.feecha.android.util.DimensionUtil;
import com.mibedor.feecha.android.util.KeyboardUtil;
import com.mibedor.feecha.android.util.Screen;
import com.mibedor.feecha.android.youview.YouView;

import java.io.File;

public class CreateFeechaInputActivity extends BaseActivity implements FloatingOptionsView.Listener, ImageChooserListener
{
    /**
     * The same key is read on start to prefill the box and written on submit with the final text.
     */
    public final static String DESCRIPTION = "description";
    private EditText descriptionView;
    private OptionHeaderView submit;
    private RelativeLayout imageParent;
    private ImageView previewImage;
    private ImageView crossButton;
    /**
     * Kept so reinitializeImageChooser can rebuild the manager with the same chooser type.
     */
    private int chooserType;

    private ImageChooserManager imageChooserManager;
    /**
     * Set from choose(), then replaced by the original file path once an image is chosen, and set
     * to null by clearImage. Submit attaches it only when it is non-null.
     */
    private String imagePath;

    private TextWatcher filterTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Any character counts, including whitespace, so a single space enables submit.
            if (s.length() > 0)
            {
                submit.setEnabled(true);
            }
            else
            {
                submit.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable text)
        {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_feecha_input_layout);
        descriptionView = (EditText) findViewById(R.id.createFeechaInput_textBox);

        // set up margins
        int descriptionViewMargin = (int) (YouView.YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance().width());
        RelativeLayout.LayoutParams descriptionParams = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
        descriptionParams.setMargins(descriptionViewMargin, descriptionViewMargin, descriptionViewMargin, 0);

        descriptionView.setTypeface(FeechaFonts.getLight(this));
        descriptionView.setHint(R.string.CreateFeecha_hint);
        descriptionView.setGravity(Gravity.TOP);
        descriptionView.addTextChangedListener(filterTextWatcher);
        descriptionView.setHintTextColor(getResources().getColor(R.color.FeechaAwesomeGrey70percent));

        FloatingOptionsView options = (FloatingOptionsView) findViewById(R.id.createFeechaInput_options);
        options.setListener(this);
        FloatingOptionsView.initChooseLibrarySubmitCancel(options);
        submit = (OptionHeaderView) options.findViewWithTag(getString(R.string.Option_submit));
        // Starts disabled until the watcher sees text.
        submit.setEnabled(false);

        Bundle extras = getIntent().getExtras();
        if ((extras != null) && extras.containsKey(DESCRIPTION))
        {
            String description = extras.getString(DESCRIPTION);
            // The text is set after the watcher is attached and submit is looked up, so a
            // non-empty prefill enables submit. Setting it earlier would run the watcher while
            // submit is still null.
            descriptionView.setText(description);
        }

        imageParent = (RelativeLayout) findViewById(R.id.createFeechaInput_imageParent);
        // Hidden until showImage reveals it with an animation.
        imageParent.setVisibility(View.GONE);
        previewImage = (ImageView) findViewById(R.id.createFeechaInput_image);
        previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // image size and margin
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
        // The preview uses the same square size as ChatView's feecha image.
        imageParams.width = ChatView.FEECHA_IMAGE_DIMENSIONS;
        imageParams.height = ChatView.FEECHA_IMAGE_DIMENSIONS;
        imageParams.setMargins(0, DimensionUtil.getScreenProportionalHeight(8), 0, 0);

        // x image view
        crossButton = (ImageView) findViewById(R.id.createFeechaInput_crossButton);
        crossButton.setScaleType(ImageView.ScaleType.CENTER);
        crossButton.setImageResource(R.drawable.cross);

        UIUtil.setBackground(crossButton, ColorUtil.color(R.color.FeechaWhite), SharedFeechaData.getInstance().getCurrentColor());
        int crossButtonSide = DimensionUtil.getScreenProportionalHeight(40);
        int crossButtonMargin = DimensionUtil.getScreenProportionalHeight(7);
        RelativeLayout.LayoutParams crossButtonParams = (RelativeLayout.LayoutParams) crossButton.getLayoutParams();
        crossButtonParams.width = crossButtonSide;
        crossButtonParams.height = crossButtonSide;
        // Only the top and right margins are set.
        crossButtonParams.setMargins(0, crossButtonMargin, crossButtonMargin, 0);
        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearImage();
            }
        });
    }

    @Override
    public String getActivityName()
    {
        return this.getClass().getSimpleName();
    }

    @Override
    public void unbindResources()
    {
    }

    @Override
    public void optionClicked(String optionLabel)
    {
        // Labels are compared ignoring case. Any label other than submit or choose-from-library,
        // cancel included, falls into the cancel branch.
        if (optionLabel.equalsIgnoreCase(getString(R.string.Option_submit)))
        {
            descriptionView.setEnabled(false);
            // The result rides on the intent that launched this activity, so the incoming
            // DESCRIPTION extra is overwritten with the edited text.
            getIntent().putExtra(DESCRIPTION, descriptionView.getText().toString());

            if (imagePath != null) {
                getIntent().putExtra("imageFilepath", imagePath);
            }

            setResult(RESULT_OK, getIntent());
            finish();
        }
        else if (optionLabel.equalsIgnoreCase(getString(R.string.Option_chooseFromLibrary)))
        {
            showChooseImage(false);
        }
        else
        {
            // The keyboard hide is requested at once, and the cancel result and finish run 200 ms
            // later.
            descriptionView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    setResult(RESULT_CANCELED, getIntent());
                    finish();
                }
            }, 200);
            KeyboardUtil.hideKeyboard(descriptionView);
        }
    }

    @Override
    public void optionToggled(String optionLabel, int id)
    {
        // do nothing
    }

    @Override
    public void optionsViewVisible()
    {
    }

    @Override
    public int getRootView()
    {
        return R.id.createFeechaInput_root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only successful results for the pick or capture request codes reach the chooser manager.
        // Every other result goes only to the base class.
        if (resultCode == RESULT_OK)
        {
            // image chooser request codes
            if (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)
            {
                // If no manager exists on this instance, one is rebuilt from chooserType and
                // imagePath before the result is submitted.
                if (imageChooserManager == null)
                {
                    reinitializeImageChooser();
                }
                imageChooserManager.submit(requestCode, intent);
            }
        }
    }

    private void showChooseImage(boolean fromNotification) {
        chooseImage();
    }

    private void chooseImage() {
        setStartingNonFeechaActivity(true);
        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_PICK_PICTURE, "myfolder", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            // Any exception from choose() is printed and swallowed, which leaves imagePath
            // unchanged.
            imagePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String reason)
    {
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A null image is ignored. The preview shows the thumbnail, but submit returns the
                // original file's path.
                if (chosenImage != null)
                {
                    showImage(chosenImage.getFileThumbnail());
                    imagePath = chosenImage.getFilePathOriginal();
                }
            }
        });
    }

    private void reinitializeImageChooser()
    {
        imageChooserManager = new ImageChooserManager(this, chooserType, "myfolder", true);
        imageChooserManager.setImageChooserListener(this);
        // The stored path is passed back to the manager so it can carry on the earlier choice.
        imageChooserManager.reinitialize(imagePath);
    }

    /**
     * The parent is hidden on both end and cancel, so it ends up gone whether the exit animation
     * finishes or is interrupted.
     */
    private Animator.AnimatorListener exitAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            imageParent.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            imageParent.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    private void clearImage() {
        // The exit animation runs only when the preview is showing, but the path is cleared either
        // way, so a submit during the animation sends no image.
        if (imageParent.getVisibility() == View.VISIBLE) {
            AnimationUtil.exitAnimate(imageParent, 400, 0, "translationX", exitAnimatorListener, 0, -500);
        }
        imagePath = null;
    }

    private void showImage(String imageUrl) {
        try {
            // File.toString returns the path as given, so this parses the plain file path into a
            // Uri.
            previewImage.setImageURI(Uri.parse(new File(imageUrl).toString()));
            // The enter animation runs only on the first reveal, and a later pick just swaps the
            // image. It passes the screen width minus the parent's x and then 0 as translationX
            // values: on a 1080-pixel screen with x at 40 that is 1040 and 0.
            if (imageParent.getVisibility() != View.VISIBLE) {
                imageParent.setVisibility(View.VISIBLE);
                AnimationUtil.enterAnimate(imageParent, 400, 200, "translationX", Screen.getInstance().width() - ViewHelper.getX(imageParent), 0);
            }
        } catch (NullPointerException e) {

        }
    }
}
