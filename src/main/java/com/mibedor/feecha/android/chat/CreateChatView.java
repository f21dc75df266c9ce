/*
 * Builds a horizontally centred row that shows a bold grey "create a new chat" label with a
 * plus-type chat icon to its right, both vertically centred and sized from screen-proportional
 * dimensions. The one- and two-argument constructors both chain into the three-argument one, which
 * does all the setup.
 */
package com.mibedor.feecha.android.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.ui.ChatIcon;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.util.ColorUtil;
import com.mibedor.feecha.android.util.DimensionUtil;

public class CreateChatView extends RelativeLayout {

	private Paint paint = new Paint();

	public CreateChatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.ptr_progress_bar_stroke_width));
		paint.setColor(ColorUtil.color(R.color.FeechaAwesomeGrey));
		paint.setAntiAlias(true);
		setGravity(Gravity.CENTER_HORIZONTAL);

		// initialize text view
		TextView text = new TextView(context);
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		text.setLayoutParams(textParams);
		text.setTextColor(ColorUtil.color(R.color.FeechaAwesomeGrey));
		text.setTypeface(FeechaFonts.getBold(getContext()));
		text.setText("create a new chat");
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtil.getScreenProportionalHeight(40));
		// The icon's RIGHT_OF rule reads this id through getId(), so the id has to be set before
		// that rule is added.
		text.setId(1);
		this.addView(text);

        // initialize chat icon
        ChatIcon chatImage = new ChatIcon(context);
        chatImage.setIconProps(DimensionUtil.getScreenProportionalHeight(26), 104, 28, ChatIcon.Type.PLUS);
        // getDimensions is read only after setIconProps, so the props must be set first. Index 0
        // becomes the width and index 1 the height of the layout params, each truncated to int.
        float[] iconDimensions = chatImage.getDimensions();
        LayoutParams chatImageParams = new LayoutParams((int) iconDimensions[0], (int) iconDimensions[1]);
        chatImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        chatImageParams.addRule(RelativeLayout.RIGHT_OF, text.getId());
        chatImageParams.leftMargin = DimensionUtil.getScreenProportionalWidth(15);
        chatImage.setLayoutParams(chatImageParams);
        chatImage.setPadding(0, 0, 0, 0);
        this.addView(chatImage);
        // A ViewGroup skips its own drawing by default, and clearing this flag makes the
        // overridden onDraw get called.
        this.setWillNotDraw(false);
	}

	public CreateChatView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CreateChatView(Context context) {
		this(context, null);
	}

	@Override
	public void onDraw(Canvas canvas) {
	}

}
