/*
 * Shows a payment card preview whose front and back faces mirror what the user types, and flips
 * between the faces. Construction inflates the layout, binds the child views, sizes the card after
 * its first layout, and wires label clicks, swipes and text-size syncing. Label clicks and swipes
 * go to the presenter, which drives the public update and animate methods. Each visible label has
 * a FixedLineTextView placeholder that gets the same text with spaces turned into zeros, and the
 * placeholder's reported text size is copied onto the label. Which face is visible decides the
 * flip direction, and the front background's drawable level records whether the credit image is
 * shown.
 */
package de.evlabex.paymentsdk.ui.widgets.cardform.animated;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.helpers.card.CardType;
import de.evlabex.paymentsdk.helpers.ui.HorizontalSwipeListener;
import de.evlabex.paymentsdk.helpers.ui.TextSizeChangedListener;
import de.evlabex.paymentsdk.helpers.ui.UIHelper;
import de.evlabex.paymentsdk.ui.presenter.CardPresenter;
import de.evlabex.paymentsdk.ui.widgets.FlipAnimation;

public class AnimatedCardComponent extends RelativeLayout {

    private View cardsWrapper;
    private View cardsOverlay;
    private View cardFront;
    private View cardBack;
    private TextView cardHolderLabel;
    private ImageView cardTypeIcon;
    private TextView cardNumberLabel;
    private TextView expDateLabel;
    private TextView securityCodeLabel;
    private View chip;
    private FlipAnimation flipAnimation;
    private CardPresenter presenter;
    private String cardNumberHint;
    private String cardHolderHint;
    private String expDateHint;
    /**
     * Placeholders whose text sizes are copied onto cardNumberLabel and cardHolderLabel through
     * the listeners set in setUpTextSizeListeners.
     */
    private FixedLineTextView cardNumberPlaceholder;
    private FixedLineTextView cardHolderPlaceholder;
    /**
     * Cast from the face backgrounds in bindViews, so the layout must give both faces
     * TransitionDrawable backgrounds or the cast throws.
     */
    private TransitionDrawable frontBackground;
    private TransitionDrawable backBackground;

    public AnimatedCardComponent(Context context) {
        super(context);
        init(null);
    }

    public AnimatedCardComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AnimatedCardComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public AnimatedCardComponent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * The presenter is assigned before init, but the listeners read the field only when they fire.
     */
    public AnimatedCardComponent(Context context, CardPresenter presenter) {
        super(context);
        this.presenter = presenter;
        init(null);
    }

    /**
     * The reported size is applied with COMPLEX_UNIT_PX, so each label takes exactly the pixel
     * size its placeholder reports.
     */
    private void setUpTextSizeListeners() {
        cardNumberPlaceholder.setTextSizeChangedListener(new TextSizeChangedListener() {
            @Override
            public void onTextSizeChanged(float size) {
                cardNumberLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        });
        cardHolderPlaceholder.setTextSizeChangedListener(new TextSizeChangedListener() {
            @Override
            public void onTextSizeChanged(float size) {
                cardHolderLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        });
    }

    private void init(AttributeSet attrs) {
        // Inflation has to come first, because bindViews looks up the children that this call adds
        // to the component.
        inflate(getContext(), R.layout.paymentsdk_v_card_animated, this);
        bindViews();

        flipAnimation = new FlipAnimation(700, true);
        // A tension of 0.5 makes the flip run slightly past its end before it settles.
        flipAnimation.setInterpolator(new OvershootInterpolator(0.5f));

        cardNumberHint = getResources().getString(R.string.paymentsdk_card_number_hint);
        cardHolderHint = getResources().getString(R.string.paymentsdk_cardholder);
        // The month and year hint strings are joined with a slash and shown until a date is
        // entered.
        expDateHint = getResources().getString(R.string.paymentsdk_date_mm) + "/" + getResources().getString(R.string.paymentsdk_date_yy);

        expDateLabel.setText(expDateHint);

        setUpLabelClickListeners();
        setUpSwipeListener();
        setUpTextSizeListeners();
    }

    /**
     * Waits for the first global layout so the icon is measured before it moves. The listener
     * removes itself on that first call, so the hint plays once: a 50dp slide left over 1000 ms,
     * then a fade from full to zero alpha over 500 ms.
     */
    private void playSwipeHintAnimation(final View swipeIcon) {
        swipeIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                swipeIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(swipeIcon, "translationX", UIHelper.convertDpToPixels(-50, getContext()));
                moveAnimator.setDuration(1000);
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(swipeIcon, View.ALPHA, 1, 0);
                fadeOut.setDuration(500);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playSequentially(moveAnimator, fadeOut);
                animatorSet.start();
            }
        });
    }

    /**
     * Touches on the overlay go to a HorizontalSwipeDetector that is given the screen density. A
     * swipe asks the presenter to flip the card, and a tap is passed to handleClickEvent.
     */
    private void setUpSwipeListener() {
        HorizontalSwipeListener swipeListener = new HorizontalSwipeListener() {

            @Override
            public void onHorizontalSwipe() {
                presenter.animateCard();
            }

            @Override
            public boolean handleClickEvent(int x, int y) {
                // Taps are routed to labels only while the front face is visible. Otherwise the
                // method returns false to report the tap as unhandled.
                if (!isFrontCardHidden()) {
                    Rect numberHitRect = new Rect();
                    Rect holderHitRect = new Rect();
                    Rect expDateHitRect = new Rect();

                    // getHitRect gives each label's bounds in its parent's coordinates. The first
                    // rectangle that contains the point wins, checked in the order number, holder,
                    // date.
                    cardNumberLabel.getHitRect(numberHitRect);
                    cardHolderLabel.getHitRect(holderHitRect);
                    expDateLabel.getHitRect(expDateHitRect);

                    TextView view;

                    if (numberHitRect.contains(x, y)) {
                        view = cardNumberLabel;
                    } else if (holderHitRect.contains(x, y)) {
                        view = cardHolderLabel;
                    } else if (expDateHitRect.contains(x, y)) {
                        view = expDateLabel;
                    } else {
                        return false;
                    }

                    // performClick runs the label's own listener, so a tap on the overlay acts
                    // like a tap on the label.
                    view.performClick();

                    return true;
                }

                return false;
            }
        };

        cardsOverlay.setOnTouchListener(new HorizontalSwipeDetector(swipeListener, getResources().getDisplayMetrics().density));
    }

    private void setUpLabelClickListeners() {
        cardNumberLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cardNumberLabelClicked();
            }
        });
        expDateLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.expDateLabelClicked();
            }
        });
        cardHolderLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cardHolderLabelClicked();
            }
        });
    }

    /**
     * After this, taps forwarded through performClick reach no listener.
     */
    private void clearLabelClickListeners() {
        cardNumberLabel.setOnClickListener(null);
        expDateLabel.setOnClickListener(null);
        cardHolderLabel.setOnClickListener(null);
    }

    /**
     * Besides binding, this schedules the card sizing and swipe hint for after layout and clears
     * the type icon by passing the unknown card id.
     */
    private void bindViews() {
        cardsWrapper = findViewById(R.id.paymentsdk_v_cards_wrapper);
        cardsOverlay = findViewById(R.id.paymentsdk_v_cards_overlay);
        cardFront = findViewById(R.id.paymentsdk_v_card_front);
        cardBack = findViewById(R.id.paymentsdk_v_card_back);
        cardNumberPlaceholder = (FixedLineTextView) findViewById(R.id.paymentsdk_card_number_placeholder_anim);
        cardHolderPlaceholder = (FixedLineTextView) findViewById(R.id.paymentsdk_card_holder_placeholder_anim);
        cardNumberLabel = (TextView) findViewById(R.id.paymentsdk_card_number_anim);
        cardHolderLabel = (TextView) findViewById(R.id.paymentsdk_card_holder_anim);
        expDateLabel = (TextView) findViewById(R.id.paymentsdk_exp_date_anim);
        securityCodeLabel = (TextView) findViewById(R.id.paymentsdk_sec_code_anim);
        cardTypeIcon = (ImageView) findViewById(R.id.paymentsdk_cc_form_icon_anim);
        chip = findViewById(R.id.paymentsdk_chip);
        frontBackground = (TransitionDrawable) cardFront.getBackground();
        backBackground = (TransitionDrawable) cardBack.getBackground();

        adjustCardSize();
        updateCardTypeIcon(CardType.UNKNOWN.getIconId());
        playSwipeHintAnimation(findViewById(R.id.paymentsdk_card_swipe_icon));
    }

    /**
     * Runs once after the wrapper's first layout. Width is capped at 350dp and height is width ×
     * 0.62. For example, at density 3 the cap is 1050px, so a 1200px wrapper becomes 1050 × 651.
     */
    private void adjustCardSize() {
        cardsWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cardsWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int width = cardsWrapper.getWidth();
                int maxWidth = (int) UIHelper.convertDpToPixels(350, AnimatedCardComponent.this.getContext());

                if (width > maxWidth) {
                    cardsWrapper.getLayoutParams().width = maxWidth;
                    width = maxWidth;
                }

                final float cardAspectRatio = 0.62f;
                final float chipHorizontalRatio;
                final float chipVerticalRatio;
                final float xRatio;
                final float yRatio;

                int height = (int) (width * cardAspectRatio);
                cardsWrapper.getLayoutParams().height = height;

                // This threshold compares raw pixels, not dp. With 1050 × 651, the larger ratios
                // give a chip of 189 × 130 with margins of 87 left and 72 top.
                if (width > 300) {
                    chipHorizontalRatio = 0.18f;
                    chipVerticalRatio = 0.2f;
                    xRatio = 0.462963f;
                    yRatio = 0.555f;
                } else {
                    chipHorizontalRatio = 0.15f;
                    chipVerticalRatio = 0.18f;
                    xRatio = 0.402963f;
                    yRatio = 0.505f;
                }

                chip.getLayoutParams().width = (int) (chipHorizontalRatio * width);
                chip.getLayoutParams().height = (int) (chipVerticalRatio * height);
                ((ViewGroup.MarginLayoutParams) chip.getLayoutParams()).setMargins((int) (xRatio * chip.getLayoutParams().width), (int) (yRatio * chip.getLayoutParams().height), 0, 0);

                // The new layout params take effect only after a layout request.
                chip.requestLayout();
                // Records the placeholder's text size at this point as its original size.
                cardNumberPlaceholder.setOriginalTextSize(cardNumberPlaceholder.getTextSize());
            }
        });
    }

    /**
     * Hidden covers both INVISIBLE and GONE.
     */
    private boolean isFrontCardHidden() {
        return cardFront.getVisibility() != VISIBLE;
    }

    private boolean isBackCardHidden() {
        return cardBack.getVisibility() != VISIBLE;
    }

    /**
     * Toggles the card. If the back is hidden, it flips to the back and tells the presenter the
     * security code field is selected. Otherwise it flips to the front and selects the card number
     * field.
     */
    public void animateCard() {
        if (isBackCardHidden()) {
            flipAnimation.setViews(cardFront, cardBack);
            cardsWrapper.startAnimation(flipAnimation);
            presenter.securityCodeFieldSelected();

        } else {
            flipAnimation.setViews(cardBack, cardFront);
            cardsWrapper.startAnimation(flipAnimation);
            presenter.cardNumberFieldSelected();
        }
    }

    /**
     * Flips only when the back is hidden, so repeated calls while the back is already shown do
     * nothing.
     */
    public void animateCardBack() {
        if (isBackCardHidden()) {
            flipAnimation.setViews(cardFront, cardBack);
            cardsWrapper.startAnimation(flipAnimation);
        }
    }

    /**
     * Flips only when the front is hidden, so calling this while the front is already shown does
     * nothing.
     */
    public void animateCardFront() {
        if (isFrontCardHidden()) {
            flipAnimation.setViews(cardBack, cardFront);
            cardsWrapper.startAnimation(flipAnimation);
        }
    }

    /**
     * When atEnd is false, a slash is inserted after the first two characters, so "1225" becomes
     * "12/25". The label must then hold at least two characters, or subSequence throws.
     */
    public void appendSlashToExpDate(boolean atEnd) {
        if (atEnd) {
            expDateLabel.append("/");
        } else {
            String expDateStr = expDateLabel.getText().subSequence(0, 2).toString() + "/" + expDateLabel.getText().subSequence(2, expDateLabel.length());
            expDateLabel.setText(expDateStr);
        }
    }

    /**
     * Label click listeners are removed as well, so neither direct taps nor taps forwarded from
     * the overlay reach the presenter. The year label is looked up by id here rather than held in
     * a field.
     */
    public void hideFields() {
        clearLabelClickListeners();

        cardHolderLabel.setVisibility(GONE);
        expDateLabel.setVisibility(GONE);
        cardTypeIcon.setVisibility(GONE);
        findViewById(R.id.paymentsdk_card_year_label).setVisibility(GONE);
    }

    public void showMaskedCardNumber(String maskedCardNumber) {
        cardNumberLabel.setText(maskedCardNumber);
    }

    /**
     * The front drawable's level records the state: 0 means the non-credit image and 1 means
     * credit. A transition starts only when the state changes, so repeated calls with the same
     * value do not restart it. The front fades over 200 ms while the back switches at once.
     */
    public void updateBackgroundImage(boolean credit) {
        if (credit) {
            if (frontBackground.getLevel() == 0) {
                frontBackground.setLevel(1);
                frontBackground.startTransition(200);
                backBackground.startTransition(0);
            }
        } else {
            if (frontBackground.getLevel() == 1) {
                frontBackground.setLevel(0);
                frontBackground.reverseTransition(200);
                backBackground.reverseTransition(0);
            }
        }
    }

    /**
     * An empty name falls back to the hint. The argument must not be null, since length() is
     * called on it.
     */
    public void updateCardHolderLabel(String cardHolderLabelName) {
        if (cardHolderLabelName.length() == 0) {
            cardHolderLabel.setText(cardHolderHint);
            cardHolderPlaceholder.setText(cardHolderHint.replaceAll(" ", "0"));
        } else {
            cardHolderLabel.setText(cardHolderLabelName);
            cardHolderPlaceholder.setText(cardHolderLabelName.replaceAll(" ", "0"));
        }
    }

    /**
     * Same fallback as the holder label. The placeholder again gets the text with each space
     * turned into '0'.
     */
    public void updateCardNumberLabel(String cardNumberLabelText) {
        if (cardNumberLabelText.length() == 0) {
            cardNumberLabel.setText(cardNumberHint);
            cardNumberPlaceholder.setText(cardNumberHint.replaceAll(" ", "0"));
        } else {
            cardNumberLabel.setText(cardNumberLabelText);
            cardNumberPlaceholder.setText(cardNumberLabelText.replaceAll(" ", "0"));
        }
    }

    /**
     * The tag stores the shown resource id, or 0 when the unknown card id clears the image.
     */
    public void updateCardTypeIcon(int resId) {
        if (resId != R.drawable.paymentsdk_ic_unknown_card) {
            cardTypeIcon.setImageResource(resId);
            cardTypeIcon.setTag(resId);
        } else {
            // remove icon if it is unknown card
            cardTypeIcon.setImageResource(0);
            cardTypeIcon.setTag(0);
        }
    }

    /**
     * An empty date restores the month/year hint.
     */
    public void updateExpDateLabel(String expDateLabelText) {
        if (expDateLabelText.length() == 0) {
            expDateLabel.setText(expDateHint);
        } else {
            expDateLabel.setText(expDateLabelText);
        }
    }

    /**
     * Unlike the other labels, an empty security code shows no hint.
     */
    public void updateSecurityCodeLabel(String securityCodeLabelText) {
        if (securityCodeLabelText.length() == 0) {
            securityCodeLabel.setText("");
        } else {
            securityCodeLabel.setText(securityCodeLabelText);
        }
    }
}
