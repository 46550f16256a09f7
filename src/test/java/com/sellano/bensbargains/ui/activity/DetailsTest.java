/*
 * Checks DetailsActivity under Robolectric: the deal's prices, its price history and stores,
 * comments loaded page by page, posting and voting on a comment, refusal of an empty comment, the
 * store link and sharing through DealsTest.assertShares, and RippleLinearLayout reading a colour
 * attribute. open() builds the activity for a deal id and returns once its list is shown, and
 * comments() unwraps the list adapter, whose position 0 is the comment form. The static page size
 * is set to 2 by one test and restored to 30 after each test.
 */
package com.sellano.bensbargains.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellano.bensbargains.AppTestBase;
import com.sellano.bensbargains.R;
import com.sellano.bensbargains.ui.components.RippleLinearLayout;
import com.sellano.bensbargains.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DetailsTest extends AppTestBase {

    @After
    public void restorePageSize() {
        Constants.RESULTS_PER_PAGE = 30;
    }

    /**
     * The list becomes shown once the deal has loaded, so callers can read the header views right
     * away.
     */
    private static DetailsActivity open(long dealId) {
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("deal_id", dealId)).setup().get();
        waitFor(() -> details.findViewById(R.id.list).isShown());
        return details;
    }

    private static ListAdapter comments(Activity details) {
        return ((HeaderViewListAdapter) ((ListView) details.findViewById(R.id.list)).getAdapter()).getWrappedAdapter();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Only the rows currently attached to the list are searched, and rows without a text_message
     * view are skipped; the method returns null when no attached row matches.
     */
    private static View rowOf(ListView list, String message) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text_message);
            if (text != null && message.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void showsTheDealWithItsPriceHistoryAndCommentsPageByPage() {
        // With 2 comments per page, the deal's third comment comes only with page 2.
        Constants.RESULTS_PER_PAGE = 2;
        DetailsActivity details = open(101);
        assertEquals("Aero 14 Laptop, 16GB RAM, 512GB SSD", text(details, R.id.text_title));
        assertEquals("$649.99", text(details, R.id.text_price));
        assertEquals("$899.99", text(details, R.id.text_retail));
        // Opening a deal sets RESULT_OK with its deal_id as the activity result.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertEquals(101, shadowOf(details).getResultIntent().getLongExtra("deal_id", 0));

        waitFor(() -> details.findViewById(R.id.layout_history).isShown());
        assertEquals("$699", text(details, R.id.text_price_2));
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.layout_stores)).getChildCount());

        // The comment form, then a page of two comments; scrolling to its end brings the last.
        waitFor(() -> comments(details).getCount() >= 3);
        ((ListView) details.findViewById(R.id.list)).setSelection(3);
        waitFor(() -> comments(details).getCount() == 4);
    }

    @Test
    public void dealWithoutHistoryLinksToItsStoreAndShares() {
        DetailsActivity details = open(103);
        // Idling the main looper lets the history load settle before the history layout is checked
        // for GONE.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, details.findViewById(R.id.layout_history).getVisibility());

        // The store button opens the deal's link with ACTION_VIEW.
        details.findViewById(R.id.button_store).performClick();
        Intent store = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://gadgethub.example/ultraview-55", store.getDataString());

        DealsTest.assertShares(details, details.findViewById(R.id.button_share), 103);
    }

    @Test
    public void postsACommentAndCountsVotes() {
        signUp("details");
        DetailsActivity details = open(102);
        // A count of 2 is the form plus one existing comment; after posting, 3 items are listed
        // and the header reads "2 comments".
        waitFor(() -> comments(details).getCount() == 2);
        ListView list = details.findViewById(R.id.list);
        list.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        // nanoTime makes the text unique, so rowOf finds this post and not one left by an earlier
        // run.
        String message = "Still in stock " + System.nanoTime();
        ((EditText) details.findViewById(R.id.edit_message)).setText(message);
        details.findViewById(R.id.text_post).performClick();
        waitFor(() -> comments(details).getCount() == 3);
        assertEquals("2 comments", text(details, R.id.text_comments));

        waitFor(() -> rowOf(list, message) != null);
        View row = rowOf(list, message);
        // A second up vote takes the first one back, so the count goes from 1 to 0; a down vote
        // then counts 1.
        row.findViewById(R.id.button_vote_up).performClick();
        waitFor(() -> "1".equals(text(row, R.id.text_votes_up)));
        row.findViewById(R.id.button_vote_up).performClick();
        waitFor(() -> "0".equals(text(row, R.id.text_votes_up)));
        row.findViewById(R.id.button_vote_down).performClick();
        waitFor(() -> "1".equals(text(row, R.id.text_votes_down)));

        // Read again, the new comment comes first with the vote counted.
        DetailsActivity again = open(102);
        waitFor(() -> comments(again).getCount() == 3);
        // Position 1 is the first comment after the form, and it must be the new one with its down
        // vote saved.
        View first = comments(again).getView(1, null, list);
        assertEquals(message, text(first, R.id.text_message));
        assertEquals("1", text(first, R.id.text_votes_down));
    }

    @Test
    public void emptyCommentIsRefused() {
        signUp("details");
        DetailsActivity details = open(102);
        waitFor(() -> comments(details).getCount() == 2);
        ((ListView) details.findViewById(R.id.list)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        // Posting with the field empty sets an error on it and adds no comment, so the count stays
        // 2.
        details.findViewById(R.id.text_post).performClick();
        assertEquals(details.getString(R.string.details_row_post_empty),
                ((EditText) details.findViewById(R.id.edit_message)).getError().toString());
        assertEquals(2, comments(details).getCount());
    }

    @Test
    public void rippleLayoutTakesAColourFromXml() {
        // A colour value, not a resource id: read as one, it would throw Resources.NotFoundException.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rippleEffectColor, "#40ff0000").build();
        // The test passes if the constructor returns without throwing.
        new RippleLinearLayout(RuntimeEnvironment.getApplication(), attrs);
    }
}
