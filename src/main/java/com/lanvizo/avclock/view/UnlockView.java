/*
 * A slide-to-answer control: it inflates layout_unlock into itself and lets the user drag the
 * arrow image sideways between its starting x and the right edge. When the finger lifts with the
 * arrow at the far end, a view holding the right answer reports onUnlock once, and any other view
 * reports onWrong and freezes with red images. A release anywhere short of the end animates the
 * arrow back to the left. The width is measured on the first layout pass and the drag bounds are
 * captured on the first touch-down, so both must happen before the end position means anything.
 */
package com.lanvizo.avclock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvizo.avclock.R;

public class UnlockView extends RelativeLayout {

    /**
     * Length of the return animation in milliseconds.
     */
    private static final int DURATION_ANIMATION = 300;

    private ImageView mImageViewContainer;
    private TextView mTextViewAnswer;
    private ImageView mImageViewArrow;

    /**
     * Set by unlock; once true, later releases at the end report nothing and moveArrowToOrigin
     * leaves the arrow where it is.
     */
    private boolean mFinish = false;

    /**
     * -1 marks a value not captured yet: parentWidth is filled by the first layout pass, and initX
     * and maxX by the first ACTION_DOWN.
     */
    private float parentWidth = -1;
    private float initX = -1;
    private float maxX = -1;

    /**
     * Decides what a release at the far end means: unlock when true, wrong answer when false.
     */
    private boolean mIsAnswer = false;

    /**
     * The finger driving the drag and where it first touched the arrow; only lastX is read, in
     * ACTION_MOVE.
     */
    private int activePointerId;
    private float lastX;
    private float lastY;

    private UnlockViewCallback mCallback;

    /**
     * Set by freeze after a wrong answer; from then on the touch listener rejects every event.
     */
    private boolean mIsFreeze = false;

    public UnlockView(Context context) {
        super(context);
        init(null, 0);
    }

    public UnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public UnlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the layout's children direct children of this
        // RelativeLayout.
        final View view = inflater.inflate(R.layout.layout_unlock, this,
                true);
        mImageViewContainer = (ImageView) view.findViewById(R.id.unlock_container);
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The listener removes itself, so parentWidth keeps the width from the first
                // layout pass only.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                parentWidth = view.getMeasuredWidth();
            }
        });
        mTextViewAnswer = (TextView) view.findViewById(R.id.unlock_answer);

        mImageViewArrow = (ImageView) view.findViewById(R.id.unlock_arraw);
        mImageViewArrow.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean handledHere = false;

                // Returning false leaves the event unconsumed while frozen.
                if (mIsFreeze || !v.equals(mImageViewArrow)) {
                    // Don't handle event
                    return handledHere;
                }

                final int action = event.getAction();

                // Masking strips the pointer-index bits so multi-touch actions still match these
                // cases.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        // Bounds are captured once, on the first touch. For example, a parent
                        // width of 600 and an arrow width of 120 give maxX 480, so the margin can
                        // travel from initX to 480.
                        if (initX == -1) {
                            initX = mImageViewArrow.getX();

                            maxX = parentWidth - mImageViewArrow.getWidth();
                        }
                        final float x = event.getX();
                        final float y = event.getY();
                        lastX = x;
                        lastY = y;
                        activePointerId = event.getPointerId(0);
                        handledHere = true;
                    }
                    break;

                    case MotionEvent.ACTION_UP: {
                        final RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) mImageViewArrow
                                .getLayoutParams();
                        // Only a margin clamped exactly to maxX counts as reaching the end;
                        // anything short springs back.
                        if (relativeLayoutParams.leftMargin == maxX) {
                            if (mIsAnswer) {
                                // A view that has unlocked reports it only once.
                                if (!mFinish) {
                                    unlock();
                                }
                            } else {
                                // The wrong choice is reported, then freeze stops this control
                                // from taking any more touches.
                                mCallback.onWrong();
                                freeze();
                            }
                        } else {
                            moveArrowToOrigin();
                        }
                        handledHere = true;
                    }
                    break;

                    case MotionEvent.ACTION_CANCEL:
                        moveArrowToOrigin();
                        handledHere = true;
                        break;

                    // If the finger that was driving lifts, the other finger takes over: index 0
                    // hands off to 1, and any other index hands off to 0.
                    case MotionEvent.ACTION_POINTER_UP: {
                        final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int pointerId = event.getPointerId(pointerIndex);

                        if (pointerId == activePointerId) {
                            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                            lastX = (int) event.getX(newPointerIndex);
                            lastY = (int) event.getY(newPointerIndex);
                            activePointerId = event.getPointerId(newPointerIndex);
                        }
                        handledHere = true;
                    }
                    break;

                    // getX is measured relative to the arrow, which moves with the finger, so
                    // lastX stays the grab point and dx is the finger's offset from it. For
                    // example, grabbed at 30 and now at 45, the margin grows by 15.
                    case MotionEvent.ACTION_MOVE: {
                        final int pointerIndex = event
                                .findPointerIndex(activePointerId);
                        final float x = event.getX(pointerIndex);

                        // Calculate the distance moved
                        final float dx = x - lastX;

                        final RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) mImageViewArrow
                                .getLayoutParams();
                        // The compound assignment truncates to int, so margin 100 plus dx 7.6
                        // gives 107.
                        relativeLayoutParams.leftMargin += dx;
                        // Clamping keeps the margin within [initX, maxX], which is what lets an
                        // exact match with maxX happen on release.
                        if (relativeLayoutParams.leftMargin < initX) {
                            relativeLayoutParams.leftMargin = (int) initX;
                        } else if (relativeLayoutParams.leftMargin > maxX) {
                            relativeLayoutParams.leftMargin = (int) maxX;
                        }
                        mImageViewArrow.setLayoutParams(relativeLayoutParams);

                        v.invalidate();
                        handledHere = true;
                    }
                    break;

                    default:
                        // Any other action is still consumed, so the arrow keeps receiving the
                        // rest of the gesture.
                        handledHere = true;
                        break;
                }
                return handledHere;
            }
        });
    }

    /**
     * Must be called before the user can release at the far end, since both outcomes call
     * mCallback.
     */
    public void setAnswerAndCallback(String answer, boolean isAnswer, UnlockViewCallback callback) {
        mTextViewAnswer.setText(answer);
        mIsAnswer = isAnswer;
        mCallback = callback;
    }

    /**
     * Turns the background and arrow red and blocks all further touches; nothing shown here clears
     * it.
     */
    private void freeze() {
        mIsFreeze = true;
        mImageViewContainer.setBackgroundResource(R.drawable.clock_ring_page_answer5_red_btn_bg_title);
        mImageViewArrow.setImageResource(R.drawable.clock_ring_page_answer4_red_ban_btn_bg_title);
    }

    /**
     * Animates the arrow left by its current x so it ends at x = 0. When the animation ends, the
     * arrow gets fresh zero-margin layout params so its real position matches where it was drawn.
     * The call is skipped once unlocked, so the arrow stays at the end.
     */
    private void moveArrowToOrigin() {
        if (!mFinish) {
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0 - mImageViewArrow.getX(),
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f
            );
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation anim) {
                    mImageViewArrow.clearAnimation();
                    int width = mImageViewArrow.getWidth();
                    int height = mImageViewArrow.getHeight();
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            width,
                            height
                    );
                    lp.setMargins(0, 0, 0, 0);
                    mImageViewArrow.setLayoutParams(lp);
                }

                public void onAnimationRepeat(Animation anim) {
                }

                public void onAnimationStart(Animation anim) {
                }

            });
            anim.setDuration(DURATION_ANIMATION);
            // Keeps the arrow drawn at the end point until the listener moves it there for real.
            anim.setFillAfter(true);
            mImageViewArrow.startAnimation(anim);
        }
    }

    private void unlock() {
        // The flag is set before the callback, so a later release at the end does not report
        // again.
        mFinish = true;
        mCallback.onUnlock(this);

    }
}
