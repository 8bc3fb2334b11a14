/*
 * Builds a modal prompt inside an activity by inflating one of three layouts into a RelativeLayout
 * added to the owner view, with a title, a description, an optional picture and up to three
 * buttons. Callers configure it through the setup methods, then open() inflates and fills the
 * views, styles them through doSetup(), and shifts the prompt once through doOffsetSetup() after
 * it has a height. A button click records its answer and calls close(), which removes the view and
 * passes the answer to the SOnWindowClosed listener.
 */
package com.renrevex.player.activities;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrevex.player.R;

public class SPromptWindow {
    private static final boolean DEBUG = false;
    private static final String TAG = "SPromptWindow";

    public static final int TYPE_SIMPLE = 0;
    public static final int TYPE_VERTICAL = 1;
    public static final int TYPE_FLAT = 2;
    private static final int TYPE_MAX = 3;

    public static final int BUTTON_HIGHLIGHT = 0;
    public static final int BUTTON_DIMMED = 1;

    public static final int ANSWER_NONE = 0;
    public static final int ANSWER_BUTTON1 = 1;
    public static final int ANSWER_BUTTON2 = 2;
    public static final int ANSWER_BUTTON3 = 3;
    private static final int ANSWER_BUTTON_MAX = 3;

    /**
     * These are computed once when the class loads, so SScreen.load must have run first; otherwise
     * dp2Px returns -1 and every dimension here is -1.
     */
    private static final int BG_STROKE_WIDTH = SScreen.dp2Px(1);
    private static final int BTN_STROKE_WIDTH = SScreen.dp2Px(0.5f);
    private static final int TEXT_SOLO_HEIGHT = SScreen.dp2Px(45);
    private static final int TEXT_TITLE_HEIGHT = SScreen.dp2Px(25);
    private static final int TEXT_DESC_HEIGHT = SScreen.dp2Px(37.5f);

    /**
     * Per-type defaults indexed by TYPE_SIMPLE, TYPE_VERTICAL and TYPE_FLAT; open() uses them only
     * for dimensions not set above zero.
     */
    private static final int[] DEFAULT_W_OFFSET = {0, 0, 0};
    private static final int[] DEFAULT_H_OFFSET = {SScreen.dp2Px(85), SScreen.dp2Px(5), SScreen.dp2Px(50)};
    private static final int[] DEFAULT_W = {SScreen.dp2Px(250), SScreen.dp2Px(300), SScreen.dp2Px(300)};

    /**
     * Layout resources in the same type order; each layout must provide the ids looked up in
     * open() and doSetup().
     */
    private static final int[] LAYOUT_RES_ID = {R.layout.slib_lay_prompt_window, R.layout.slib_lay_prompt_window_vertical, R.layout.slib_lay_prompt_window_flat};

    private ViewGroup mOwner = null;
    private int mAnswer;
    private TextView[] mStvAnswers = new TextView[ANSWER_BUTTON_MAX];
    private RelativeLayout[] mLayAnswers = new RelativeLayout[ANSWER_BUTTON_MAX];
    private SOnWindowClosed mOnWindowClosed;
    private int mType = TYPE_SIMPLE;

    private int mWindowOffsetW = 0;
    private int mWindowOffsetH = 0;
    private int mPromptWindowW = 0;

    private String[] mArrBtns = new String[ANSWER_BUTTON_MAX];
    private int[] mArrBtnTypes = new int[ANSWER_BUTTON_MAX];
    private int mBtnTotal;

    private int mTitleColor;
    private int mDescColor;
    private int mBtnHighlightColor;
    private int mBtnDimmedColor;
    private int mBgColor;
    private int mStrokeColor;
    private int mPicResId;

    private RelativeLayout mLayWindow;
    private RelativeLayout mLayPrompt;
    private ImageView mIvPic;
    private TextView mTvTitle;
    private TextView mTvDesc;

    /**
     * mLayoutPending marks that the offset is still waiting for a non-zero prompt height;
     * mOffsetDone stops the offset from being applied twice to the same window.
     */
    private boolean mLayoutPending = true;
    private boolean mOffsetDone = false;

    public SPromptWindow(ViewGroup owner)
    {
        init(owner);
    }

    public SPromptWindow(SAdActivityBase owner)
    {
        // Uses the activity's decor view as owner, so the prompt covers the whole window.
        init((ViewGroup)owner.getWindow().getDecorView());
    }

    /**
     * With a null owner no colors or default buttons are set and open() does nothing; otherwise
     * the prompt starts with two buttons, a highlighted 确认 and a dimmed 取消.
     */
    private void init(ViewGroup owner) {
        mOwner = owner;
        mAnswer = ANSWER_NONE;
        mPicResId = 0;

        for (int n = 0; n < mArrBtns.length; n++) {
            mArrBtns[n] = "";
        }

        if ( mOwner != null ) {
            mTitleColor = ContextCompat.getColor(mOwner.getContext(), R.color.slib_pmt_colorTitleText);
            mDescColor = ContextCompat.getColor(mOwner.getContext(), R.color.slib_pmt_colorDescText);
            mBtnHighlightColor = ContextCompat.getColor(mOwner.getContext(), R.color.colorPromptWindowHighlightButton);
            mBtnDimmedColor = ContextCompat.getColor(mOwner.getContext(), R.color.colorPromptWindowDimmedButton);
            mBgColor = ContextCompat.getColor(mOwner.getContext(), R.color.slib_pmt_colorDefaultBg);
            mStrokeColor = ContextCompat.getColor(mOwner.getContext(), R.color.slib_pmt_colorBgStroke);

            mArrBtns[0] = "确认";
            mArrBtnTypes[0] = BUTTON_HIGHLIGHT;
            mArrBtns[1] = "取消";
            mArrBtnTypes[1] = BUTTON_DIMMED;
            mBtnTotal = 2;
        }
    }

    /**
     * Values at or below zero are replaced by the per-type defaults on open; once set, either way,
     * they persist across later opens of this instance.
     */
    public void setupDimen(int offsetW, int offsetH, int promptW)
    {
        mWindowOffsetW = offsetW;
        mWindowOffsetH = offsetH;
        mPromptWindowW = promptW;
    }

    public void setupColors(int titleColor, int descColor, int highlightButtonColor, int dimmedButtonColor, int bgColor, int strokeColor) {
        mTitleColor = titleColor;
        mDescColor = descColor;
        mBtnHighlightColor = highlightButtonColor;
        mBtnDimmedColor = dimmedButtonColor;
        mBgColor = bgColor;
        mStrokeColor = strokeColor;
    }

    /**
     * Packs non-empty labels to the front and sets mBtnTotal to their count. Each type is written
     * to the slot the next label would take, so with btn1 null and btn2 "关闭" DIMMED, slot 0 gets
     * "关闭" with the dimmed type. Unused trailing slots are cleared to empty strings, which doSetup
     * treats as hidden.
     */
    public void setupButtons(String btn1, int btn1Type, String btn2, int btn2Type, String btn3, int btn3Type) {
        int idx = 0;
        mArrBtnTypes[0] = btn1Type;
        if (btn1 != null && !btn1.isEmpty())
            mArrBtns[idx++] = btn1;

        mArrBtnTypes[idx] = btn2Type;
        if (btn2 != null && !btn2.isEmpty())
            mArrBtns[idx++] = btn2;

        mArrBtnTypes[idx] = btn3Type;
        if (btn3 != null && !btn3.isEmpty())
            mArrBtns[idx++] = btn3;

        mBtnTotal = idx;
        for (int n = idx; n < ANSWER_BUTTON_MAX; n++) {
            mArrBtns[n] = "";
        }
    }

    public void setupPic(int picResId)
    {
        mPicResId = picResId;
    }

    /**
     * Does nothing without an owner. Views are looked up and restyled on every call, so setup
     * methods called between opens take effect on the next open.
     */
    public void open(int type, String title, String desc)
    {
        if ( mOwner == null )
            return ;

        // Clamps the type into range before it indexes the default arrays: a negative type becomes
        // TYPE_SIMPLE, and 3 or more becomes TYPE_FLAT.
        mType = type;
        if ( mType < TYPE_SIMPLE )
            mType = TYPE_SIMPLE;

        if ( mType >= TYPE_MAX )
            mType = TYPE_FLAT;

        // At density 2, an unset height offset for TYPE_SIMPLE becomes 170 px, which is later
        // subtracted from the prompt's Y.
        if ( mWindowOffsetW <= 0 )
            mWindowOffsetW = DEFAULT_W_OFFSET[ mType ];

        if ( mWindowOffsetH <= 0 )
            mWindowOffsetH = DEFAULT_H_OFFSET[ mType ];

        if ( mPromptWindowW <= 0 )
            mPromptWindowW = DEFAULT_W[ mType ];

        // The layout is inflated only when no window exists; reopening without close reuses the
        // first type's layout, its offset and its layout listener.
        boolean newWindow = mLayWindow == null;
        if (newWindow) {
            mOffsetDone = false;
            mLayWindow = new RelativeLayout(mOwner.getContext());
            mOwner.addView(mLayWindow);

            if (DEBUG) Log.i(TAG, "addView mLayWindow");

            View.inflate(mOwner.getContext(), LAYOUT_RES_ID[mType], mLayWindow);
            if (DEBUG) Log.i(TAG, "inflate " + String.valueOf(LAYOUT_RES_ID[mType]));

            // A tap on the backdrop closes the window only when there are no buttons, and reports
            // ANSWER_NONE.
            mLayWindow.findViewById(R.id.slib_lay_prompt_window).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 如果无按钮，就直接关闭
                    if (mBtnTotal == 0) {
                        mAnswer = ANSWER_NONE;
                        close();
                    }
                }
            });
        }

        mLayPrompt = mLayWindow.findViewById(R.id.slib_pmt_lay_prompt);
        mIvPic = mLayWindow.findViewById(R.id.slib_pmt_iv_pic);
        mTvTitle = mLayWindow.findViewById(R.id.slib_pmt_tv_title);
        mTvDesc = mLayWindow.findViewById(R.id.slib_pmt_tv_desc);

        // Heights depend on which texts are present. With both, the title gets TEXT_TITLE_HEIGHT
        // over a description of TEXT_DESC_HEIGHT. A title alone gets TEXT_SOLO_HEIGHT and is
        // centred vertically. A description alone gets TEXT_SOLO_HEIGHT.
        ViewGroup.LayoutParams lpTitle = mTvTitle.getLayoutParams();
        ViewGroup.LayoutParams lpDesc = mTvDesc.getLayoutParams();

        if (title != null && !title.isEmpty()) {
            // 如果有标题
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setHeight(TEXT_TITLE_HEIGHT);
            mTvTitle.setGravity(Gravity.CENTER);
        } else {
            // 如果没有标题，就不显示这个文本块
            mTvTitle.setVisibility(View.GONE);
            lpDesc.height = TEXT_SOLO_HEIGHT;
            mTvDesc.setLayoutParams(lpDesc);
        }

        if (desc != null && !desc.isEmpty()) {
            mTvDesc.setVisibility(View.VISIBLE);
            if (title != null && !title.isEmpty()) {
                lpDesc.height = TEXT_DESC_HEIGHT;
                mTvDesc.setLayoutParams(lpDesc);
                lpTitle.height = TEXT_TITLE_HEIGHT;
                mTvTitle.setLayoutParams(lpTitle);
            }
        } else {
            // 如果没有描述本身，就不显示这个文本块
            mTvDesc.setVisibility(View.GONE);
            mTvTitle.setGravity(Gravity.CENTER_VERTICAL);
            lpTitle.height = TEXT_SOLO_HEIGHT;
            mTvTitle.setLayoutParams(lpTitle);
        }

        mTvTitle.setText(title);
        mTvDesc.setText(desc);

        // 按钮1
        mStvAnswers[0] = mLayWindow.findViewById(R.id.slib_pmt_stb_answer1);
        // Each button stores its answer before calling close(), so the listener receives the
        // button that was tapped.
        mStvAnswers[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnswer = ANSWER_BUTTON1;
                close();
            }
        });
        mLayAnswers[0] = mLayWindow.findViewById(R.id.slib_pmt_lay_answer1);

        // 按钮2
        mStvAnswers[1] = mLayWindow.findViewById(R.id.slib_pmt_stb_answer2);
        mStvAnswers[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnswer = ANSWER_BUTTON2;
                close();
            }
        });
        mLayAnswers[1] = mLayWindow.findViewById(R.id.slib_pmt_lay_answer2);

        // 按钮3
        mStvAnswers[2] = mLayWindow.findViewById(R.id.slib_pmt_stb_answer3);
        mStvAnswers[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnswer = ANSWER_BUTTON3;
                close();
            }
        });
        mLayAnswers[2] = mLayWindow.findViewById(R.id.slib_pmt_lay_answer3);

        mLayWindow.setVisibility( View.VISIBLE );
        mLayWindow.bringToFront();

        doSetup();

        // If the prompt is already laid out, the offset is applied now; otherwise the layout
        // listener below applies it on the first layout with a non-zero height.
        if ( mLayPrompt.getHeight() > 0 ) {
            // 如果已经有高度，直接设置偏移
            mLayoutPending = false;
            doOffsetSetup();
        }
        else {
            mLayoutPending = true;
        }

        // 布局得到高度后再设置偏移
        if (newWindow) mLayPrompt.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if ( mLayoutPending && mLayPrompt.getHeight() > 0 ) {
                    mLayoutPending = false;
                    doOffsetSetup();
                }
            }
        });

        if (DEBUG) Log.i(TAG, "open " + String.valueOf(mLayPrompt.getId()));
    }

    /**
     * Applies the width, colors, picture and buttons to the current views. The prompt and
     * button-border backgrounds must be GradientDrawable, since they are cast and recolored in
     * place.
     */
    private void doSetup()
    {
        if ( mLayPrompt != null && mPromptWindowW > 0 ) {
            ViewGroup.LayoutParams lpPrompt = mLayPrompt.getLayoutParams();
            lpPrompt.width = mPromptWindowW;
            mLayPrompt.setLayoutParams(lpPrompt);
        }

        mTvTitle.setTextColor(mTitleColor);
        mTvDesc.setTextColor(mDescColor);

        // All buttons get the highlight color first, including hidden ones; the loop below
        // overrides each visible one by its type.
        for (TextView answer : mStvAnswers) {
            answer.setTextColor(mBtnHighlightColor);
        }

        GradientDrawable drawable = (GradientDrawable)(mLayPrompt.getBackground());

        drawable.setColor(mBgColor);
        // A picture adds a stroke around the prompt. Without one, the stroke width is zero and the
        // picture view stays INVISIBLE, so it still keeps its space.
        if (mPicResId > 0) {
            mIvPic.setImageResource(mPicResId);
            mIvPic.setVisibility(View.VISIBLE);
            drawable.setStroke(BG_STROKE_WIDTH, mStrokeColor);
        } else {
            mIvPic.setVisibility(View.INVISIBLE);
            drawable.setStroke(0, mStrokeColor);
        }

        mLayPrompt.setBackground(drawable);

        for (int n = 0; n < ANSWER_BUTTON_MAX; n++) {

            if ( mArrBtns[n].isEmpty() ) {
                // 如果没有，隐藏按钮
                mStvAnswers[n].setVisibility(View.GONE);

                if ( mLayAnswers[n] != null ) {
                    // 隐藏按钮编框
                    mLayAnswers[n].setVisibility(View.GONE);
                }
            }
            else {
                // 如果有，显示按钮
                int btnType = mArrBtnTypes[n];

                // Any type other than BUTTON_DIMMED counts as highlighted.
                if (btnType != BUTTON_DIMMED) {
                    btnType = BUTTON_HIGHLIGHT;
                }

                // 按钮文字
                mStvAnswers[n].setText(mArrBtns[n]);
                // 按钮字颜色
                if (btnType == BUTTON_HIGHLIGHT) {
                    // TYPE_VERTICAL takes its button text colors from fixed resources and ignores
                    // the colors given to setupColors.
                    if ( mType == TYPE_VERTICAL ) {
                        mStvAnswers[n].setTextColor(ContextCompat.getColor(mOwner.getContext(), R.color.slib_pmt_colorHighlightText));
                    } else {
                        mStvAnswers[n].setTextColor(mBtnHighlightColor);
                    }
                } else {
                    if ( mType == TYPE_VERTICAL ) {
                        mStvAnswers[n].setTextColor(ContextCompat.getColor(mOwner.getContext(), R.color.slib_pmt_colorDimmedText));
                    } else {
                        mStvAnswers[n].setTextColor(mBtnDimmedColor);
                    }
                }

                // Splits the prompt width evenly: a 600 px prompt with two buttons gives each
                // button 300 px. The mBtnTotal check keeps the divisor above zero.
                if ( mType == TYPE_FLAT && mBtnTotal > 0 ) {
                    // 宽度调整适合整行
                    ViewGroup.LayoutParams lp = mStvAnswers[n].getLayoutParams();
                    lp.width = mPromptWindowW/mBtnTotal;
                    mStvAnswers[n].setLayoutParams(lp);
                }

                // 显示按钮
                mStvAnswers[n].setVisibility(View.VISIBLE);

                if ( mLayAnswers[n] != null ) {
                    // 显示按钮编框
                    mLayAnswers[n].setVisibility(View.VISIBLE);

                    GradientDrawable drawableBorder = (GradientDrawable) mLayAnswers[n].getBackground();

                    // 按钮编框颜色
                    if (btnType == BUTTON_HIGHLIGHT) {
                        drawableBorder.setColor(mBtnHighlightColor);
                        drawableBorder.setStroke(BTN_STROKE_WIDTH, mBtnHighlightColor);
                    } else {
                        drawableBorder.setColor(mBgColor);
                        drawableBorder.setStroke(BTN_STROKE_WIDTH, mBtnDimmedColor);
                    }

                    mLayAnswers[n].setBackground(drawableBorder);
                }
            }
        }

        // The flat layout shows the horizontal line whenever there is at least one button, and one
        // vertical line between each pair of adjacent buttons.
        if (mType == TYPE_FLAT) {
            // 视情况显示横向分隔号
            RelativeLayout layHorLine = mLayWindow.findViewById(R.id.slib_pmt_lay_hor_line);
            if (mBtnTotal == 0) {
                layHorLine.setVisibility(View.GONE);
            } else {
                layHorLine.setVisibility(View.VISIBLE);
            }

            // 视情况显示纵向分隔号
            RelativeLayout layVerLine1 = mLayWindow.findViewById(R.id.slib_pmt_lay_ver_line1);
            if (mBtnTotal > 1) {
                layVerLine1.setVisibility(View.VISIBLE);
            } else {
                layVerLine1.setVisibility(View.GONE);
            }

            RelativeLayout layVerLine2 = mLayWindow.findViewById(R.id.slib_pmt_lay_ver_line2);
            if (mBtnTotal > 2) {
                layVerLine2.setVisibility(View.VISIBLE);
            } else {
                layVerLine2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves the prompt and picture left and up by the offsets from their laid-out position.
     * Because the shift is relative, mOffsetDone guards against applying it twice to one window.
     */
    private void doOffsetSetup()
    {
        if (mOffsetDone) {
            return ;
        }

        Log.i(TAG, "doOffsetSetup " + String.valueOf(mWindowOffsetH));

        if ( mLayPrompt != null ) {
            mLayPrompt.setX(mLayPrompt.getX() - mWindowOffsetW);
            mLayPrompt.setY(mLayPrompt.getY() - mWindowOffsetH);
        }

        if ( mIvPic != null ) {
            mIvPic.setX(mIvPic.getX() - mWindowOffsetW);
            mIvPic.setY(mIvPic.getY() - mWindowOffsetH);
        }

        mOffsetDone = true;
    }

    /**
     * Removes and forgets the window, so the next open() inflates a fresh layout, then reports
     * mAnswer. mAnswer is reset to ANSWER_NONE only at construction and by the backdrop tap. With
     * no open window, the callback is skipped.
     */
    public void close()
    {
        if (mOwner != null && mLayWindow != null) {
            if (DEBUG) Log.i(TAG, "removeView mLayWindow");

            mLayWindow.setVisibility( View.GONE );
            mOwner.removeView( mLayWindow );
            mLayWindow = null;

            if (mOnWindowClosed != null) {
                if (DEBUG)
                    Log.i(TAG, "callback");
                mOnWindowClosed.onClosed(mAnswer);
            }
        }
        // Cleared even when there is no window, so the next inflated prompt gets its offset.
        mOffsetDone = false;
    }

    public void setOnWindowClosed(SOnWindowClosed listener)
    {
        mOnWindowClosed = listener;
    }
}
