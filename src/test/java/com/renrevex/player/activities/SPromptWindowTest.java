/*
 * Exercises SPromptWindow on a bare SAdActivityBase, whose onCreate loads SScreen so that sizes
 * can be computed. Each test opens a window, then finds its views in the activity's decor view by
 * id and checks text, visibility, layout sizes and colours, while the answer field records what
 * the close listener received. The tests cover how title and description share space, how button
 * labels fill slots, when taps close the window, the flat and vertical layouts, and the optional
 * picture.
 */
package com.renrevex.player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrevex.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SPromptWindowTest {
    private SAdActivityBase activity;
    /**
     * Stays -1 until the close listener runs, so -1 after an action means no answer was handed on.
     */
    private int answer = -1;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SAdActivityBase.class).setup().get();
    }

    private SPromptWindow window() {
        SPromptWindow window = new SPromptWindow(activity);
        // Every window made here reports into the same field, so a test resets it to -1 before
        // checking that nothing was reported.
        window.setOnWindowClosed(closedWith -> answer = closedWith);
        return window;
    }

    private <T extends View> T view(int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    private int color(int resId) {
        return activity.getColor(resId);
    }

    @Test
    public void titleAndDescriptionShowAloneOrTogether() {
        SPromptWindow window = window();
        window.open(SPromptWindow.TYPE_SIMPLE, "title", null);
        assertEquals(View.GONE, view(R.id.slib_pmt_tv_desc).getVisibility());
        // A lone title takes the full height of 45; a lone description gets the same below.
        assertEquals(45, view(R.id.slib_pmt_tv_title).getLayoutParams().height);
        window.close();

        window.open(SPromptWindow.TYPE_SIMPLE, null, "desc");
        assertEquals(View.GONE, view(R.id.slib_pmt_tv_title).getVisibility());
        assertEquals(45, view(R.id.slib_pmt_tv_desc).getLayoutParams().height);
        window.close();

        window.open(SPromptWindow.TYPE_SIMPLE, "title", "desc");
        TextView title = view(R.id.slib_pmt_tv_title);
        TextView desc = view(R.id.slib_pmt_tv_desc);
        assertEquals("title", title.getText().toString());
        assertEquals("desc", desc.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        // With both shown, the description drops to 38 and, as asserted further down, the title to
        // 25.
        assertEquals(38, desc.getLayoutParams().height);
        window.close();

        // Opening again without closing must undo what the previous open set: the title hidden by
        // a description-only open comes back, and a title-only height of 45 is brought down to 25.
        window.open(SPromptWindow.TYPE_SIMPLE, null, "desc");
        window.open(SPromptWindow.TYPE_SIMPLE, "title", "desc");
        assertEquals(View.VISIBLE, view(R.id.slib_pmt_tv_title).getVisibility());

        window.open(SPromptWindow.TYPE_SIMPLE, "title", null);
        window.open(SPromptWindow.TYPE_SIMPLE, "title", "desc");
        assertEquals(View.VISIBLE, view(R.id.slib_pmt_tv_desc).getVisibility());
        assertEquals(25, view(R.id.slib_pmt_tv_title).getLayoutParams().height);
    }

    @Test
    public void nullFirstLabelPacksTheSecondIntoTheFirstSlot() {
        SPromptWindow window = window();
        // A null first label leaves no gap: the second label and its highlight type move into slot
        // one, slot two is hidden, and a click there reports ANSWER_BUTTON1.
        window.setupButtons(null, SPromptWindow.BUTTON_DIMMED, "second", SPromptWindow.BUTTON_HIGHLIGHT, null, 0);
        window.open(SPromptWindow.TYPE_SIMPLE, "title", null);
        TextView first = view(R.id.slib_pmt_stb_answer1);
        assertEquals("second", first.getText().toString());
        assertEquals(color(R.color.colorPromptWindowHighlightButton), first.getCurrentTextColor());
        assertEquals(View.GONE, view(R.id.slib_pmt_stb_answer2).getVisibility());
        first.performClick();
        assertEquals(SPromptWindow.ANSWER_BUTTON1, answer);
    }

    @Test
    public void answerClickRemovesTheWindowAndHandsOnTheAnswer() {
        // Without a setupButtons call the window's default labels are used, and the second slot's
        // default label is the one checked below.
        SPromptWindow window = window();
        window.open(SPromptWindow.TYPE_SIMPLE, "title", "desc");
        TextView second = view(R.id.slib_pmt_stb_answer2);
        assertEquals("取消", second.getText().toString());
        second.performClick();
        assertNull(view(R.id.slib_lay_prompt_window));
        assertEquals(SPromptWindow.ANSWER_BUTTON2, answer);

        answer = -1;
        // Closing a window that an answer has already removed must not call the listener again.
        window.close();
        assertEquals(-1, answer);
    }

    @Test
    public void reopenKeepsTheOffsetPosition() {
        SPromptWindow window = window();
        window.open(SPromptWindow.TYPE_SIMPLE, "title", null);
        // Idling the main looper runs the posted positioning work before Y is read; a second open
        // over the first must land at the same Y rather than shifting again.
        shadowOf(Looper.getMainLooper()).idle();
        float y = view(R.id.slib_pmt_lay_prompt).getY();
        window.open(SPromptWindow.TYPE_SIMPLE, "title", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(y, view(R.id.slib_pmt_lay_prompt).getY(), 0);
    }

    @Test
    public void backdropTapClosesOnlyAWindowWithoutButtons() {
        SPromptWindow window = window();
        window.open(SPromptWindow.TYPE_SIMPLE, "title", null);
        // With the default buttons shown, a backdrop tap is ignored and the window stays open.
        view(R.id.slib_lay_prompt_window).performClick();
        assertNotNull(view(R.id.slib_lay_prompt_window));
        window.close();

        answer = -1;
        // With all three labels null there is no button, so a backdrop tap closes the window and
        // reports ANSWER_NONE.
        window.setupButtons(null, 0, null, 0, null, 0);
        window.open(SPromptWindow.TYPE_SIMPLE, "title", null);
        view(R.id.slib_lay_prompt_window).performClick();
        assertNull(view(R.id.slib_lay_prompt_window));
        assertEquals(SPromptWindow.ANSWER_NONE, answer);
    }

    /**
     * Each call makes a new window, so the previous one has to be gone before the next lookup by
     * id; this is why each case below ends by clicking an answer.
     */
    private void openFlat(String btn1, String btn2, String btn3) {
        SPromptWindow window = window();
        window.setupButtons(btn1, 0, btn2, 0, btn3, 0);
        window.open(SPromptWindow.TYPE_FLAT, "title", null);
    }

    private void assertLines(int horLine, int verLine1, int verLine2) {
        assertEquals(horLine, view(R.id.slib_pmt_lay_hor_line).getVisibility());
        assertEquals(verLine1, view(R.id.slib_pmt_lay_ver_line1).getVisibility());
        assertEquals(verLine2, view(R.id.slib_pmt_lay_ver_line2).getVisibility());
    }

    @Test
    public void flatAnswersShareTheRowWithLinesBetween() {
        openFlat("a", "b", "c");
        // The asserted widths, 100 each for three answers and 150 each for two, both add up to
        // 300, so the row is expected to be split evenly among the shown answers.
        assertEquals(100, view(R.id.slib_pmt_stb_answer3).getLayoutParams().width);
        // The horizontal line shows along with one vertical line per gap between answers; two
        // answers need only the first vertical line, and none hides every line.
        assertLines(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        view(R.id.slib_pmt_stb_answer3).performClick();

        openFlat("a", "b", null);
        assertEquals(150, view(R.id.slib_pmt_stb_answer1).getLayoutParams().width);
        assertLines(View.VISIBLE, View.VISIBLE, View.GONE);
        view(R.id.slib_pmt_stb_answer1).performClick();

        openFlat(null, null, null);
        assertLines(View.GONE, View.GONE, View.GONE);
    }

    /**
     * Vertical answers are coloured through their box's GradientDrawable background, so the fill
     * colour is read from there.
     */
    private int boxColor(int id) {
        return ((GradientDrawable) view(id).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void verticalBoxesAreColouredByButtonType() {
        // With the default buttons, the first box is a highlight button, the second is dimmed, and
        // there is no third, so its box is hidden.
        window().open(SPromptWindow.TYPE_VERTICAL, "title", "desc");
        assertEquals(color(R.color.colorPromptWindowHighlightButton), boxColor(R.id.slib_pmt_lay_answer1));
        assertEquals(color(R.color.slib_pmt_colorHighlightText), ((TextView) view(R.id.slib_pmt_stb_answer1)).getCurrentTextColor());
        assertEquals(color(R.color.slib_pmt_colorDefaultBg), boxColor(R.id.slib_pmt_lay_answer2));
        assertEquals(color(R.color.slib_pmt_colorDimmedText), ((TextView) view(R.id.slib_pmt_stb_answer2)).getCurrentTextColor());
        assertEquals(View.GONE, view(R.id.slib_pmt_lay_answer3).getVisibility());
    }

    @Test
    public void setupPicShowsThePicture() {
        SPromptWindow window = window();
        window.open(SPromptWindow.TYPE_SIMPLE, "title", null);
        // Without setupPic the picture slot is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, view(R.id.slib_pmt_iv_pic).getVisibility());
        window.close();

        window.setupPic(R.drawable.slib_pmt_pic);
        window.open(SPromptWindow.TYPE_SIMPLE, "title", null);
        ImageView pic = view(R.id.slib_pmt_iv_pic);
        assertEquals(View.VISIBLE, pic.getVisibility());
        assertNotNull(pic.getDrawable());
    }
}
