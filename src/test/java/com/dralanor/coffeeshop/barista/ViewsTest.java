/*
 * Exercises the library's adapters, custom views, font view factory and layout helpers against the
 * Robolectric application context, creating activities only where window or configuration matters.
 * Views are sized by hand with exact measure specs and explicit layout calls, so the assertions
 * depend on the pixel sizes chosen here. Small helpers build those measure specs, attribute sets
 * from id/value pairs, and growable integer lists. The Labels adapter is shared by the
 * loading-adapter and list-layout tests and decides per item whether its row can be checked.
 * Config qualifiers and setQualifiers change the screen density and width class for the tests that
 * need them.
 */
package com.dralanor.coffeeshop.barista;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.*;
import android.widget.*;

import com.dralanor.coffeeshop.R;
import com.dralanor.coffeeshop.barista.actionbar.*;
import com.dralanor.coffeeshop.barista.adapter.*;
import com.dralanor.coffeeshop.barista.layout.CustomFontViewFactory;
import com.dralanor.coffeeshop.barista.util.*;
import com.dralanor.coffeeshop.barista.view.*;
import com.dralanor.coffeeshop.barista.view.autosize.*;
import com.dralanor.coffeeshop.barista.view.checkable.CheckableTextView;
import com.dralanor.coffeeshop.barista.view.roundedbutton.*;
import com.dralanor.coffeeshop.barista.view.tinted.TintedStateButton;
import com.dralanor.coffeeshop.barista.view.touchhandler.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.*;

/** L7 adapters, L8 views, L9 font factory, L10 layout utilities. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * Shared application context, plus a parent passed to adapter getView calls; the parent is
     * never attached to a window.
     */
    final Context ctx = RuntimeEnvironment.getApplication();
    final FrameLayout parent = new FrameLayout(ctx);

    /**
     * Measure spec that forces the given pixel size; paired with layout() so views have fixed
     * bounds before any text is set.
     */
    static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /**
     * Builds an AttributeSet from alternating attribute id and string value pairs. An odd count
     * fails on the missing value, and a wrong type in either position fails the cast.
     */
    static AttributeSet attrs(Object... pairs) {
        Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2) {
            builder.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
        }
        return builder.build();
    }

    /**
     * Returns a growable list rather than the fixed-size Arrays.asList view, so items can still be
     * added to it later.
     */
    static List<Integer> ints(Integer... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    /**
     * Items starting with "plain" get a non-checkable TextView and all others a CheckedTextView,
     * which lets the list-layout test mix checkable and plain rows. convertView is ignored, so
     * every call builds a new view.
     */
    class Labels extends BaseListAdapter<String> {
        Labels() {
            super(ctx);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = getItem(position).startsWith("plain") ? new TextView(ctx) : new CheckedTextView(ctx);
            view.setText(getItem(position));
            return view;
        }
    }

    @Test
    public void gridAdapterLaysOutSquareCellsInRowsAndRecyclesThem() {
        // A grid 100 wide with 20-wide items and at least 5 padding. The test expects four cells
        // per row, so ten items make three rows and the last row holds two; getCount counts rows,
        // not items.
        GridListViewAdapter<Integer> grid = new GridListViewAdapter<Integer>(ctx, 100) {
            protected int getType(Integer item) {
                return 0;
            }

            protected float getItemWidth() {
                return 20;
            }

            protected float getMinimumPadding() {
                return 5;
            }

            protected View getGridItemView(Integer item, View recycled, ViewGroup parent) {
                return recycled != null ? recycled : new View(ctx);
            }
        };
        grid.setData(ints(0, 1, 2, 3, 4, 5, 6, 7, 8, 9));
        assertEquals(3, grid.getCount());
        List<Integer> clicked = new ArrayList<>();
        grid.setOnItemClickListener(clicked::add);
        // Row 2 holds items 8 and 9. Cell height equals the item width of 20, so cells are square,
        // and only the last cell in a row has no right margin.
        LinearLayout last = (LinearLayout) grid.getView(2, null, parent);
        assertEquals(2, last.getChildCount());
        View cell = last.getChildAt(0);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cell.getLayoutParams();
        assertEquals(20, params.height);
        assertEquals(4, params.rightMargin);
        assertEquals(0, ((LinearLayout.LayoutParams) last.getChildAt(1).getLayoutParams()).rightMargin);
        // Clicking the second cell of the last row reports item 9, the item itself rather than a
        // position.
        last.getChildAt(1).performClick();
        assertEquals(ints(9), clicked);
        // Passing the last row back as convertView for row 0 reuses the same LinearLayout and its
        // first cell, grows it to four children and tags that cell with item 0.
        LinearLayout first = (LinearLayout) grid.getView(0, last, parent);
        assertSame(last, first);
        assertEquals(4, first.getChildCount());
        assertSame(cell, first.getChildAt(0));
        assertEquals(0, cell.getTag());
    }

    @Test
    public void dynamicRowsAdapterPacksItemsOfVaryingWidth() {
        // Item width comes straight from the item value, with 10 of left padding and 10 between
        // items in a width of 100. The test expects rows holding two, one, one and one items, so
        // the 95-wide item still gets a row of its own.
        GridListViewDynamicRowsStaticPaddingAdapter<Integer> rows = new GridListViewDynamicRowsStaticPaddingAdapter<Integer>(ctx, 100) {
            protected int getType(Integer item) {
                return 0;
            }

            protected int getGridItemViewWidth(Integer item) {
                return item;
            }

            protected int getLeftPadding() {
                return 10;
            }

            protected int getStaticPadding() {
                return 10;
            }

            protected View getGridItemView(Integer item, View recycled, ViewGroup parent) {
                View view = new View(ctx);
                view.setLayoutParams(new ViewGroup.LayoutParams(item, 10));
                return view;
            }
        };
        rows.setData(ints(30, 30, 30, 50, 95));
        assertEquals(4, rows.getCount());
        int[] sizes = new int[4];
        for (int i = 0; i < 4; i++) {
            sizes[i] = ((ViewGroup) rows.getView(i, null, parent)).getChildCount();
        }
        assertArrayEquals(new int[]{2, 1, 1, 1}, sizes);
        // A fresh view for the last row keeps the left padding on the row and the item view's own
        // layout width of 95.
        ViewGroup wide = (ViewGroup) rows.getView(3, null, parent);
        assertEquals(10, wide.getPaddingLeft());
        assertEquals(95, wide.getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void loadingAdapterAddsALoadingRowAfterTheWrappedItems() {
        // Wraps Labels and supplies a ProgressBar as the extra row shown while loading.
        LoadingAdapter<String> loading = new LoadingAdapter<String>(ctx, new Labels()) {
            protected View getLoadingView(Context context, int position, View convertView, ViewGroup parent) {
                return new ProgressBar(context);
            }
        };
        int[] changes = new int[1];
        loading.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        List<Integer> pages = new ArrayList<>();
        loading.setOnLoadingListener(pages::add);
        loading.setData(Arrays.asList("a", "b"));
        // The test expects only two change notifications across setData and two identical
        // setLoading(true) calls.
        loading.setLoading(true);
        loading.setLoading(true);
        assertEquals(2, changes[0]);
        assertEquals(3, loading.getCount());
        // The loading row at position 2 has no item and is disabled, so it cannot be clicked.
        assertNull(loading.getItem(2));
        assertFalse(loading.isEnabled(2));
        // Building the loading row passes its position, 2, to the loading listener, and the row
        // above it still shows "b" from the wrapped adapter.
        assertTrue(loading.getView(2, null, parent) instanceof ProgressBar);
        assertEquals(ints(2), pages);
        assertEquals("b", ((TextView) loading.getView(1, null, parent)).getText().toString());
        // After "c" is added and loading is turned off, position 2 is a real item again and the
        // count stays 3.
        loading.add("c");
        loading.setLoading(false);
        assertEquals(3, loading.getCount());
        assertEquals("c", loading.getItem(2));
    }

    @Test
    public void autoSizeShrinksTextThatDoesNotFitAndRestoresTheKeptSize() {
        // A view and a button, both 20 by 50 px with 40 px text. Text that cannot fit shrinks to
        // 10 px and is cut with an ellipsis. Short text returns to 40 px, and restore() also
        // brings a shrunk view back to 40.
        AttributeSet size40 = attrs(android.R.attr.textSize, "40px");
        AutoSizeTextView view = new AutoSizeTextView(ctx, size40);
        AutoSizeButton button = new AutoSizeButton(ctx, size40);
        for (View v : new View[]{view, button}) {
            v.setLayoutParams(new ViewGroup.LayoutParams(20, 50));
            v.measure(exactly(20), exactly(50));
            v.layout(0, 0, 20, 50);
        }
        String tooLong = "aaaa bbbb cccc dddd eeee";
        view.setText(tooLong);
        assertEquals(10f, view.getTextSize(), 0);
        assertEquals("aaaa bbbb cccc dddd...", view.getText().toString());
        view.setText("fits");
        assertEquals(40f, view.getTextSize(), 0);
        view.setText(tooLong);
        assertEquals(10f, view.getTextSize(), 0);
        view.restore();
        assertEquals(40f, view.getTextSize(), 0);
        button.setText(tooLong);
        assertEquals(10f, button.getTextSize(), 0);
    }

    @Test
    public void autoSizeViewBuiltInCodeCutsLikeTheXmlOneAfterOneLine() {
        // Built in code or from an empty attribute set, and given the same 10 px width, both views
        // cut the two words to the first word plus an ellipsis.
        AutoSizeTextView coded = new AutoSizeTextView(ctx);
        AutoSizeTextView fromXml = new AutoSizeTextView(ctx, attrs());
        for (TextView view : new TextView[]{coded, fromXml}) {
            view.setLayoutParams(new ViewGroup.LayoutParams(10, 50));
            view.measure(exactly(10), exactly(50));
            view.layout(0, 0, 10, 50);
            view.setText("Sentier court");
        }
        assertEquals("Sentier...", fromXml.getText().toString());
        assertEquals("Sentier...", coded.getText().toString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void autoSizeCutsTheLastShownLineWhenTheWordsWrapPastMaxLinesAtTheMinimumSize() {
        // At xhdpi with 40 px text and at most two lines, the text settles at 20 px. The ellipsis
        // cuts into the middle word while the last word stays, and maxLines is left at 2.
        AutoSizeTextView view = new AutoSizeTextView(ctx, attrs(android.R.attr.textSize, "40px", R.attr.maxLines, "2"));
        view.setLayoutParams(new ViewGroup.LayoutParams(10, 50));
        view.measure(exactly(10), exactly(50));
        view.layout(0, 0, 10, 50);
        view.setText("aaaaa bbbbb bbbb");
        assertEquals(20f, view.getTextSize(), 0);
        assertEquals("aaaaa bb... bbbb", view.getText().toString());
        assertEquals(2, view.getMaxLines());
    }

    @Test
    public void checkableTextViewTogglesOnClickWithStateTextAndDrawableState() {
        // Starts unchecked and shows "Off"; clicks only act once the view is clickable. A click
        // checks the view, swaps the text and adds state_checked to the drawable state. The
        // listener holds only the click's true, so the change made through setChecked(false, true)
        // does not reach it.
        CheckableTextView view = new CheckableTextView(ctx, attrs(R.attr.textChecked, "On", R.attr.textUnchecked, "Off"));
        List<Boolean> changes = new ArrayList<>();
        view.setOnCheckedChangeListener((v, checked) -> changes.add(checked));
        assertEquals("Off", view.getText().toString());
        view.setClickable(true);
        view.performClick();
        assertTrue(view.isChecked());
        assertEquals("On", view.getText().toString());
        assertTrue(Arrays.stream(view.getDrawableState()).anyMatch(s -> s == android.R.attr.state_checked));
        view.setChecked(false, true);
        assertEquals("Off", view.getText().toString());
        assertEquals(Arrays.asList(true), changes);
    }

    @Test
    public void listLinearLayoutFollowsSingleAndMultipleChoiceRules() {
        ListLinearLayout list = new ListLinearLayout(ctx);
        Labels adapter = new Labels();
        adapter.setData(Arrays.asList("a", "b", "plain c"));
        // Single choice: clicking row 0 twice keeps it checked and reports both clicks. Clicking
        // the plain row 2 moves the checked position there and unchecks row 0, and row 2, a plain
        // TextView, is marked activated.
        list.setChoiceMode(ListLinearLayout.CHOICE_MODE_SINGLE);
        list.setAdapter(adapter);
        List<Integer> clicks = new ArrayList<>();
        list.setOnItemClickListener(clicks::add);
        assertEquals(3, list.getChildCount());
        list.getChildAt(0).performClick();
        list.getChildAt(0).performClick();
        assertEquals(0, list.getCheckedItemPosition());
        assertTrue(((CheckedTextView) list.getChildAt(0)).isChecked());
        list.getChildAt(2).performClick();
        assertEquals(2, list.getCheckedItemPosition());
        assertFalse(((CheckedTextView) list.getChildAt(0)).isChecked());
        assertTrue(list.getChildAt(2).isActivated());
        assertEquals(ints(0, 0, 2), clicks);
        // Unchecking row 1, which was not checked, still clears the single selection to
        // INVALID_POSITION and unchecks row 2.
        list.setItemChecked(1, false);
        assertEquals(ListLinearLayout.INVALID_POSITION, list.getCheckedItemPosition());
        assertFalse(list.isItemChecked(2));

        // Multiple choice: row 0 toggles on and off again, and row 1 stays on as the only checked
        // id. Setting the adapter again and adding "d" keeps row 1 checked and adds a fourth
        // child. Switching to CHOICE_MODE_NONE clears the checks, and checked positions become
        // null.
        list.setChoiceMode(ListLinearLayout.CHOICE_MODE_MULTIPLE);
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        list.getChildAt(0).performClick();
        assertFalse(list.isItemChecked(0));
        assertTrue(list.isItemChecked(1));
        assertArrayEquals(new long[]{1}, list.getCheckItemIds());
        list.setAdapter(adapter);
        adapter.add("d");
        assertEquals(4, list.getChildCount());
        assertTrue(((CheckedTextView) list.getChildAt(1)).isChecked());
        list.setChoiceMode(ListLinearLayout.CHOICE_MODE_NONE);
        assertFalse(list.isItemChecked(1));
        assertNull(list.getCheckedItemPositions());
    }

    @Test
    public void tintedStateButtonTintsItsImageByState() {
        // The 24 px image size sets the image view's width. Disabled tint wins over pressed, and
        // pressed over normal; each is applied as an SRC_ATOP filter.
        TintedStateButton button = new TintedStateButton(ctx, attrs(R.attr.image_src, "@drawable/picto_mobile",
                R.attr.image_size, "24px", R.attr.image_tint, "#ff0000ff", R.attr.image_pressed_tint, "#ff00ff00",
                R.attr.image_disabled_tint, "#ff888888"));
        assertEquals(24, button.getAssets().getLayoutParams().width);
        button.setPressed(true);
        assertEquals(new PorterDuffColorFilter(0xff00ff00, PorterDuff.Mode.SRC_ATOP), button.getAssets().getColorFilter());
        button.setEnabled(false);
        assertEquals(new PorterDuffColorFilter(0xff888888, PorterDuff.Mode.SRC_ATOP), button.getAssets().getColorFilter());
        button.setEnabled(true);
        button.setPressed(false);
        assertEquals(new PorterDuffColorFilter(0xff0000ff, PorterDuff.Mode.SRC_ATOP), button.getAssets().getColorFilter());
    }

    @Test
    public void imageViewsSizeByRatioAndAlignTheirImage() {
        // Ratio 16:9: an exact width of 320 gives a height of 320 * 9 / 16 = 180, and an exact
        // height of 90 with a free width gives a width of 90 * 16 / 9 = 160.
        ImageViewWithRatio ratio = new ImageViewWithRatio(ctx, attrs(R.attr.ratio_width, "16", R.attr.ratio_height, "9"));
        ratio.measure(exactly(320), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(180, ratio.getMeasuredHeight());
        ratio.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), exactly(90));
        assertEquals(160, ratio.getMeasuredWidth());

        AlignableImageView aligned = new AlignableImageView(ctx);
        // A 10 by 10 bitmap in a 40 by 20 view, aligned bottomRight. A scale of 4 fills the 40 px
        // width and makes the image 40 tall, so shifting it by -20 puts its bottom at the view's
        // bottom, with no horizontal shift.
        aligned.setImageDrawable(new BitmapDrawable(ctx.getResources(), Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        aligned.setImageAlignement("bottomRight");
        aligned.layout(0, 0, 40, 20);
        float[] m = new float[9];
        aligned.getImageMatrix().getValues(m);
        assertEquals(4f, m[Matrix.MSCALE_X], 0);
        assertEquals(0f, m[Matrix.MTRANS_X], 0);
        assertEquals(-20f, m[Matrix.MTRANS_Y], 0);
    }

    @Test
    public void delayedProgressBarShowsOnlyIfStillWantedAfterTheDelay() throws InterruptedException {
        // With a 50 ms delay, a request for VISIBLE is held back and the bar stays GONE. Setting
        // one bar to INVISIBLE before the delay keeps it that way, while the other becomes
        // visible. The loop runs the main looper and sleeps in real time, for up to ten seconds,
        // until the delayed show arrives.
        DelayedProgressBar dropped = new DelayedProgressBar(ctx);
        DelayedProgressBar shown = new DelayedProgressBar(ctx);
        for (DelayedProgressBar bar : new DelayedProgressBar[]{dropped, shown}) {
            bar.setDelay(50);
            bar.setVisibility(View.GONE);
            bar.setVisibility(View.VISIBLE);
            assertEquals(View.GONE, bar.getVisibility());
        }
        dropped.setVisibility(View.INVISIBLE);
        long end = System.currentTimeMillis() + 10000;
        while (shown.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(View.INVISIBLE, dropped.getVisibility());
    }

    @Test
    public void touchHandlerFrameLayoutAsksItsHandlerFirst() {
        TouchHandlerFrameLayout frame = new TouchHandlerFrameLayout(ctx);
        View child = new View(ctx);
        List<String> seen = new ArrayList<>();
        child.setOnTouchListener((v, e) -> seen.add("child"));
        frame.addView(child);
        frame.layout(0, 0, 100, 100);
        child.layout(0, 0, 100, 100);
        // Switch that sets what both handler callbacks return.
        boolean[] consume = {true};
        frame.setTouchHandler(new TouchHandler() {
            public boolean onInterceptTouchEvent(MotionEvent ev, ViewGroup view) {
                seen.add("intercept");
                return consume[0];
            }

            public boolean onTouchEvent(MotionEvent event, ViewGroup view) {
                seen.add("touch");
                return consume[0];
            }
        });
        // When the handler returns true, it intercepts the down event before the child and then
        // gets it in onTouchEvent. When it returns false, the child's listener runs instead, and
        // dispatch still reports true because the listener returns the result of List.add.
        assertTrue(frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertEquals(Arrays.asList("intercept", "touch"), seen);
        seen.clear();
        consume[0] = false;
        assertTrue(frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertEquals(Arrays.asList("intercept", "child"), seen);
    }

    @Test
    public void drawableBuildersTintCircleAndCombineStates() {
        Resources res = ctx.getResources();
        // A 24 px bitmap asked for a width of 40 and a height of 10: the result is 40 wide but
        // keeps the source's height of 24.
        BitmapDrawable tinted = new TintedDrawableBuilder(res)
                .setDrawable(new BitmapDrawable(res, Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)))
                .setIconTintColor(Color.RED).setWidth(40).setHeight(10).build();
        assertEquals(40, tinted.getBitmap().getWidth());
        assertEquals(24, tinted.getBitmap().getHeight());

        // The circle builder gives two layers, a ring and the icon. The ring is a blue stroke, and
        // with a stroke width of 3 its left inset is 2.
        LayerDrawable circle = new CircleTintedDrawableBuilder(res, R.drawable.picto_mobile)
                .setCircleColor(Color.BLUE).setStokeWidth(3).build();
        assertEquals(2, circle.getNumberOfLayers());
        Paint ring = ((ShapeDrawable) circle.getDrawable(0)).getPaint();
        assertEquals(Color.BLUE, ring.getColor());
        assertEquals(Paint.Style.STROKE, ring.getStyle());
        assertEquals(2, circle.getLayerInsetLeft(0));

        // Three withState calls yield two states, with pressed first. setCircleIsFilled after
        // PRESSED_STATE makes that state's circle FILL_AND_STROKE.
        StateListDrawable states = new ButtonDrawableBuilder(res, R.drawable.picto_mobile)
                .withState(ButtonDrawableBuilder.PRESSED_STATE).setCircleIsFilled(true)
                .withState(new int[]{android.R.attr.state_selected}, false)
                .withState(ButtonDrawableBuilder.NORMAL_STATE).build();
        assertEquals(2, states.getStateCount());
        assertArrayEquals(ButtonDrawableBuilder.PRESSED_STATE, states.getStateSet(0));
        Paint filled = ((ShapeDrawable) ((LayerDrawable) states.getStateDrawable(0)).getDrawable(0)).getPaint();
        assertEquals(Paint.Style.FILL_AND_STROKE, filled.getStyle());
    }

    /**
     * Bar inflates a layout whose root is a TextView and counts onDetach calls.
     */
    static class Bar extends ActionBarView {
        int detached;

        Bar(Context context) {
            super(context);
        }

        @Override
        protected int getLayout() {
            return R.layout.dialog_item;
        }

        @Override
        public void onDetach() {
            detached++;
        }
    }

    @Test
    public void actionBarSwitcherShowsOneBarAndDetachesThePrevious() {
        ActionBarSwitcher switcher = new ActionBarSwitcher(ctx);
        Bar first = new Bar(ctx);
        Bar second = new Bar(ctx);
        assertTrue(first.getChildAt(0) instanceof TextView);
        // Switching to the second bar detaches the first once and leaves only the new bar as a
        // child.
        switcher.switchTo(first);
        switcher.switchTo(second);
        assertEquals(1, first.detached);
        assertEquals(1, switcher.getChildCount());
        assertSame(second, switcher.getCurrentView());
    }

    @Test
    public void customFontFactoryCreatesViewsAndRejectsMissingFonts() throws Exception {
        // A missing asset font throws and leaves id 1 without a typeface. With these attributes
        // the factory's TextView keeps its plain class and default typeface. A full class name
        // creates the custom view, and an unknown short name gives null.
        CustomFontViewFactory factory = new CustomFontViewFactory(ctx, new int[]{android.R.attr.maxLines}, 0);
        assertThrows(IllegalArgumentException.class, () -> factory.registerTypeface(1, "fonts/absent.ttf"));
        assertNull(factory.getTypeFace(ctx, 1));
        AttributeSet unregisteredFont = attrs(android.R.attr.maxLines, "2");
        TextView text = (TextView) factory.onCreateView("TextView", ctx, unregisteredFont);
        assertEquals(TextView.class, text.getClass());
        assertEquals(new TextView(ctx).getTypeface(), text.getTypeface());
        assertTrue(factory.onCreateView(CheckableTextView.class.getName(), ctx, unregisteredFont) instanceof CheckableTextView);
        assertNull(factory.onCreateView("NoSuchView", ctx, unregisteredFont));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void layoutUtilitiesFollowDeviceAndBars() {
        // At hdpi this is a phone, so its orientation is forced to portrait, and 10 dp is 15 px at
        // a density of 1.5.
        Activity phone = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(LayoutUtil.isTablet(phone));
        LayoutUtil.applyOrientation(phone);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, phone.getRequestedOrientation());
        assertEquals(15, Utils.getDensityPixels(phone.getResources(), 10));

        SystemBarTintUtils bars = new SystemBarTintUtils(phone);
        View content = new View(phone);
        // Before init() the insets are zero. After init(), asking for the top inset only sets the
        // top padding to the status bar inset and leaves the bottom at 0.
        bars.setInsets(content, true, true);
        assertEquals(0, content.getPaddingTop());
        bars.init();
        bars.setInsets(content, true, false);
        assertTrue(bars.getStatusBarHeight() > 0);
        assertEquals(bars.getInsetTop(), content.getPaddingTop());
        assertEquals(0, content.getPaddingBottom());

        // Adding sw600dp makes the next activity a tablet: applyOrientation leaves it unspecified,
        // while forceTabletOrientation still sets portrait.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        Activity tablet = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(LayoutUtil.isTablet(tablet));
        LayoutUtil.applyOrientation(tablet);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, tablet.getRequestedOrientation());
        LayoutUtil.forceTabletOrientation(tablet);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, tablet.getRequestedOrientation());
    }
}
