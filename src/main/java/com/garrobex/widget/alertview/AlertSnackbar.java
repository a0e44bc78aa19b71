package com.garrobex.widget.alertview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Presents a message, and optional text actions, in a snackbar. When a duration is set, the snackbar dismisses itself once that
 * time has passed.
 * <p>
 * With a single text action, the action is aligned to the end of the snackbar. With two actions, both are placed below the message,
 * one at the end and one at the start, and the available width is shared between them.
 * </p>
 */
@SuppressLint("ViewConstructor")
final class AlertSnackbar extends RelativeLayout implements FadeTarget {
    private final TextView messageView; // The view for the text message to be displayed in the snackbar.
    private final RelativeLayout contentLayout; // The layout within which to display the text message.
    private final long duration; // The amount of time before the snackbar times out.
    private final AlertController controller;
    private int backgroundColor;
    private final boolean debuggable;
    private int lastLineCount = 0; // Keep track of the number of lines that the message text uses
    private ButtonPair buttons;

    private static class ButtonPair {

        Button primaryButton;
        Button secondaryButton;

    }

    private Runnable dismissRunnable; // To cancel the dismissal when detached.

    /**
     * Creates an instance of AlertSnackbar with the specified content and parameters.
     *
     * @param context    The application's environment.
     * @param config     The alert config.
     * @param controller The {@link AlertController} representing this alert.
     * @param clrs       The style resources, indexed by {@link AlertStyle}, that will be used to theme the snackbar.
     */
    AlertSnackbar(Context context, AlertConfig config, AlertController controller, int[] clrs) {
        super(context);
        // Style problems throw only in debuggable builds. Other builds fall back to white for any
        // missing colour.
        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        this.controller = controller;

        // Determine colours
        final int[] colors = new int[3];

        // After this call, colors[0] is the background, colors[1] the message text and colors[2]
        // the action button text.
        resolveColors(clrs, colors);
        backgroundColor = colors[0];
        setBackgroundColor(backgroundColor);
        // Registers this view so that later fades reach setFade, which rewrites backgroundColor.
        controller.setFadeTarget(this);

        // Define the layout for the message text and button.
        messageView = new TextView(context);
        // Ids are needed so that the RelativeLayout rules START_OF and BELOW can refer to these
        // views.
        messageView.setId(generateViewId());
        contentLayout = new RelativeLayout(context);
        contentLayout.setId(generateViewId());

        // Only the two-action layout creates the ButtonPair. onMeasure skips width sharing when
        // buttons is null.
        if (config.hasTwoActions()) {
            buildDualLayout(context, config, controller, colors);
        } else {
            buildSingleLayout(context, config, controller, colors);
        }
        // A duration of zero or less means the snackbar never schedules its own dismissal.
        duration = config.getDuration();

    }

    /**
     * Single-action layout: the message sits at the start, and an optional text button is
     * vertically centred at the end.
     */
    private void buildSingleLayout(Context context, AlertConfig config, AlertController controller, int[] colors) {

        final TextResolver textResolver = new TextResolver(context);

        final MessageSpecs.MessageSpec message = config.getMessage();
        final int padding = getResources().getDimensionPixelSize(R.dimen.alertview_snackbar_horizontal_padding);
        configureMessageView(textResolver, colors, message, padding);
        contentLayout.addView(messageView);

        // For the message layout, use default width and height params, aligned to the start and centered vertically.
        LayoutParams contentLayoutParams = (LayoutParams) generateDefaultLayoutParams();

        contentLayoutParams.addRule(ALIGN_PARENT_START);
        contentLayoutParams.addRule(CENTER_VERTICAL);

        final AlertConfig.ActionConfig action = config.getPrimaryAction(); // Take the action and add it to the RL.

        // A non-TEXT action adds no button, so the message layout can extend to the end of the
        // snackbar.
        if (action.actionType == AlertConfig.ActionConfig.ActionType.TEXT) {
            final CharSequence text = textResolver.resolve(action.normalString, action.normalResId);
            final Button button = new Button(getContext());
            button.setId(generateViewId());
            button.setText(text);
            button.setTextColor(colors[2]);
            button.setBackgroundColor(Color.TRANSPARENT);
            // There is no start padding, because the message's own end padding already separates
            // it from the button.
            button.setPadding(0, 0, padding, 0);

            controller.bindActionButton(button, false);

            if (!TextUtils.isEmpty(action.contentDescription)) {
                button.setContentDescription(action.contentDescription);
            }

            LayoutParams buttonParams = (LayoutParams) generateDefaultLayoutParams();

            buttonParams.addRule(CENTER_VERTICAL);
            buttonParams.addRule(ALIGN_PARENT_END);

            addView(button, buttonParams);
            // Bounds the message to end where the button starts, so a long message wraps instead
            // of running under the button.
            contentLayoutParams.addRule(START_OF, button.getId());
        }

        addView(contentLayout, contentLayoutParams);

    }

    /**
     * Two-action layout: the message is on top and both buttons are on one row below it. The
     * primary button sits at the end and the secondary at the start.
     */
    private void buildDualLayout(Context context, AlertConfig config, AlertController controller, int[] colors) {
        buttons = new ButtonPair();

        final TextResolver textResolver = new TextResolver(context);

        final MessageSpecs.MessageSpec message = config.getMessage();
        final int padding = getResources().getDimensionPixelSize(R.dimen.alertview_snackbar_horizontal_padding);
        final int verticalPadding = getResources().getDimensionPixelSize(R.dimen.alertview_snackbar_vertical_padding);
        configureMessageView(textResolver, colors, message, padding);
        // Must follow configureMessageView, which sets zero vertical padding. This adds top
        // padding only in this layout.
        messageView.setPadding(padding, verticalPadding, padding, 0);

        contentLayout.addView(messageView);

        // For the message layout, use default width and height params with alignment to top.
        LayoutParams contentLayoutParams = (LayoutParams) generateDefaultLayoutParams();

        contentLayoutParams.addRule(ALIGN_PARENT_TOP);
        contentLayoutParams.addRule(CENTER_VERTICAL);

        // The content layout is added before the buttons, and both buttons are placed BELOW its
        // id.
        addView(contentLayout, contentLayoutParams);

        AlertConfig.ActionConfig action = config.getPrimaryAction(); // Take the primary action and add it to the RL.

        if (action.actionType == AlertConfig.ActionConfig.ActionType.TEXT) {
            CharSequence text = textResolver.resolve(action.normalString, action.normalResId);
            final Button button = new Button(getContext());
            button.setId(generateViewId());
            button.setText(text);
            button.setTextColor(colors[2]);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setPadding(padding, 0, padding, 0);
            // End gravity keeps the label against the end edge if onMeasure later widens the
            // button.
            button.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

            controller.bindPrimaryButton(button);

            if (!TextUtils.isEmpty(action.contentDescription)) {
                button.setContentDescription(action.contentDescription);
            }

            LayoutParams buttonParams = (LayoutParams) generateDefaultLayoutParams();

            buttonParams.addRule(ALIGN_PARENT_END);
            buttonParams.addRule(BELOW, contentLayout.getId());
            addView(button, buttonParams);
            buttons.primaryButton = button;

        }

        action = config.getSecondaryAction(); // Take the secondary action and add it to the RL.

        if (action.actionType == AlertConfig.ActionConfig.ActionType.TEXT) {
            final CharSequence text = textResolver.resolve(action.normalString, action.normalResId);
            final Button button = new Button(getContext());
            button.setId(generateViewId());
            button.setText(text);
            button.setTextColor(colors[2]);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setPadding(padding, 0, padding, 0);
            // Start gravity mirrors the primary button, keeping the label at the start edge when
            // the button is widened.
            button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            controller.bindSecondaryButton(button);

            if (!TextUtils.isEmpty(action.contentDescription)) {
                button.setContentDescription(action.contentDescription);
            }
            LayoutParams buttonParams = (LayoutParams) generateDefaultLayoutParams();
            buttonParams.addRule(ALIGN_PARENT_START);
            buttonParams.addRule(BELOW, contentLayout.getId());
            addView(button, buttonParams);
            buttons.secondaryButton = button;
        }
    }

    private void configureMessageView(TextResolver textResolver, int[] colors, MessageSpecs.MessageSpec message, int padding) {
        messageView.setTextColor(colors[1]);
        messageView.setText(textResolver.resolve(message.text, message.resourceId));
        messageView.setPadding(padding, 0, padding, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The message must be measured first so that its line count is known.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // If the number of message lines has changed, update the minHeight of the overall layout and reapply the measure spec
        int currentNumberOfLines = messageView.getLineCount();
        // lastLineCount starts at 0, so the first measure with any text always applies a minimum
        // height.
        if (currentNumberOfLines != this.lastLineCount) {

            // Use the multi-line minimum height when the message spans more than one line.
            final int minHeight = messageView.getLineCount() > 1 ? R.dimen.alertview_snackbar_minheight_multiline : R.dimen.alertview_snackbar_minheight_singleline;

            setMinimumHeight(getResources().getDimensionPixelSize(minHeight));
            // Measured again so the new minimum height takes effect in this same pass.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            this.lastLineCount = currentNumberOfLines;
        }

        if (buttons != null && buttons.primaryButton != null && buttons.secondaryButton != null) {
            // If the buttons together are wider than the snackbar, share the available width between them.

            final int primaryWidth = buttons.primaryButton.getMeasuredWidth();
            final int secondaryWidth = buttons.secondaryButton.getMeasuredWidth();
            final boolean primaryEmpty = TextResolver.isEmpty(buttons.primaryButton.getText());
            final boolean secondaryEmpty = TextResolver.isEmpty(buttons.secondaryButton.getText());
            final int totalWidth = getMeasuredWidth();
            ViewGroup.LayoutParams params;
            // The zero check avoids dividing by zero before the snackbar has a width.
            if (totalWidth > 0 && primaryWidth + secondaryWidth > totalWidth) {
                final float primaryShare = (float) primaryWidth / getMeasuredWidth();
                final float secondaryShare = (float) secondaryWidth / getMeasuredWidth();
                float primaryRatio;
                // If both buttons would each need more than half the width, they get equal halves.
                // Otherwise the split follows their widths. For a width of 400 with buttons of 300
                // and 200, the ratio is 300/500 = 0.6, giving 240 and 160.
                if (primaryShare > 0.5f && secondaryShare > 0.5f) {
                    primaryRatio = 0.5f;
                } else {
                    primaryRatio = (float) primaryWidth / (primaryWidth + secondaryWidth);
                }

                // Keep the share of each button between 20% and 80% of the width.
                if (primaryRatio < 0.2f) {
                    primaryRatio = 0.2f;
                } else if (primaryRatio > 0.8f) {
                    primaryRatio = 0.8f;
                }

                // Exactly one label is empty. The empty button keeps its measured width, which is
                // padding only, and the other button gets the rest.
                if (primaryEmpty ^ secondaryEmpty) {
                    if (primaryEmpty) {
                        // keep the primary button at its measured width, the secondary takes the rest
                        setButtonWidths(primaryWidth, buttons.primaryButton, buttons.secondaryButton);
                    } else {
                        // keep the secondary button at its measured width, the primary takes the rest
                        setButtonWidths(secondaryWidth, buttons.secondaryButton, buttons.primaryButton);
                    }
                } else {
                    // split the width between both buttons by the ratio
                    params = buttons.primaryButton.getLayoutParams();
                    // Truncating both products keeps their sum at or below the snackbar width.
                    // This means the relayout triggered by setLayoutParams does not enter this
                    // branch again.
                    params.width = (int) (getMeasuredWidth() * primaryRatio);
                    buttons.primaryButton.setLayoutParams(params);
                    params = buttons.secondaryButton.getLayoutParams();
                    params.width = (int) (getMeasuredWidth() * (1 - primaryRatio));
                    buttons.secondaryButton.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Fixes the first button at the given width and gives the second button the remaining width,
     * so the two add up to exactly the measured width.
     */
    private void setButtonWidths(int primaryWidth, Button primaryButton, Button secondaryButton) {
        ViewGroup.LayoutParams params;
        params = primaryButton.getLayoutParams();
        params.width = primaryWidth;
        primaryButton.setLayoutParams(params);
        primaryWidth = params.width; //store the real width
        params = secondaryButton.getLayoutParams();
        params.width = getMeasuredWidth() - primaryWidth;
        secondaryButton.setLayoutParams(params);
    }

    private void resolveColors(int[] clrs, int[] colors) {
        // clrs is indexed by AlertStyle ordinal, and only the SNACKBAR entry is used here.
        final int resId = clrs[AlertStyle.SNACKBAR.ordinal()];
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(resId, R.styleable.AlertAppearance);
        if (debuggable) {
            if (ta.getIndexCount() == 0) {
                throw new IllegalArgumentException("Assigned style " + resId + " cannot be loaded");
            }
            if (!ta.hasValue(R.styleable.AlertAppearance_backgroundColor)) {
                throw new IllegalArgumentException("Assigned style " + resId + " does not have a background color. Please make sure the style matches R.styleable.AlertAppearance");
            }
            if (!ta.hasValue(R.styleable.AlertAppearance_fontColors)) {
                throw new IllegalArgumentException("Assigned style " + resId + " does not have a style for the font colors. Please make sure the style matches R.styleable.AlertAppearance");
            }
        }
        colors[0] = ta.getColor(R.styleable.AlertAppearance_backgroundColor, Color.WHITE);
        // -1 when the style has no fontColors reference. Outside debuggable builds, the font
        // colours then default to white.
        int colorsStyleId = ta.getResourceId(R.styleable.AlertAppearance_fontColors, -1);
        // Recycled before the second obtain, because each TypedArray must be released after use.
        ta.recycle();
        ta = getContext().getTheme().obtainStyledAttributes(colorsStyleId, R.styleable.FontColors);
        if (debuggable) {
            if (!ta.hasValue(R.styleable.FontColors_primaryFontColor)) {
                throw new IllegalArgumentException("Cannot find the primary font color in style " + colorsStyleId);
            }
            if (!ta.hasValue(R.styleable.FontColors_secondaryFontColor)) {
                throw new IllegalArgumentException("Cannot find the secondary font color in style " + colorsStyleId);
            }
        }
        colors[1] = ta.getColor(R.styleable.FontColors_primaryFontColor, Color.WHITE);
        // The action button colour is not checked in debuggable builds, so it silently defaults to
        // white.
        colors[2] = ta.getColor(R.styleable.FontColors_themedFontColor, Color.WHITE);
        ta.recycle();
    }

    @Override
    public void setFade(FadeTarget.FadeState fadeState) {
        // Only the alpha channel is replaced, so the RGB survives repeated fades. A background
        // alpha of 0.5 gives (int) 127.5 = 127.
        backgroundColor = Color.argb((int) (255 * fadeState.getBackgroundAlpha()), Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
        setBackgroundColor(backgroundColor);
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // The content alpha is applied per child, so the background fades independently of the
            // message and buttons.
            getChildAt(i).setAlpha(fadeState.getContentAlpha());
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setText(getContext().getString(android.R.string.dialog_alert_title));
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        final CharSequence description = messageView.getText();
        if (!TextUtils.isEmpty(description)) {
            event.getText().add(description);
        }
    }

    /**
     * Sends an accessibility event announcement for this Snackbar.
     */
    private void sendAccessibilityAnnouncement() {
        AccessibilityManager manager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);

        // The announcement is built and sent only when an accessibility service is running.
        if (manager != null && manager.isEnabled()) {
            final AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.getText().add(getContext().getString(android.R.string.dialog_alert_title) + messageView.getText());
            event.setSource(this);
            event.setClassName(getClass().getName());
            event.setPackageName(getContext().getPackageName());
            manager.sendAccessibilityEvent(event);
        }
    }

    private void scheduleDismiss() {
        // The runnable is kept so that cancelDismiss can remove exactly this callback.
        if (duration > 0) {
            dismissRunnable = new Runnable() {
                @Override
                public void run() {
                    controller.dismiss();
                }
            };
            // This runs from onAttachedToWindow, when the view has a handler.
            getHandler().postDelayed(dismissRunnable, duration);
        }
    }

    private void cancelDismiss() {
        if (dismissRunnable != null) {
            getHandler().removeCallbacks(dismissRunnable);
            dismissRunnable = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach announces again and restarts the full dismissal delay.
        sendAccessibilityAnnouncement();
        scheduleDismiss();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops controller.dismiss from firing for a snackbar that is no
        // longer shown.
        cancelDismiss();
    }

}
